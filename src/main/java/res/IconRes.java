package res;

import com.zalnolia.screenshot.R;

/**
 * The app icon, also the small icon of the notifications.
 */
public abstract class IconRes {
    public static int icon = R.drawable.app_icon;
}
