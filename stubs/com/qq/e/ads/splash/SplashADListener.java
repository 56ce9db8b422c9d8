// Stand-in for the GDT ad SDK's splash listener (com.qq.e.ads.splash.SplashADListener).
// Not the vendor's code: the callbacks the app implements.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    /**
     * Reported by fetchAdOnly. A default so that listeners of the fetch-and-show constructor,
     * which get no such call, need not implement it.
     */
    default void onADLoaded(long expireTimestamp) {
    }
}
