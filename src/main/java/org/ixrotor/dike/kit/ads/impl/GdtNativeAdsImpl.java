/*
 * Loads native express ads from the SDK and shows the first one in a container supplied by the
 * builder. The builder creates the SDK loader with this object as its listener, so onLoad's
 * request for loadAdCount ads comes back through onADLoaded. That callback shows and clears the
 * container, destroys the previous ad view, and keeps the first new one. Depending on
 * isPreloadVideo, it then either adds and renders the view at once or leaves that step to the
 * inner media listener's onVideoCached. onADClosed empties and hides the container.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.List;

import org.ixrotor.dike.kit.ads.common.BannerAds;

public class GdtNativeAdsImpl extends BannerAds implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "NativeAds";
    private NativeExpressAD mRealNativeAd;
    /**
     * Holds the ad view currently shown. onADLoaded replaces it, onDestroy destroys it, and the
     * inner media listener reads it.
     */
    private volatile NativeExpressADView mNativeExpressADView;
    private boolean isPreloadVideo;
    private NativeExpressMediaListener mMediaListener;
    /**
     * This is the number of ads requested per load, but only the first ad of each result is
     * displayed.
     */
    private int loadAdCount;
    /**
     * This comes from the builder. While it is null, loaded ads are ignored.
     */
    private ViewGroup mAdsContainer;

    @Override
    protected void onShowIn(ViewGroup dest) {
        // handle in listener
    }

    @Override
    protected void onLoad() {
        if (mRealNativeAd != null) {
            // Nothing happens until the builder has created the SDK loader.
            mRealNativeAd.loadAD(loadAdCount);
        }
    }

    @Override
    protected void onDestroy() {
        if (mNativeExpressADView != null) mNativeExpressADView.destroy();
    }

    @Override
    public BannerAdsBuilder onCreateBuilder() {
        return new GdtNativeAdsBuilderImpl(this);
    }

    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // Without a container there is nowhere to show the ad, so the whole result is dropped.
        if (mAdsContainer == null) return;
        if (mAdsContainer.getVisibility() != View.VISIBLE) {
            mAdsContainer.setVisibility(View.VISIBLE);
        }
        if (mAdsContainer.getChildCount() > 0) {
            mAdsContainer.removeAllViews();
        }
        // The previous ad view is destroyed before its reference is overwritten, so it is not left
        // alive unreachable.
        if (mNativeExpressADView != null) {
            mNativeExpressADView.destroy();
        }
        // Only index 0 is used, and an empty list makes get(0) throw.
        mNativeExpressADView = adList.get(0);
        // For video ads, the media listener is attached before preloading so that it receives the
        // cache event.
        if (mNativeExpressADView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            mNativeExpressADView.setMediaListener(getMediaListener());
            mNativeExpressADView.preloadVideo();
        } else {
            isPreloadVideo = false;
        }
        // When isPreloadVideo is false, video and non-video ads alike are added and rendered here
        // right away. When it is true, adding waits for onVideoCached.
        if (!isPreloadVideo) {
            mAdsContainer.addView(mNativeExpressADView);
            mNativeExpressADView.render();
        }
    }

    /**
     * The listener is created lazily once and reused for every video ad this instance loads.
     */
    private NativeExpressMediaListener getMediaListener() {
        if (mMediaListener == null) {
            mMediaListener = new NativeExpressMediaListenerImpl();
        }
        return mMediaListener;
    }

    /**
     * Formats the player as {state:S,duration:D,position:P}; for example, state 1, duration 15000
     * and position 0 give {state:1,duration:15000,position:0}. A null player gives null.
     */
    private static String getVideoInfo(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("{")
                    .append("state:")
                    .append(videoPlayer.getVideoState())
                    .append(",")
                    .append("duration:")
                    .append(videoPlayer.getDuration())
                    .append(",")
                    .append("position:")
                    .append(videoPlayer.getCurrentPosition())
                    .append("}");
            return sb.toString();
        }
        return null;
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // The container is cleared and hidden only if it has children; an already empty container
        // keeps its visibility.
        if (mAdsContainer != null && mAdsContainer.getChildCount() > 0) {
            mAdsContainer.removeAllViews();
            mAdsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
    }

    public static class GdtNativeAdsBuilderImpl extends BannerAdsBuilder {

        protected GdtNativeAdsBuilderImpl(GdtNativeAdsImpl ads) {
            super(ads);
        }

        @Override
        public GdtNativeAdsImpl onBuildAds() {
            GdtNativeAdsImpl ads = (GdtNativeAdsImpl) getAds();
            // The ad size comes from the builder's width and height codes after conversion, and
            // ads is the SDK listener, so every load and render callback lands in this class.
            ads.mRealNativeAd = new NativeExpressAD(
                    context,
                    new ADSize(convertDimen(adWidth), convertDimen(adHeight)),
                    posId,
                    ads);
            ads.mRealNativeAd.setVideoOption(getVideoOption());
            ads.loadAdCount = loadAdCount;
            ads.mAdsContainer = adsContainer;
            return ads;
        }

        // 2 and 1 are the builder's wrap-content and match-parent codes
        private int convertDimen(int dimenCode) {
            if (AD_HEIGHT_AUTO == dimenCode) {
                return ADSize.AUTO_HEIGHT;
            } else if (AD_WIDTH_FULL == dimenCode) {
                return ADSize.FULL_WIDTH;
            } else {
                return dimenCode;
            }
        }

        /**
         * Videos autoplay only on Wi-Fi and muted in place, while the detail page plays with
         * sound.
         */
        static VideoOption getVideoOption() {
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI);
            builder.setAutoPlayMuted(true);
            builder.setDetailPageMuted(false);
            return builder.build();
        }
    }

    /**
     * The class is non-static, so it reads the outer class's current ad view, container and
     * preload flag.
     */
    class NativeExpressMediaListenerImpl implements NativeExpressMediaListener {

        @Override
        public void onVideoInit(NativeExpressADView adView) {

        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {

        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long l) {

        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {

        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {

        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {

        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError adError) {

        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {

        }

        @Override
        public void onVideoPageClose(NativeExpressADView adView) {

        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
            // The view rendered is the outer current ad view, not the parameter. The container is
            // cleared first so that only this ad is shown.
            if (isPreloadVideo && mNativeExpressADView != null && mAdsContainer != null) {
                if (mAdsContainer.getChildCount() > 0) {
                    mAdsContainer.removeAllViews();
                }
                mAdsContainer.addView(mNativeExpressADView);
                mNativeExpressADView.render();
            }
        }
    }
}
