package app.device;

import java.io.File;

/**
 * Tells whether the device is rooted, by looking for an su binary on the usual paths; the
 * result is looked up once.
 */
public class RootChecker {

    private static final RootChecker instance = new RootChecker();

    private static final String[] SU_DIRS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/",
            "/su/bin/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"
    };

    private Boolean rooted;

    public static RootChecker getInstance() {
        return instance;
    }

    public synchronized boolean isRooted() {
        if (rooted == null) {
            rooted = false;
            for (String dir : SU_DIRS) {
                if (new File(dir + "su").exists()) {
                    rooted = true;
                    break;
                }
            }
        }
        return rooted;
    }
}
