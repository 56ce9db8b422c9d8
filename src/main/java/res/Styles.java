package res;

import com.zalnolia.screenshot.R;

/**
 * Dialog theme of the home screen's rating prompt.
 */
public abstract class Styles {
    public static int dialogStyle = R.style.dialog_window;
}
