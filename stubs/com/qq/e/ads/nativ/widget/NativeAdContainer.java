// Stand-in for the GDT ad SDK's native ad container (com.qq.e.ads.nativ.widget.NativeAdContainer).
// Not the vendor's code: a plain container.
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }
}
