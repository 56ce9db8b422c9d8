// Stand-in for the Tencent GDT ad SDK entry point (com.qq.e.comm.managers.GDTAdSdk).
// Not the vendor's code: ad services are not rebuilt; this only lets the app's ad code run.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Keeps the app id given at initialisation; start answers on the main thread.
 */
public class GDTAdSdk {
    private static Context appContext;
    private static String appId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String id) {
        appContext = context.getApplicationContext();
        appId = id;
    }

    /**
     * Succeeds once initWithoutStart has been given a context and a non-empty app id.
     */
    public static void start(final OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appContext == null || TextUtils.isEmpty(appId)) {
                    listener.onStartFailed(new IllegalStateException(
                            "initWithoutStart has not been called with an app id"));
                } else {
                    listener.onStartSuccess();
                }
            }
        });
    }
}
