/*
 * Contract for attaching overlay bars to a host view, toggling them, and detaching.
 */
package com.zalnolia.screenshot.activity.main.image;

import android.view.View;

interface OverlayController {
    void setHost(View v);

    void setVisibility(int v);

    void setControlListener(ControlListener listener);

    void detachHost(View v);

}
