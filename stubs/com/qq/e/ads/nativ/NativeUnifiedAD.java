// Stand-in for the GDT ad SDK's unified native ad loader (com.qq.e.ads.nativ.NativeUnifiedAD).
// Not the vendor's code: ad services are not rebuilt; this stand-in serves no native ads, so every
// load answers onNoAD on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * No ad is served, so no adapter class is loaded.
     */
    public void setVastClassName(String className) {
    }

    public void loadData(final int count) {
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
