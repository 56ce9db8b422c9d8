package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.bitmap.effect.Logger;

/**
 * Opens the system accessibility settings, where the scroll-capture service is switched on.
 */
public abstract class AccessibilityHelper {

    public static void openAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }
}
