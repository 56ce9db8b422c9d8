package org.ixrotor.dike.kit.ads.common;

/**
 * Shows ad content for a given time and reports the timeout through the listener set here; the
 * loaded ad is handed over through onAdLoaded.
 */
public interface AdStage {
    void setTimeout(long timeout);
    void onAdLoaded(BaseAds ads);
    void setTimeoutListener(StageTimeoutListener listener);
    void show(AdsContentHolder content, int timeout);
    void dismiss();


    interface StageTimeoutListener {
        void onStageTimeout();
    }
}
