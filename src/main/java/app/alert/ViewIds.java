/*
 * Names the view ids AlertController looks up with window.findViewById after show() inflates the
 * layout, so a layout passed to setLayoutId is read through these same ids.
 */
package app.alert;

public abstract class ViewIds {
    public static int buttonPanel = R.id.button_panel;
    public static int contentPanel = R.id.content_panel;
    public static int titleContainer = R.id.title_container;
    public static int titleViewId = R.id.title_view_id;
    public static int iconViewId = R.id.icon_view_id;
    public static int messageViewId = R.id.message_view_id;
    public static int customPanel = R.id.custom_panel;
    public static int listViewId = R.id.list_view_id;
}
