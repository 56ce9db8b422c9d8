/*
 * A description of one permission to request: its name, group, whether it is required, a text
 * description, optional dialog wording, and a mutable state value. Every field except state is
 * fixed at construction.
 */
package org.ixrotor.android.lib.permission;

public class PermissionItem {
    public final String permissionName;
    public final String groupName;
    public final boolean required;
    public final String description;
    public final PermissionDesc extra;
    /**
     * Not set by either constructor, so it starts at 0 until setState is called.
     */
    private int state;

    /**
     * Leaves extra null, so readers of extra must handle a missing PermissionDesc.
     */
    public PermissionItem(String permissionName, String permissionGroup, boolean required, String description) {
        this(permissionName, permissionGroup, required, description, null);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public PermissionItem(String permissionName, String permissionGroup, boolean required, String description, PermissionDesc extra) {
        this.permissionName = permissionName;
        this.groupName = permissionGroup;
        this.required = required;
        this.description = description;
        this.extra = extra;
    }

    public static class PermissionDesc {
        public final String title;
        public final String content;
        public final String cancelText;
        public final String confirmText;

        /**
         * The parameters take confirmText before cancelText, which is the reverse of the field
         * order. For example, new PermissionDesc("T", "C", "OK", "Cancel") sets confirmText to
         * "OK".
         */
        public PermissionDesc(String title, String content, String confirmText, String cancelText) {
            this.title = title;
            this.content = content;
            this.confirmText = confirmText;
            this.cancelText = cancelText;
        }
    }
}
