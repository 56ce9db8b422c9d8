// Stand-in for the GDT ad SDK's splash ad (com.qq.e.ads.splash.SplashAD).
// Not the vendor's code: ad services are not rebuilt. A fetch answers through the listener, and
// showing puts a plain placeholder view marked "广告" in the container for a few seconds.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.content.Context;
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
 * Splash ad: fetchAdOnly then showAd(container), or the constructor with a container, which
 * fetches and shows at once. All callbacks run on the main thread.
 */
public class SplashAD {
    private static final long LOAD_DELAY = 200L;
    private static final long SHOW_MILLIS = 5000L;
    private static final long TICK_MILLIS = 1000L;
    private static final long VALID_MILLIS = 30 * 60 * 1000L;

    private final String posId;
    private final SplashADListener listener;
    private final int fetchTimeout;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean loaded;
    private boolean shown;
    private long remaining;
    private ViewGroup container;
    private FrameLayout adView;
    private TextView skipView;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchTimeout) {
        this.posId = posId;
        this.listener = listener;
        this.fetchTimeout = fetchTimeout;
    }

    /**
     * Fetches the ad and shows it in container as soon as it arrives.
     */
    public SplashAD(Activity activity, final ViewGroup container, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this(activity, posId, listener, fetchDelay);
        fetch(new Runnable() {
            @Override
            public void run() {
                showAd(container);
            }
        });
    }

    public void fetchAdOnly() {
        fetch(new Runnable() {
            @Override
            public void run() {
                listener.onADLoaded(System.currentTimeMillis() + VALID_MILLIS);
            }
        });
    }

    private void fetch(final Runnable onLoaded) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "广告位ID为空"));
                    return;
                }
                loaded = true;
                onLoaded.run();
            }
        }, Math.min(LOAD_DELAY, Math.max(0, fetchTimeout)));
    }

    /**
     * Shows the placeholder filling container; reports present and exposure, ticks every second
     * and is dismissed after SHOW_MILLIS or a tap on "跳过". If the container drops the view
     * first (e.g. its dialog closed), the ad stops without further callbacks.
     */
    public void showAd(ViewGroup container) {
        if (shown) {
            return;
        }
        if (!loaded) {
            listener.onNoAD(new AdError(4014, "广告未拉取成功，不能展示"));
            return;
        }
        if (container == null) {
            listener.onNoAD(new AdError(4003, "广告容器为空"));
            return;
        }
        shown = true;
        this.container = container;
        adView = createAdView(container.getContext());
        adView.addOnAttachStateChangeListener(detachWatcher);
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        remaining = SHOW_MILLIS;
        listener.onADPresent();
        listener.onADExposure();
        listener.onADTick(remaining);
        // Attaching to a shown container has already started the countdown: one loop only.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MILLIS);
    }

    private FrameLayout createAdView(Context ctx) {
        FrameLayout frame = new FrameLayout(ctx);
        frame.setBackgroundColor(Color.rgb(0x3F, 0x6E, 0xB5));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });

        TextView label = new TextView(ctx);
        label.setText("广告");
        label.setTextColor(Color.WHITE);
        label.setTextSize(32);
        frame.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        skipView = new TextView(ctx);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        int pad = (int) (8 * ctx.getResources().getDisplayMetrics().density);
        skipView.setPadding(pad * 2, pad, pad * 2, pad);
        skipView.setText(skipText(SHOW_MILLIS));
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        lp.setMargins(pad * 2, pad * 5, pad * 2, pad * 2);
        frame.addView(skipView, lp);
        return frame;
    }

    private static String skipText(long millis) {
        return "跳过 " + ((millis + 999) / 1000);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining -= TICK_MILLIS;
            if (remaining <= 0) {
                dismiss();
                return;
            }
            skipView.setText(skipText(remaining));
            listener.onADTick(remaining);
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    private final View.OnAttachStateChangeListener detachWatcher =
            new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (adView != null) {
                        handler.removeCallbacks(tick);
                        handler.postDelayed(tick, TICK_MILLIS);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(tick);
                }
            };

    private void dismiss() {
        handler.removeCallbacks(tick);
        if (adView == null) {
            return;
        }
        adView.removeOnAttachStateChangeListener(detachWatcher);
        container.removeView(adView);
        adView = null;
        listener.onADDismissed();
    }
}
