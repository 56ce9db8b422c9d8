package app.device;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system accessibility settings, where the scroll-capture service is switched on.
 */
public abstract class AccessibilityHelper {

    public static void openAccessibilitySettings(Context context) {
        DeviceHelper.startActivity(context, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
}
