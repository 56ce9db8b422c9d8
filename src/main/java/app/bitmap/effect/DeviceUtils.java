/*
 * Reports whether the device's manufacturer and model both match, ignoring case.
 */
package app.bitmap.effect;

import android.os.Build;

public abstract class DeviceUtils {

    public static boolean isHuaweiIdeaHub() {
        return "Huawei".equalsIgnoreCase(Build.MANUFACTURER) &&
                "IdeaHub".equalsIgnoreCase(Build.MODEL);
    }
}
