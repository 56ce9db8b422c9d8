package com.melsabex.assistant.capture;

import android.content.Context;

import com.melsabex.assistant.capture.shot.ScreenCapturer;

/**
 * Holds the process-wide MediaProjection screen capturer.
 */
public class ScreenCaptureManager {

    private static ScreenCaptureManager instance;

    private final Context context;
    private ScreenCapturer capturer;

    private ScreenCaptureManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenCaptureManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenCaptureManager(context);
        }
        return instance;
    }

    /**
     * The capturer made by init, or null before the first init.
     */
    public static ScreenCapturer getScreenCapturer() {
        ScreenCaptureManager manager = instance;
        return manager == null ? null : manager.capturer;
    }

    /**
     * Creates the capturer on first use and returns it.
     */
    public synchronized ScreenCapturer init() {
        if (capturer == null) {
            capturer = new ScreenCapturer(context);
        }
        return capturer;
    }

    /**
     * Asks for capture consent ahead of the first screenshot.
     */
    public void prepare() {
        init().prepare();
    }

    public void takeScreenshot(String path) {
        init().takeScreenshot(path);
    }

    /**
     * Ends the projection; the next screenshot asks for consent again.
     */
    public void release() {
        ScreenCapturer current = capturer;
        if (current != null) {
            current.release();
        }
    }
}
