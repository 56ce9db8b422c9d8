package res;

import com.zalnolia.screenshot.R;

/**
 * String ids of the notification and the updater.
 */
public abstract class StringRes {
    public static int appName = R.string.app_name;
    public static int updateTitle = R.string.update_title;
    public static int defaultUpdateContent = R.string.default_update_content;
    public static int defaultForceUpdateContent = R.string.default_force_update_content;
}
