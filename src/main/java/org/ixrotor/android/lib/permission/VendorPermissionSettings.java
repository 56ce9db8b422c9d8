/*
 * Opens a screen where the user can change the app's permissions. When the device brand and model
 * string contains brandKeyword, it first tries a vendor permission-editor activity, then a second
 * editor activity in the same vendor package, and finally the platform app-details settings page.
 * On other devices it goes straight to the app-details page. Each launch failure is logged before
 * the next option is tried, and the result reports whether any activity was started.
 */
package org.ixrotor.android.lib.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.bitmap.effect.Logger;

abstract class VendorPermissionSettings {
    /**
     * The match lowercases deviceInfo but not this keyword, so a keyword containing an uppercase
     * letter never matches.
     */
    static String brandKeyword = "xiaomi";
    /**
     * Computed once when the class loads, so the brand and model are read a single time.
     */
    private static String deviceInfo = buildDeviceInfo();

    private static boolean openAppSettings(Context context, String pkgName) {
        Intent intent = new Intent();
        // NEW_TASK is required to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", pkgName, null);
        intent.setData(uri);
        boolean success = false;
        try {
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        return success;
    }

    private static String buildDeviceInfo() {
        // Joins brand and model with a backspace character, so one substring check covers both.
        return Build.BRAND + "\b" + Build.MODEL;
    }

    private static boolean isMiui() {
        return deviceInfo.toLowerCase().contains(brandKeyword);
    }

    public static boolean openPermissionSettings(Context context, String appPackageName) {
        boolean success;
        if (isMiui()) {
            success = false;
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            // The vendor editors are given the calling context's own package name, while the
            // app-details fallback below uses appPackageName.
            intent.putExtra("extra_pkgname", context.getPackageName());
            try {
                context.startActivity(intent);
                success = true;
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
            if (!success) {
                Intent prefer = new Intent();
                prefer.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                prefer.putExtra("extra_pkgname", context.getPackageName());
                prefer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    context.startActivity(prefer);
                    success = true;
                } catch (Exception e) {
                    Logger.logStackTrace(e);
                }
            }
            if (!success) {
                // Reached only when both vendor activities failed to start.
                success = openAppSettings(context, appPackageName);
            }
        } else {
            success = openAppSettings(context, appPackageName);
        }
        return success;
    }
}
