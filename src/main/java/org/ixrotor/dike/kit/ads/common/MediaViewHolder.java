/*
 * Supplies the view that ad video content is bound to.
 */
package org.ixrotor.dike.kit.ads.common;

import android.view.View;

public interface MediaViewHolder {
    /**
     * 返回广点通广告视频 MediaView
     * */
    View getMediaView();
}
