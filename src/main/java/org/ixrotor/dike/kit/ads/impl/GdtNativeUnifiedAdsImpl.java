/*
 * Wraps the SDK's unified native ad as LoadCountAds. The builder stores the load count and creates
 * the SDK loader with this object as its listener, and onLoad requests that many ads. adsDataList
 * holds wrappers of loaded items: onPause pauses their videos, onResume resumes each item and its
 * video, and onDestroy destroys each item and drops the list. Each wrapper binds its item to a
 * NativeAdContainer from an AdContainerHolder and its video to a MediaView from a MediaViewHolder,
 * using getVideoOption.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;

import java.util.List;

import app.bitmap.effect.Logger;

import org.ixrotor.dike.kit.ads.common.AdContainerHolder;
import org.ixrotor.dike.kit.ads.common.LoadCountAds;
import org.ixrotor.dike.kit.ads.common.MediaViewHolder;

public class GdtNativeUnifiedAdsImpl extends LoadCountAds implements NativeADUnifiedListener {
    private NativeUnifiedAD mRealNativeAd;
    private LoadCountObserver observer;
    private int loadAdCount;
    /**
     * While this is null, the pause, resume and destroy hooks return at once.
     */
    private List<GdtNativeUnifiedAdsDataImpl> adsDataList;

    @Override
    protected void onShowIn(ViewGroup dest) {
    }

    @Override
    protected void onLoad() {
        // onBuildAds must have run first, because mRealNativeAd is not checked for null.
        mRealNativeAd.loadData(loadAdCount);
    }

    @Override
    protected void onDestroy() {
        if (adsDataList == null) return;
        for (GdtNativeUnifiedAdsDataImpl adsData : adsDataList) {
            adsData.mRealAdsData.destroy();
        }
        // The list is cleared after destroying, so a later pause, resume or destroy does not touch
        // items that were already destroyed.
        adsDataList = null;
    }

    @Override
    protected void onPause() {
        if (adsDataList == null) return;
        for (GdtNativeUnifiedAdsDataImpl adsData : adsDataList) {
            if (adsData.mRealAdsData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                adsData.mRealAdsData.pauseVideo();
            }
        }
    }

    @Override
    protected void onResume() {
        if (adsDataList == null) return;
        for (GdtNativeUnifiedAdsDataImpl adsData : adsDataList) {
            // resume applies to every item, while resumeVideo applies only to video items; onPause
            // likewise touches only video items.
            adsData.mRealAdsData.resume();
            if (adsData.mRealAdsData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                adsData.mRealAdsData.resumeVideo();
            }
        }
    }

    @Override
    protected GdtNativeUnifiedADBuilder onCreateBuilder() {
        return new GdtNativeUnifiedADBuilder(this);
    }

    /*广告数据加载成功的回调*/
    @Override
    public void onADLoaded(List<NativeUnifiedADData> adList) {
    }

    /*广告失败的回调*/
    @Override
    public void onNoAD(com.qq.e.comm.util.AdError error) {
        // The error is assumed non-null, because toString is called on it directly.
        Logger.logPair("onNoAD", error.toString());
    }

    /**
     * Autoplay is set to NEVER, unlike the Wi-Fi policy in GdtNativeAdsImpl. Videos are muted in
     * place but play with sound on the detail page.
     */
    static VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.NEVER);
        builder.setAutoPlayMuted(true);
        builder.setDetailPageMuted(false);
        return builder.build();
    }

    public static class GdtNativeUnifiedADBuilder extends LoadCountAdsBuilder {

        protected GdtNativeUnifiedADBuilder(GdtNativeUnifiedAdsImpl ads) {
            super(ads);
        }

        @Override
        public GdtNativeUnifiedAdsImpl onBuildAds() {
            GdtNativeUnifiedAdsImpl ads = (GdtNativeUnifiedAdsImpl) getAds();
            ads.loadAdCount = loadAdCount;
            ads.observer = null;
            ads.mRealNativeAd = new NativeUnifiedAD(context, posId, ads);
            ads.mRealNativeAd.setVastClassName("com.qq.e.union.demo.adapter.vast.unified.ImaNativeDataAdapter");

            return ads;
        }
    }

    public static class GdtNativeUnifiedAdsDataImpl {
        /**
         * The numbers follow init 1, play 2, pause 3, loaded 4, not the order of the declarations.
         */
        public static final int VIDEO_STATE_INIT = 1;
        public static final int VIDEO_STATE_LOADED = 4;
        public static final int VIDEO_STATE_PAUSE = 3;
        public static final int VIDEO_STATE_PLAY = 2;
        private final NativeUnifiedADData mRealAdsData;
        private int mVideoState;

        GdtNativeUnifiedAdsDataImpl(NativeUnifiedADData mRealAdsData) {
            this.mRealAdsData = mRealAdsData;
        }

        public void bindAdToView(Context context, AdContainerHolder container, FrameLayout.LayoutParams params, List<View> desc) {
            // The holder must return a NativeAdContainer, as GdtNativeAdContainerImpl does; any
            // other ViewGroup makes this cast throw ClassCastException.
            NativeAdContainer nativeAdContainer = (NativeAdContainer) container.getRealContainer();
            mRealAdsData.bindAdToView(context, nativeAdContainer, params, desc);
        }

        public void startVideo() {
            mRealAdsData.startVideo();
        }

        public void pauseVideo() {
            mRealAdsData.pauseVideo();
        }

        public boolean isNativeVideo() {
            return mRealAdsData.getAdPatternType() == AdPatternType.NATIVE_VIDEO;
        }

        /**
         * The holder must return an SDK MediaView, as GdtMediaViewHolderImpl does, or the cast
         * throws. The listener's callbacks all do nothing.
         */
        public void bindMediaView(MediaViewHolder holder /* MediaView */) {
            // 注册监听
            mRealAdsData.bindMediaView((MediaView) holder.getMediaView(), getVideoOption(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoLoaded(int i) {
                }

                @Override
                public void onVideoStart() {
                }

                @Override
                public void onVideoPause() {
                }

                @Override
                public void onVideoResume() {
                }

                @Override
                public void onVideoCompleted() {
                }

                @Override
                public void onVideoStop() {
                }

                @Override
                public void onVideoClicked() {
                }

                @Override
                public void onVideoError(com.qq.e.comm.util.AdError error) {
                }
            });

        }

        public String getImgUrl() {
            return mRealAdsData.getImgUrl();
        }

        public int getVideoDuration() {
            return mRealAdsData.getVideoDuration();
        }

        public int getVideoState() {
            // Returns the stored state. Its default of 0 is not one of the VIDEO_STATE constants.
            return mVideoState;
        }
    }
}
