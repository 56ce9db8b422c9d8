package app.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class IoUtils {

    /**
     * @throws IOException if some I/O error occurs.
     */
    public static boolean copy(InputStream is, OutputStream os, ProgressCallback listener, int bufferSize) throws IOException {
        int current = 0;
        final int maxSize = is.available();
        final int total = maxSize <= 0 ? 512000 : maxSize;

        final byte[] bytes = new byte[bufferSize];
        int count;
        if (shouldStop(listener, current, total)) return false;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldStop(listener, current, total)) return false;
        }
        os.flush();
        return true;
    }


    /**
     * Reads and discards data from the given {@link InputStream} and close it.
     *
     * @param is Input stream
     */
    public static void drain(InputStream is) {
        byte[] buffer = new byte[32 * 1024];
        try {
            while (is.read(buffer, 0, buffer.length) != -1) ;
        } catch (IOException ignore) {
            // Since we are just reading and discarding then exception is probably caused by some failed connection so
            // there is no need to continue reading
        } finally {
            closeQuietly(is);
        }
    }

    private static boolean shouldStop(ProgressCallback callback, int counted, int total) {
        if (callback != null) {

            final boolean shouldContinue = callback.shouldContinue(counted, total);
            if (!shouldContinue) {
                if (counted * 100 / total < 75) {
                    return true; // if loaded more than 75% then continue loading anyway
                }
            }
        }
        return false;
    }

    /**
     * Close {@link Closeable} stream ignoring all exceptions.
     *
     * @param stream Stream to close
     */
    public static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception ignore) {
        }
    }

    public interface ProgressCallback {
        //return false to pause copy
        boolean shouldContinue(int current, int total);
    }
}
