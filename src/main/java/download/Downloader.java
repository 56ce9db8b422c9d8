package download;

/**
 * Downloads a file to a path.
 */
public interface Downloader {

    interface ProgressListener {
        /**
         * Called on the downloading thread; total is always greater than 0.
         */
        void onProgress(long total, long current);
    }

    /**
     * Returns 0 when the whole file is at path. On failure nothing is left at path. Progress is
     * reported each time another step (a fraction of the total size) has arrived, and at the end.
     */
    int download(String url, String path, float step, ProgressListener listener);
}
