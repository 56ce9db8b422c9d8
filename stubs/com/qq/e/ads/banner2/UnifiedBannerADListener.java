// Stand-in for the GDT ad SDK's banner listener (com.qq.e.ads.banner2.UnifiedBannerADListener).
// Not the vendor's code: the callbacks the app implements.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();
}
