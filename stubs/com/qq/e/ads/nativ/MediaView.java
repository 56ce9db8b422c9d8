// Stand-in for the GDT ad SDK's video area of a native ad (com.qq.e.ads.nativ.MediaView).
// Not the vendor's code: a plain container.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
