/*
 * Callback that reports overlay button taps as numeric action codes.
 */
package com.zalnolia.screenshot.activity.main.image;

interface ControlListener {
    /**
     * @param what 1返回，2分享，3编辑，4删除
     */
    void onControlAction(int what, Object arg);
}
