package com.zalnolia.screenshot.application;

import android.content.Context;

import action.ConfigActionHandler;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests run it (robolectric.properties): its config address is a closed port on
 * this machine, so no test reads a config server that happens to run at the manifest's address;
 * a test that needs a config serves its own and points the app at it with setConfigUrl.
 */
public class IsolatedApplication extends MyApplication {

    @Override
    public void onCreate() {
        setConfigUrl(this, "http://127.0.0.1:0/config.json");
        super.onCreate();
    }

    /** Sets the manifest's config address that the app fetches from. */
    public static void setConfigUrl(Context context, String url) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(ConfigActionHandler.CONFIG_URL_KEY, url);
    }
}
