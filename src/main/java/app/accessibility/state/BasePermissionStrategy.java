/*
 * Base for per-device overlay permission strategies. isGranted picks a check by SDK level: it
 * reports granted before KitKat, queries app-ops until M, and calls Settings.canDrawOverlays by
 * reflection from M on. canRequest uses the subclass's legacy check below M; from M on it opens
 * the system overlay settings screen. getWindowType chooses the overlay window type by mode and
 * SDK. Subclasses must supply checkOverlayLegacy, may override the other protected hooks, and can
 * use the intent helpers to launch a screen only when an activity resolves it.
 */
package app.accessibility.state;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import app.bitmap.effect.Logger;

/**
 * Override the method you need
 */
public abstract class BasePermissionStrategy implements PermissionStrategy {

    @Override
    public boolean isGranted(Context context) {
        // AppOpsManager only exists from KitKat, so older releases skip any check and report
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        // KitKat through Lollipop MR1 use checkAppOps, which subclasses may replace.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return checkAppOps(context);
        }
        // Reached only from M on. If the reflective call throws, the permission is reported as
        // granted.
        return checkOverlayViaReflection(context);
    }

    @Override
    public int getWindowType(DisplayMode mode) {
        final int code;
        // In-app mode always gets TYPE_APPLICATION. Global mode depends on SDK: 23 (M) meets the
        // <= M test and gets TYPE_TOAST, 24 and 25 get TYPE_SYSTEM_ALERT, and 26 or later gets
        // TYPE_APPLICATION_OVERLAY.
        if (DisplayMode.SHOW_APP_INNER == mode) {
            code = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                code = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                code = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                code = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
        return code;
    }

    /**
     * check by op flag
     */
    protected static boolean checkOpAllowed(Context context, final int op) {
        // checkOp(int, int, String) is invoked reflectively with the calling uid and this package;
        // outside a binder call that uid is this process's own. Only MODE_ALLOWED counts as
        // granted, and any other mode or any reflective failure yields false.
        Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class<?> aopm = AppOpsManager.class;
            Class[] paramTypes = new Class[]{int.class, int.class, String.class};
            Method checkOp = aopm.getDeclaredMethod("checkOp", paramTypes);
            int result = (int) checkOp.invoke(appOps,
                    op,
                    Binder.getCallingUid(),
                    context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean canRequest(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return checkOverlayLegacy(context);
        }
        // From M on this launches the settings screen and returns whether the launch succeeded,
        // not whether the permission was granted.
        return openOverlaySettings(context);
    }

    protected boolean openOverlaySettings(Context context) {
        boolean result = true;
        try {
            // The action name is read reflectively; a missing field or no activity to handle the
            // intent lands in the catch and returns false.
            Field fieldACTION_MANAGE_OVERLAY_PERMISSION = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent intent = new Intent(fieldACTION_MANAGE_OVERLAY_PERMISSION.get(null).toString());
            // NEW_TASK is needed because callers may pass a non-Activity context, as
            // OverlayPermissionHelper does with the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            result = false;
            Logger.logStackTrace(e);
        }
        return result;
    }

    protected boolean checkOverlayViaReflection(Context context) {
        // Starts as true, so a thrown reflective call or an SDK below M reports granted.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method method = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) method.invoke(null, context);
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
        }
        return result;
    }

    protected boolean checkAppOps(Context context) {
        // Passes the fixed op code 24 to checkOpAllowed.
        return checkOpAllowed(context, 24);
    }

    protected abstract boolean checkOverlayLegacy(Context context);

    /**
     * check whether it is able to resolve an intent
     */
    protected boolean canResolveIntent(Intent intent, Context context) {
        if (intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
        // startActivity needs for implicit intents; an empty list gives false.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * start safely
     */
    protected boolean startIfResolvable(Intent intent, Context context) {
        if (canResolveIntent(intent, context)) {
            // setFlags replaces any flags already on the intent with NEW_TASK alone; an
            // unresolvable intent is never started, so it cannot throw ActivityNotFoundException
            // here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        return false;
    }
}
