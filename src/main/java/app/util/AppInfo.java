package app.util;

import java.io.File;

/**
 * File helpers for the capture back-ends.
 */
public abstract class AppInfo {

    /**
     * Deletes the file or folder at path with everything inside it. A missing path is left alone.
     */
    public static void deleteRecursively(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
