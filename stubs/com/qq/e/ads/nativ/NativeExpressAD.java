// Stand-in for the GDT ad SDK's express native ad loader (com.qq.e.ads.nativ.NativeExpressAD).
// Not the vendor's code: ad services are not rebuilt; this stand-in serves no native ads, so every
// load answers onNoAD on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {
    private final String posId;
    private final NativeExpressADListener listener;

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> adList);

        void onRenderSuccess(NativeExpressADView adView);

        void onRenderFail(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onADLeftApplication(NativeExpressADView adView);
    }

    public NativeExpressAD(Context context, ADSize size, String posId,
                           NativeExpressADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * No ad is served, so there is no video to play with the option.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId) || count <= 0) {
                    listener.onNoAD(new AdError(4001, "参数错误: posId=" + posId + ", count=" + count));
                } else {
                    listener.onNoAD(new AdError(5004, "没有广告"));
                }
            }
        });
    }
}
