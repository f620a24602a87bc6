package framework.app.base.io;

/**
 * Told how a download goes: percent done, 100 at the end, or a reset when it fails.
 */
public interface ProgressListener {
    void onProgress(int percent);

    void onReset(int code);
}
