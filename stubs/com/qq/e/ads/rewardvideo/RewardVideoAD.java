// Stand-in for the GDT ad SDK's reward video ad (com.qq.e.ads.rewardvideo.RewardVideoAD).
// Not the vendor's code: ad services are not rebuilt; this stand-in serves no reward videos, so a
// load answers onError on the main thread and nothing is ever valid to show.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener,
                         boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(4001, "广告位ID为空"));
                } else {
                    listener.onError(new AdError(5004, "没有广告"));
                }
            }
        });
    }

    public boolean hasShown() {
        return false;
    }

    public boolean isValid() {
        return false;
    }

    public void showAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new AdError(4014, "广告未加载成功，不能展示"));
            }
        });
    }
}
