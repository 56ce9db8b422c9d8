// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent).
// Not the vendor's code: analytics are not rebuilt; page and event calls are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.statistics.common.MLog;

/**
 * Logs page starts/ends, activity pauses/resumes and events when MLog.DEBUG is on.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String page) {
        log("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        log("onPageEnd " + page);
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    private static void log(String msg) {
        if (MLog.DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
