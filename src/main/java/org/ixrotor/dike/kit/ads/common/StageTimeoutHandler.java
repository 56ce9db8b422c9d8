/*
 * A base AdStage that is also a Runnable, used to detect ads that did not load in time.
 * scheduleTimeout posts this object on the main thread. When it runs, checkTimeout calls the stage
 * listener if onAdLoaded has not yet received a non-null ad.
 */
package org.ixrotor.dike.kit.ads.common;

import android.os.Handler;
import android.os.Looper;

public abstract class StageTimeoutHandler implements AdStage, Runnable {
    /**
     * Static, so every stage posts to one handler on the main looper, and checks always run on the
     * main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    protected AdStage.StageTimeoutListener stageListener;
    /**
     * Set to true by the first non-null ad and never reset, so any later timeout check stays
     * silent.
     */
    protected boolean adLoaded = false;

    protected StageTimeoutHandler() {

    }

    @Override
    public void setTimeout(long delay) {
        scheduleTimeout(delay);
    }

    @Override
    public void onAdLoaded(BaseAds ads) {
        if (ads != null) {
            adLoaded = true;
        }
    }

    @Override
    public void setTimeoutListener(AdStage.StageTimeoutListener listener) {
        this.stageListener = listener;
    }

    /**
     * Nothing in this class removes posted checks. Each call adds another run, so two calls can
     * notify the listener twice.
     */
    protected void scheduleTimeout(long delay) {
        mainHandler.postDelayed(this, delay);
    }

    /**
     * A timeout reached with no listener set does nothing.
     */
    protected void checkTimeout() {
        if (!adLoaded) {
            if (stageListener != null) {
                stageListener.onStageTimeout();
            }
        }
    }

    @Override
    public void run() {
        checkTimeout();
    }
}
