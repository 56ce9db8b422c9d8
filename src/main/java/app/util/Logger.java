/*
 * Writes formatted messages to Android's log at debug, info, warn and error levels, all through
 * one print method, under the tag from app.bitmap.effect.Logger. Debug output appears only after
 * setDebugEnabled(true). Both flags are volatile, so a change made on one thread is seen by
 * others.
 */
package app.util;

import android.util.Log;

public abstract class Logger {
    private static volatile boolean enabled = true;
    private static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean debugEnabled) {
        Logger.debugEnabled = debugEnabled;
    }

    public static void debug(String message, Object... args) {
        if (debugEnabled) {
            print(Log.DEBUG, null, message, args);
        }
    }

    public static void info(String message, Object... args) {
        print(Log.INFO, null, message, args);
    }

    public static void warn(String message, Object... args) {
        print(Log.WARN, null, message, args);
    }

    public static void error(String message, Object... args) {
        print(Log.ERROR, null, message, args);
    }

    public static void logThrowable(Throwable throwable) {
        print(Log.ERROR, throwable, null);
    }

    private static void print(int level, Throwable throwable, String message, Object... args) {
        if (!enabled) {
            return;
        }
        // Formatting happens only when arguments are given, so a message with no arguments is
        // logged as written, percent signs included.
        if (args.length > 0) {
            message = String.format(message, args);
        }
        if (throwable != null) {
            // logThrowable passes no message, so the throwable's own message is used, followed by
            // a newline and its stack trace.
            if (message == null) {
                message = throwable.getMessage();
            }

            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(throwable));
        }
        Log.println(level, app.bitmap.effect.Logger.TAG, message);
    }

}
