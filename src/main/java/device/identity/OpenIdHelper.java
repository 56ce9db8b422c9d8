/*
 * Looks up the running application's context through reflection on
 * ActivityThread.currentApplication and keeps the Method in a static field so later calls skip the
 * lookup. If the lookup or the invocation fails, or no context is returned, the failure is logged
 * where one was thrown and availability is false. Otherwise the OpenDeviceIdManager singleton is
 * initialized with that context. getOaid reads the manager's oaidKey value using the application
 * context.
 */
package device.identity;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public abstract class OpenIdHelper {
    private static Method currentApplicationMethod;

    public static final boolean isAvailable() {
        Context context = null;

        try {
            if (currentApplicationMethod == null) {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                currentApplicationMethod = activityThreadClass.getMethod("currentApplication");
                currentApplicationMethod.setAccessible(true);
            }
            context = (Context) currentApplicationMethod.invoke(null);
        } catch (Exception e) {
            Log.e("OpenIdHelper", "ActivityThread:currentApplication --> " + e.toString());
        }
        if (context == null){
            return false;
        }

        OpenDeviceIdManager opendeviceidhelper = OpenDeviceIdManager.getInstance();
        return opendeviceidhelper.initialize(context, false);
    }

    public static String getOaid(Context context){
        OpenDeviceIdManager opendeviceidhelper = OpenDeviceIdManager.getInstance();
        return opendeviceidhelper.getValue(context.getApplicationContext(), opendeviceidhelper.oaidKey);
    }
}
