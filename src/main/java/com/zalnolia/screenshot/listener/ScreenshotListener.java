package com.zalnolia.screenshot.listener;

/**
 * Told about each new picture in a watched screenshot folder.
 */
public interface ScreenshotListener {

    /**
     * @param path the picture's absolute path; called on the watcher's thread
     */
    void onScreenshotCaptured(String path);
}
