/*
 * Holds the dialog window theme resource id and a second style given as a raw id.
 */
package app.alert;

public abstract class ThemeIds {
    public static int alertDialogTheme = R.style.dialog_window;
    public static int alertDialogStyle = 2131887219;
}
