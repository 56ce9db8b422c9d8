package app.util;

import java.io.File;

import app.updater.FileUtils;

/**
 * File helpers for the capture back-ends.
 */
public abstract class AppInfo {

    /**
     * Deletes the file or folder at path with everything inside it. A missing path is left alone.
     */
    public static void deleteRecursively(String path) {
        FileUtils.deleteRecursively(new File(path));
    }
}
