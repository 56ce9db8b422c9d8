// Stand-in for the Umeng common SDK entry point (com.umeng.commonsdk.UMConfigure).
// Not the vendor's code: analytics are not rebuilt; the calls are kept and logged.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.statistics.common.MLog;

/**
 * Keeps the app key and channel given at pre-initialisation; nothing is sent anywhere.
 */
public class UMConfigure {
    private static final String TAG = "UMConfigure";
    private static String appKey;
    private static String channel;

    public static void setLogEnabled(boolean enabled) {
        MLog.DEBUG = enabled;
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
        if (MLog.DEBUG) {
            Log.d(TAG, "preInit appKey=" + appKey + " channel=" + channel);
        }
    }
}
