package theme;

import com.zalnolia.screenshot.R;

/**
 * Full-screen ad dialog themes, with and without the status bar.
 */
public abstract class DialogThemes {
    public static int withStatusBar = R.style.ad_dialog;
    public static int withoutStatusBar = R.style.ad_dialog_fullscreen;
}
