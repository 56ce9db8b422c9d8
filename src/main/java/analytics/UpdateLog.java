/*
 * Static logging front for the updater: error and info log under the tag Updater through
 * android.util.Log, and every method does nothing while enabled is false.
 */
package analytics;

import android.util.Log;

public abstract class UpdateLog {

    /**
     * Shared switch read on each call; AppUpdater.setConfig writes it.
     */
    static boolean enabled = true;

    public static void error(String message) {
        logError("Updater", message);
    }

    public static void logError(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void info(String message) {
        logInfo("Updater", message);
    }

    public static void logInfo(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void printTrace(Throwable t) {
        if (enabled) {
            if (t != null) {
                t.printStackTrace();
            }
        }
    }
}
