package org.ixrotor.android.lib.permission;

import android.net.Uri;

import java.util.List;

/**
 * Receives the outcome of a permission request.
 */
public interface PermissionCallback {

    String getRequestReason();

    void onSelectUri(Uri uri);

    void onPermissionsDenied(List<PermissionItem> permissionItems);

    /**
     * Supplies a no-op onSelectUri, so subclasses implement only getRequestReason and onPermissionsDenied.
     */
    abstract class SimplePermissionCallback implements PermissionCallback {
        @Override
        public void onSelectUri(Uri uri) {

        }
    }
}
