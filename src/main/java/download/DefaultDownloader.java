/*
 * Streams one URL into a file, using a connection from DownloadClient and closing it in every
 * case. It reports progress in steps and returns 0 on success, or -1 on any failure after deleting
 * the partial file. A status other than 200 and a body shorter than the announced length count as
 * failures.
 */
package download;

import analytics.UpdateLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads over HTTP with a {@link DownloadClient}.
 */
public class DefaultDownloader implements Downloader {

    private final DownloadClient client;

    public DefaultDownloader(DownloadClient client) {
        this.client = client;
    }

    @Override
    public int download(String url, String path, float step, ProgressListener listener) {
        File target = new File(path);
        HttpURLConnection connection = null;
        try {
            connection = client.open(url);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            long total = connection.getContentLength();
            // Bytes between reports: a total of 1,000,000 with step 0.1 gives 100,000. The floor
            // of 1 keeps it positive when step is 0, which reports after every read.
            long stepBytes = Math.max(1, (long) (total * step));
            long current = 0;
            long reported = 0;
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    current += count;
                    // An unknown length (total -1) never reports; the current == total test adds a
                    // final report when the last step is short.
                    if (listener != null && total > 0
                            && (current - reported >= stepBytes || current == total)) {
                        reported = current;
                        listener.onProgress(total, current);
                    }
                }
            }
            // Catches a connection that ends early, since read then returns -1 before the
            // announced length.
            if (total > 0 && current != total) {
                throw new IOException("got " + current + " of " + total + " bytes from " + url);
            }
            return 0;
        } catch (Exception e) {
            UpdateLog.error("download failed: " + e);
            // Removes a partial or empty file, so a failed download never leaves a file at path.
            target.delete();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
