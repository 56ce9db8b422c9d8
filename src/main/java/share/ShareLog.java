/*
 * Logging gated on ShareConfig.debug: info writes to the Android log under a fixed tag, and
 * logException prints the stack trace. Both do nothing when debug is off.
 */
package share;

import android.util.Log;

/**
 * 打印器
 */
public abstract class ShareLog {

    public static void info(String message) {
        if (ShareConfig.debug) {
            Log.i("DshareSDK", message);
        }
    }

    public static void logException(Exception e) {
        if (ShareConfig.debug) {
            e.printStackTrace();
        }
    }
}
