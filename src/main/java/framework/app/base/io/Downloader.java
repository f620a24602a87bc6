package framework.app.base.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Downloader {
    /**
     * Returns the body of an HTTP GET, or null after telling the listener onReset(-1) when there
     * is no connection or the status is not 200. The listener may be null.
     */
    public static byte[] fetch(String url, ProgressListener listener) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.openInputStream();
            return read(in, (int) connection.getLength(), listener);
        } catch (Exception _e) {
            if (listener != null) {
                listener.onReset(-1);
            }
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception _e) {
            }
            try {
                connection.close();
            } catch (Exception _e) {
            }
        }
    }

    /**
     * Reads the stream to its end, telling the listener the percent of length read so far (when
     * length is known) and 100 at the end.
     */
    public static byte[] read(InputStream in, int length, ProgressListener listener) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (listener != null && length > 0) {
                listener.onProgress(out.size() * 100 / length);
            }
        }
        if (listener != null) {
            listener.onProgress(100);
        }
        return out.toByteArray();
    }
}
