package com.zalnolia.screenshot.application;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests run it (robolectric.properties): its config address is a closed port on
 * this machine, so no test reads a config server that happens to run at the manifest's address;
 * a test that needs a config serves its own.
 */
public class IsolatedApplication extends MyApplication {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData
                .putString("CONFIG_URL", "http://127.0.0.1:0/config.json");
        super.onCreate();
    }
}
