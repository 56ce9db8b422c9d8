/*
 * Plays a GDT rewarded video as soon as it loads. The nested builder creates the SDK ad with this
 * object as its listener. onLoad clears the loaded flag and requests the ad. The SDK's onADLoad
 * callback sets the flag and calls showIn. onShowIn plays the video only if it is loaded, not yet
 * shown and still valid; every other case, and any SDK error, goes to onNoAds.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.view.ViewGroup;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import org.ixrotor.dike.kit.ads.common.MuteAds;

public class GdtRewardVideoADImpl extends MuteAds implements RewardVideoADListener {

    private RewardVideoAD mRewardVideoAd;
    private MuteAdsObserver observer;
    /**
     * Set only by onADLoad and cleared by each onLoad, so a show attempt before the SDK reports a
     * load falls through to onNoAds.
     */
    private boolean isAdLoaded = false;

    @Override
    protected void onShowIn(ViewGroup container) {
        if (isAdLoaded && mRewardVideoAd != null) {
            if (!mRewardVideoAd.hasShown()) {
                if (mRewardVideoAd.isValid()) {
                    mRewardVideoAd.showAD();
                } else {
                    onNoAds("看视频的人太多了，再试一下～");
                }
            } else {
                onNoAds("看视频的人太多了，再试一下～");
            }
        } else {
            onNoAds("看视频的人太多了，再试一下～");
        }
    }

    private void onNoAds(String s) {
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    protected GdtRewardVideoADBuilderImpl onCreateBuilder() {
        return new GdtRewardVideoADBuilderImpl(this);
    }

    public static class GdtRewardVideoADBuilderImpl extends MuteAdsBuilder {

        protected GdtRewardVideoADBuilderImpl(GdtRewardVideoADImpl ads) {
            super(ads);
        }

        @Override
        public GdtRewardVideoADImpl onBuildAds() {
            GdtRewardVideoADImpl ads = (GdtRewardVideoADImpl) getAds();
            // The SDK ad gets this same object as its listener, so its callbacks arrive in the
            // methods below; the last argument is the negation of isMute.
            ads.mRewardVideoAd = new RewardVideoAD(context, posId, ads, !isMute);
            ads.observer = null;
            return ads;
        }
    }

    @Override
    public void onADLoad() {
        isAdLoaded = true;
        // Passes null because onShowIn here never uses the container.
        showIn(null);
    }

    @Override
    public void onVideoCached() {
    }

    @Override
    public void onADShow() {
    }

    @Override
    public void onADExpose() {
    }

    @Override
    public void onReward(Map<String, Object> info) {
    }

    @Override
    public void onADClick() {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onADClose() {
    }

    @Override
    public void onError(AdError error) {
        onNoAds("看视频的人太多了，再试一下～");
    }

    @Override
    protected void onLoad() {
        // mRewardVideoAd is used without a null check, so onBuildAds must have run first.
        isAdLoaded = false;
        mRewardVideoAd.loadAD();
    }
}
