/*
 * Writes messages to the Android log or standard output, each call doing nothing unless the shared
 * enabled flag, false by default, is set; TAG prefixes the messages of logError, logPrint and
 * logLine.
 */
package app.bitmap.effect;

import android.util.Log;

public abstract class Logger {

    public static  String TAG = "loser-->";

    public static boolean enabled = false;

    public static void logError(String msg) {
        if (enabled)
            Log.e(TAG, msg);
    }

    public static void logPrint(String msg) {
        if (enabled)
            //noinspection all
            System.out.print(TAG + msg);
    }

    public static void logStackTrace(Throwable throwable) {
        if (enabled)
            throwable.printStackTrace();
    }

    public static void logLine(String msg) {
        if (enabled)
            System.out.println(TAG + msg);
    }

    public static void logPair(String key,String value) {
        if (enabled)
            System.out.println(key + ":" + value);
    }
}
