/*
 * Shows a banner ad from the SDK inside a container given by the ActivityAds framework. The nested
 * builder copies the position id, refresh interval and activity reference into this instance.
 * onLoadAndShowIn replaces any earlier banner view with a new one, adds it to the destination and
 * requests an ad. onShowIn moves an existing banner view into a different container, onLoad
 * re-requests on the current view, and onDestroy releases it. Of the SDK callbacks, only onNoAD
 * acts, and it just logs the error.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;

import app.bitmap.effect.Logger;
import app.util.DisplayInfo;

import org.ixrotor.dike.kit.ads.common.ActivityAds;
import org.ixrotor.dike.kit.ads.common.AdObserver;

public class GdtBannerAdsImpl extends ActivityAds implements UnifiedBannerADListener {
    private UnifiedBannerView mRealBannerAds;
    private String posId;
    private int refreshInterval;
    private WeakReference<Activity> contextRef;
    private AdObserver observer;

    @Override
    protected void onShowIn(ViewGroup dest) {
        if (mRealBannerAds != null) {
            // An Android view can have only one parent, so the banner is detached from its current
            // container before it is added to dest.
            ViewParent viewParent = mRealBannerAds.getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup old = (ViewGroup) viewParent;
                old.removeView(mRealBannerAds);
            }
            dest.addView(mRealBannerAds, getUnifiedBannerLayoutParams());
        }
    }

    @Override
    protected void onLoadAndShowIn(ViewGroup dest) {
        // Only one banner view is held at a time, so an earlier one is removed from dest and
        // destroyed before the new one is created.
        if (mRealBannerAds != null) {
            dest.removeView(mRealBannerAds);
            mRealBannerAds.destroy();
        }
        mRealBannerAds = new UnifiedBannerView(contextRef.get(), posId, this);
        mRealBannerAds.setRefresh(refreshInterval);
        // The view is attached to dest before loadAD is called.
        dest.addView(mRealBannerAds, getUnifiedBannerLayoutParams());
        mRealBannerAds.loadAD();
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Activity activity = contextRef.get();
        if (activity != null) {
            int displayWidth = DisplayInfo.get(activity.getApplication()).width;
            // The height keeps a 6.4:1 ratio to the display width; for example, 1080 px wide gives
            // round(168.75) = 169 px high. When the activity is no longer reachable, the
            // parameters fall back to MATCH_PARENT by WRAP_CONTENT.
            return new FrameLayout.LayoutParams(displayWidth, Math.round(displayWidth / 6.4f));
        }
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    protected ActivityAdsBuilder onCreateBuilder() {
        return new GdtBannerAdsBuilderImpl(this);
    }

    @Override
    protected void onLoad() {
        // This does nothing until onLoadAndShowIn has created a banner view.
        if (mRealBannerAds != null) {
            mRealBannerAds.loadAD();
        }
    }

    @Override
    protected void onDestroy() {
        if (mRealBannerAds != null) {
            mRealBannerAds.destroy();
        }
    }

    @Override
    public void onADReceive() {
        //do nothing
    }

    @Override
    public void onADExposure() {
        //do nothing
    }

    @Override
    public void onADClosed() {
        //do nothing
    }

    @Override
    public void onADClicked() {
        //do nothing
    }

    @Override
    public void onADLeftApplication() {
        //do nothing
    }

    @Override
    public void onNoAD(AdError adError) {
        Logger.logError("gdt banner error="
                + (adError == null ? "adError is " + " null" : adError.getErrorMsg() + ":" + adError.getErrorCode())
        );
    }

    public static class GdtBannerAdsBuilderImpl extends ActivityAdsBuilder {

        protected GdtBannerAdsBuilderImpl(GdtBannerAdsImpl ads) {
            super(ads);
        }

        @Override
        public GdtBannerAdsImpl onBuildAds() {
            // getAds returns the instance that was passed to the builder's constructor, so the
            // cast matches onCreateBuilder.
            GdtBannerAdsImpl ads = (GdtBannerAdsImpl) getAds();
            ads.posId = posId;
            ads.refreshInterval = refreshInterval;
            ads.contextRef = activityRef;
            ads.observer = null;
            return ads;
        }
    }
}
