/*
 * Scans the activity manager's running services for one whose class name equals the given name.
 */
package app.support;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * Tells whether a service of this device is running.
 */
public abstract class ServiceChecker {

    /**
     * @param name the service's class name
     */
    public static boolean isServiceRunning(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE sets no cap on the list; from Android 8 it holds only this app's own
        // services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Needs the fully qualified class name; a simple name never matches.
            if (name.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
