package com.melsabex.assistant.screenshot;

import android.content.Context;

import com.melsabex.assistant.capture.ScreenCaptureManager;

import app.screenshot.Screenshot;

/**
 * Gives the page capturer for the accessibility scroll capture.
 */
public abstract class ScreenshotManagerService {

    /**
     * The scroll capture needs each page written to the path it names and answered through the
     * queue it sets. Of the back-ends only the MediaProjection capturer does both; the scroll
     * capture runs only where root is not available, so the root shell is no choice here, and the
     * Xiaomi system screenshot saves to a place of its own.
     */
    public static Screenshot getScreenshot(Context context) {
        return ScreenCaptureManager.getInstance(context).init();
    }
}
