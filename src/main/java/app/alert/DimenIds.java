/*
 * Names the dimension resource setupButtons reads, in pixels, for button text size.
 */
package app.alert;

public abstract class DimenIds {
    public static int buttonTextSize = R.dimen.text_small;
}
