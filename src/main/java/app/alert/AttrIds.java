/*
 * Groups raw attribute resource ids into two arrays, beside a default state of 0 and a default
 * flag of 1, all in changeable static fields.
 */
package app.alert;

public abstract class AttrIds {
    public static int[] attrsGroup = {
            2130969148,
            2130969149,
            2130969349
    };

    public static int[] attrsIcon = {
            2130969256,
            2130969257};

    public static int defaultState;

    public static int defaultFlag = 1;
}
