/*
 * An abstract type with no members; it declares no state or behavior.
 */
package org.ixrotor.android.lib.permission;

public abstract class PermissionRequestBase {

}
