package framework.app.base.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Downloader {
    // The body of an HTTP GET; null after onReset(-1) on any failure. The listener may be null.
    public static byte[] fetch(String url, ProgressListener listener) {
        try {
            HttpConnection connection = (HttpConnection) Connector.open(url);
            try {
                if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                    return read(connection.openInputStream(), (int) connection.getLength(), listener);
                }
            } finally {
                connection.close();
            }
        } catch (Exception _e) {
        }
        if (listener != null) {
            listener.onReset(-1);
        }
        return null;
    }

    // Reads and closes the stream, telling the listener the percent read and 100 at the end
    public static byte[] read(InputStream in, int length, ProgressListener listener) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
            if (listener != null && length > 0) {
                listener.onProgress(out.size() * 100 / length);
            }
        }
        in.close();
        if (listener != null) {
            listener.onProgress(100);
        }
        return out.toByteArray();
    }
}
