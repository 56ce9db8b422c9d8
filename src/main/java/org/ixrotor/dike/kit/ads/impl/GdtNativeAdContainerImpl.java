/*
 * Wraps an SDK NativeAdContainer created at construction and returns it as a plain ViewGroup.
 * GdtNativeUnifiedAdsImpl casts it back when it binds an ad.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import org.ixrotor.dike.kit.ads.common.AdContainerHolder;

public class GdtNativeAdContainerImpl implements AdContainerHolder {
    private final NativeAdContainer mRealContainer;

    public GdtNativeAdContainerImpl(Context context) {
        this.mRealContainer = new NativeAdContainer(context);
    }

    @Override
    public ViewGroup getRealContainer() {
        return mRealContainer;
    }
}
