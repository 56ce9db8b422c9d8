/*
 * Names the drawable resources for dialog buttons by position (single, top, middle, bottom) and
 * the list row selector that AlertController applies.
 */
package app.alert;

public abstract class DrawableIds {
    public static int buttonTopBackground = R.drawable.btn_dialog_top;
    public static int buttonMiddleBackground = R.drawable.btn_dialog_middle;
    public static int listSelector = R.drawable.list_selector;
    public static int buttonBottomBackground = R.drawable.btn_dialog_bottom;
    public static int buttonSingleBackground = R.drawable.btn_dialog_single;
}
