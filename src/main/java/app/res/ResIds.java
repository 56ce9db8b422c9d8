/*
 * Holds one public, writable static resource id.
 */
package app.res;

public abstract class ResIds {
    public static int resourceId = 2130968900;
}
