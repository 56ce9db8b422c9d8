// Stand-in for the GDT ad SDK's unified native ad data (com.qq.e.ads.nativ.NativeUnifiedADData).
// Not the vendor's code: only the members the app calls. The stand-in SDK serves no native ads,
// so nothing implements it.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {
    void destroy();

    int getAdPatternType();

    void pauseVideo();

    void resume();

    void resumeVideo();

    void startVideo();

    void bindAdToView(Context context, NativeAdContainer container,
                      FrameLayout.LayoutParams params, List<View> clickableViews);

    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);

    String getImgUrl();

    int getVideoDuration();
}
