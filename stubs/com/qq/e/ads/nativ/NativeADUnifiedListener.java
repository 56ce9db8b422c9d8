// Stand-in for the GDT ad SDK's unified native listener
// (com.qq.e.ads.nativ.NativeADUnifiedListener). Not the vendor's code.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> adList);

    void onNoAD(AdError error);
}
