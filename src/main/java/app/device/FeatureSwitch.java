package app.device;

/**
 * Process-wide switch telling whether the deferred permission step has already been offered.
 */
public class FeatureSwitch {

    private static final FeatureSwitch instance = new FeatureSwitch();

    private volatile boolean permissionOffered;

    public static FeatureSwitch getInstance() {
        return instance;
    }

    public boolean isPermissionOffered() {
        return permissionOffered;
    }

    public void setPermissionOffered(boolean permissionOffered) {
        this.permissionOffered = permissionOffered;
    }
}
