/*
 * Download callbacks: percent read, and a reset code (-1 failure, 0 reshown).
 */
package framework.app.base.io;

public interface ProgressListener {
    void onProgress(int percent);

    void onReset(int code);
}
