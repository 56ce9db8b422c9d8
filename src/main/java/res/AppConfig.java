package res;

import com.zalnolia.screenshot.R;

/**
 * Style ids: the dialog themes and the window animations of the viewer's overlay bars.
 */
public abstract class AppConfig {
    public static int dialogTheme = R.style.dialog_window;
    public static int dialog_theme = R.style.dialog_window;
    public static int confirmDialogTheme = R.style.dialog_window;
    public static int choiceDialogStyle = R.style.dialog_window;
    public static int topBarAnimation = R.style.top_bar_animation;
    public static int bottomBarAnimation = R.style.bottom_bar_animation;
}
