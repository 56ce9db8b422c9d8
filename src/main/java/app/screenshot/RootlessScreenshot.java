/*
 * Screenshot variant that never captures anything: each request logs a message and immediately
 * broadcasts RESULT_FAILED.
 */
package app.screenshot;

import android.content.Context;

import app.bitmap.effect.Logger;

public class RootlessScreenshot extends Screenshot {

    public RootlessScreenshot(Context context) {
        super(context);
    }

    @Override
    public int getCropMethod() {
        return 0;
    }

    @Override
    public void createExecutor() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void takeScreenshot(String output) {
        Logger.logLine("This device not support screenshot without root");
        // The path is sent as given, not resolved, so it may be null or empty.
        this.broadcastError(Screenshot.RESULT_FAILED, -1, output, "This device not support screenshot");
    }
}
