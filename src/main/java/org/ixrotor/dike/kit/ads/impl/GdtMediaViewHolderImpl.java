/*
 * Creates one SDK MediaView at construction and returns that same instance on every call.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.MediaView;

import org.ixrotor.dike.kit.ads.common.MediaViewHolder;

public class GdtMediaViewHolderImpl implements MediaViewHolder {
    private final MediaView mMediaView;

    public GdtMediaViewHolderImpl(Context context) {
        this.mMediaView = new MediaView(context);
    }

    @Override
    public View getMediaView() {
        return mMediaView;
    }
}
