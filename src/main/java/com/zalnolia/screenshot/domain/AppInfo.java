/*
 * Lazily created singleton that reads the app's label and version name from PackageManager,
 * falling back to fixed defaults.
 */
package com.zalnolia.screenshot.domain;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.display.util.AppStrings;

public class AppInfo {
    private Context context;
    /**
     * The first context passed to getInstance is kept; later calls ignore their argument.
     */
    public static AppInfo instance;

    private AppInfo(Context context) {
        this.context = context;
    }

    public static AppInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfo(context);
        }
        return instance;
    }

    /**
     * Any exception from the label lookup keeps the AppStrings default name.
     */
    public String getAppName() {
        String appName = AppStrings.CommonStrings.appName;
        ApplicationInfo info = null;
        try {
            try {
                info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // the label lookup below then fails and the default name is kept
            }
            appName = (String) context.getPackageManager().getApplicationLabel(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public String getVersionName() {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        // Returned unchanged when the package lookup fails.
        String version = "6.0.0";
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
