package app.display.util;

/**
 * Request code of the deferred permission screen that MyBaseActivity waits for.
 */
public abstract class FlagHolder {

    public static int permissionRequestCode = 0x1001;
}
