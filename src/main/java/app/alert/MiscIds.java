/*
 * Holds one raw resource id in a changeable static field.
 */
package app.alert;

public abstract class MiscIds {
    public static int miscResId = 2131689472;
}
