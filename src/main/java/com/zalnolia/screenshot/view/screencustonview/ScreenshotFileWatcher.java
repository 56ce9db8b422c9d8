package com.zalnolia.screenshot.view.screencustonview;

import android.os.FileObserver;

import com.zalnolia.screenshot.listener.ScreenshotListener;

import java.io.File;
import java.util.Locale;

/**
 * Watches one screenshot folder and reports each .png/.jpg file created or moved into it. A
 * created file may still be being written when it is reported.
 */
public class ScreenshotFileWatcher extends FileObserver {
    private final ScreenshotListener listener;
    private final String folder;

    public ScreenshotFileWatcher(ScreenshotListener listener, String folder) {
        super(folder, CREATE | MOVED_TO);
        this.listener = listener;
        this.folder = folder;
    }

    @Override
    public void onEvent(int event, String path) {
        if (path != null && path.toLowerCase(Locale.US).matches(".*\\.(png|jpe?g)")) {
            listener.onScreenshotCaptured(new File(folder, path).getAbsolutePath());
        }
    }
}
