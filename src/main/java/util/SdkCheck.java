package util;

import android.os.Build;

/**
 * Platform version checks.
 */
public abstract class SdkCheck {

    /**
     * Bundles keep their values in an ArrayMap from Android 4.4 (API 19) on, in a HashMap before.
     */
    public static boolean hasArrayMapBundle() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
