package support;

import app.device.RootChecker;

/**
 * Whether the device lets the app capture by itself, without the accessibility service: that
 * needs root (screencap and input swipes run through su).
 */
public abstract class DeviceSupport {

    public static boolean isSupported() {
        return RootChecker.getInstance().isRooted();
    }
}
