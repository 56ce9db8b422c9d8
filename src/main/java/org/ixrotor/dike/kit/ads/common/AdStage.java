package org.ixrotor.dike.kit.ads.common;

/**
 * Shows ad content for a given ad code and reports timeout and dismissal through the listeners set
 * here.
 */
public interface AdStage {
    void setTimeout(long timeout);
    void setTimeoutListener(BaseAds timeoutListener);
    void setDismissListener(StageTimeoutListener dismissListener);
    void show(AdsContentHolder content, int adCode);
    void dismiss();


    interface StageTimeoutListener {
        void onStageTimeout();
    }
}
