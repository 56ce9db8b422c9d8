// Stand-in for the GDT ad SDK's express ad view (com.qq.e.ads.nativ.NativeExpressADView).
// Not the vendor's code: only the members the app calls. The stand-in SDK serves no native ads,
// so no instance is ever made.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

public abstract class NativeExpressADView extends FrameLayout {

    protected NativeExpressADView(Context context) {
        super(context);
    }

    public abstract void destroy();

    public abstract AdData getBoundData();

    public abstract void setMediaListener(NativeExpressMediaListener listener);

    public abstract void preloadVideo();

    public abstract void render();
}
