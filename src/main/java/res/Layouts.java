package res;

import com.zalnolia.screenshot.R;

/**
 * Home screen layouts and the long-screenshot progress popup.
 */
public abstract class Layouts {
    public static int homeLayout = R.layout.activity_home;
    public static int privacyDialogLayout = R.layout.dialog_privacy;
    public static int progress_overlay = R.layout.progress_overlay;
}
