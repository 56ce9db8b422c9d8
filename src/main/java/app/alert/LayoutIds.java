/*
 * Holds layout resource ids: the dialog layout show() inflates by default and the single-choice
 * row layout, alongside others given as raw ids.
 */
package app.alert;

public abstract class LayoutIds {
    public static int alertDialogLayout = R.layout.app_alert_dialog;
    public static int buttonPanelLayout = R.layout.button_panel_layout;
    public static int selectDialogLayout = 2131492946;
    public static int listItemLayout = R.layout.alert_list_item_single;
    public static int titleLayout = 2131492947;
    public static int customLayout = 2131492948;
}
