package permission;

/**
 * Holder of the item that a permission dialog carries in its extras under "permission".
 */
public class PermissionRequest {

    /**
     * One runtime permission asked for through ActivityCompat.requestPermissions. requestCode comes
     * back in onRequestPermissionsResult; a refused required item ends the app.
     */
    public static class PermissionItem {
        public String permission;
        public int requestCode;
        public boolean required;
    }
}
