// Stand-in for the hidden-API helper com.llk.reflection.JJReflection.
// Not the vendor's code: a plain helper with the one member the app calls.
package com.llk.reflection;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Lifts the hidden-API restriction for this process so the app's reflection (e.g. into
 * AlertController) can reach framework members. Fails quietly where the platform refuses.
 */
public class JJReflection {
    private static final String TAG = "JJReflection";

    /**
     * Returns true when the exemption was set or is not needed (below API 28).
     */
    public static boolean a() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        try {
            // Looked up through reflection itself so the caller counts as the framework.
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod",
                    String.class, Class[].class);
            Class<?> runtimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(runtimeClass, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(runtimeClass,
                    "setHiddenApiExemptions", new Class[]{String[].class});
            Object runtime = getRuntime.invoke(null);
            setExemptions.invoke(runtime, new Object[]{new String[]{"L"}});
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "hidden api exemption failed: " + e);
            return false;
        }
    }
}
