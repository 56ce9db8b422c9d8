/*
 * Shows a GDT splash ad through a stage, which is either a given container or a dialog with a
 * placeholder background. The builder creates the SDK ad and the stage, copies the options, and
 * registers this ad as the stage's timeout listener. onLoad requests the ad without showing it,
 * then shows the stage with a timeout. SDK callbacks and stage timeouts are reported to the
 * observer. Dismissal and no-ad callbacks close the stage only when isDismissAuto is set.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import org.ixrotor.dike.kit.ads.common.AdStage;
import org.ixrotor.dike.kit.ads.common.AdsContentHolder;
import org.ixrotor.dike.kit.ads.common.ContainerAds;
import org.ixrotor.dike.kit.ads.common.DialogAds;
import org.ixrotor.dike.kit.ads.common.SplashAds;

public class GdtSplashAdsImpl extends SplashAds implements SplashADListener {

    private static final String TAG = "GdtSplashAdsImpl";

    private SplashAD mRealSplashAD;
    private AdStage mAdsStage;
    private AdsContentHolder mAdsBackground;
    private SplashAdsObserver adsObserver;

    /**
     * When false, onADDismissed and onNoAD leave the stage open and only notify the observer.
     */
    private boolean isDismissAuto;
    /**
     * When true, onLoad skips the SDK request and shows the stage with a timeout of 0.
     */
    private boolean isOnlyShowPlaceHolder;

    @Override
    protected void onShowIn(ViewGroup container) {
        if (mRealSplashAD != null) {
            mRealSplashAD.showAd(container);
        }
    }

    @Override
    public void onStageTimeout() {
        if (adsObserver != null) {
            // Reports -1 as the code, while onNoAD forwards the SDK's own message and code.
            adsObserver.onAdError("fetch ads timeout", -1);
        }
    }

    @Override
    protected void onFetchAdsManual() {
        if (mRealSplashAD != null) {
            mRealSplashAD.fetchAdOnly();
        }
        if (mAdsStage != null) {
            // Unlike onLoad, this does not show the stage; it only sets the stage timeout to 2000
            // ms after the request.
            mAdsStage.setTimeout(2000L);
        }
    }

    @Override
    protected void onDestroyWithDelay(long delay) {
        if (mAdsStage != null) {
            // Hands the delay to the stage as its timeout instead of dismissing at once, as
            // onDestroy does.
            mAdsStage.setTimeout(delay);
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdsStage != null) {
            mAdsStage.dismiss();
        }
    }

    @Override
    protected void onLoad() {
        if (mRealSplashAD != null && !isOnlyShowPlaceHolder) {
            mRealSplashAD.fetchAdOnly();
        }
        if (mAdsStage != null) {
            // Example: with isOnlyShowPlaceHolder false, the fetch starts and the stage shows the
            // background with a 2000 ms timeout. With it true, no fetch is made and the timeout is
            // 0. mAdsBackground stays null when the stage is a ContainerAds.
            mAdsStage.show(mAdsBackground, isOnlyShowPlaceHolder ? 0 : 2000);
        }
    }

    @Override
    public void onADTick(long l) {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADDismissed() {
        if (mAdsStage != null && isDismissAuto) {
            mAdsStage.dismiss();
        }
        if (adsObserver != null) {
            adsObserver.onADDismissed();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (mAdsStage != null && isDismissAuto) {
            mAdsStage.dismiss();
        }
        if (adsObserver != null) {
            adsObserver.onAdError(adError.getErrorMsg(), adError.getErrorCode());
        }
    }

    @Override
    public void onADPresent() {
        if (adsObserver != null) {
            adsObserver.onADPresent();
        }
    }

    @Override
    public void onADClicked() {
    }

    /**
     * Once the stage knows the ad has loaded, no later timeout reaches onStageTimeout, and the ad
     * is shown if the stage is showing.
     */
    @Override
    public void onADLoaded(long l) {
        if (mAdsStage != null) {
            mAdsStage.onAdLoaded(this);
        }
    }

    @Override
    public SplashAdsBuilder onCreateBuilder() {
        return new SplashAdsBuilderIml(this);
    }

    public static class SplashAdsBuilderIml extends SplashAdsBuilder {

        protected SplashAdsBuilderIml(GdtSplashAdsImpl ads) {
            super(ads);
        }

        /**
         * Every field is copied from the builder before the ad is returned, and the stage reports
         * its timeout back to this ad.
         */
        @Override
        protected GdtSplashAdsImpl onBuildAds() {
            GdtSplashAdsImpl ads = (GdtSplashAdsImpl) getAds();
            // This ad is the SDK listener, so the load, present, dismiss and no-ad events arrive
            // in the callbacks above; fetchTimeout goes straight to the SDK.
            ads.mRealSplashAD = new SplashAD(mAttachActivity, posId, ads, fetchTimeout);
            if (showContainer != null) {
                // A supplied container becomes the stage; without one, a dialog is used and the
                // placeholder layout backs its background holder.
                ads.mAdsStage = new ContainerAds(showContainer);
            } else {
                ads.mAdsStage = new DialogAds(mAttachActivity, isDismissAuto);
                ads.mAdsBackground = new AdsContentHolder(mAttachActivity.getApplication()) {
                    @Override
                    protected int getContentLayoutId() {
                        // The anonymous holder reads this builder field each time it asks for its
                        // layout, not a copy taken at build time.
                        return splashPlaceHolderLayoutId;
                    }
                };
            }
            ads.mAdsStage.setTimeoutListener(ads);
            ads.adsObserver = adsObserver;
            ads.isDismissAuto = isDismissAuto;
            ads.isOnlyShowPlaceHolder = isOnlyShowPlaceHolder;
            ads.context = this.context;
            return ads;
        }
    }
}
