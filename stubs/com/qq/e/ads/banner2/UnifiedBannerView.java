// Stand-in for the GDT ad SDK's banner view (com.qq.e.ads.banner2.UnifiedBannerView).
// Not the vendor's code: ad services are not rebuilt. Loading fills the view with a plain
// placeholder strip marked "广告" and answers through the listener.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Banner view. loadAD shows the strip and reports onADReceive then onADExposure on the main
 * thread; with a refresh interval set, the strip is reloaded that often while attached.
 */
public class UnifiedBannerView extends FrameLayout {
    private static final long LOAD_DELAY = 200L;

    private final String posId;
    private final UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int refreshSeconds;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Seconds between reloads; 0 turns reloading off.
     */
    public void setRefresh(int seconds) {
        this.refreshSeconds = Math.max(0, seconds);
    }

    public void loadAD() {
        handler.removeCallbacks(load);
        handler.postDelayed(load, LOAD_DELAY);
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "广告位ID为空"));
                return;
            }
            removeAllViews();
            addView(createStrip(), new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADReceive();
            listener.onADExposure();
            if (refreshSeconds > 0) {
                handler.postDelayed(this, refreshSeconds * 1000L);
            }
        }
    };

    private TextView createStrip() {
        TextView strip = new TextView(getContext());
        strip.setText("广告");
        strip.setTextColor(Color.WHITE);
        strip.setGravity(Gravity.CENTER);
        strip.setBackgroundColor(Color.rgb(0x3F, 0x6E, 0xB5));
        strip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        return strip;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Moved into another container: resume reloading a banner that was already shown.
        if (!destroyed && refreshSeconds > 0 && getChildCount() > 0) {
            handler.removeCallbacks(load);
            handler.postDelayed(load, refreshSeconds * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(load);
    }
}
