package res;

import com.zalnolia.screenshot.R;

/**
 * String ids of the home screen's permission dialogs and of the long-screenshot overlay.
 * The format strings take one %s (permission text) or one %d (page).
 */
public abstract class Strings {
    public static int permissionDialogTitle = R.string.permission_dialog_title;
    public static int permissionNecessaryFormat = R.string.permission_necessary_format;
    public static int permissionRecommendFormat = R.string.permission_recommend_format;
    public static int permissionFunctionFormat = R.string.permission_function_format;
    public static int grantButton = R.string.grant_button;

    public static int no_accessibility_auth = R.string.no_accessibility_auth;
    public static int save_image_failed = R.string.save_image_failed;
    public static int no_root_permission = R.string.no_root_permission;
    public static int capture_aborted = R.string.capture_aborted;
    public static int scroll_failed = R.string.scroll_failed;
    public static int already_finished = R.string.already_finished;
    public static int progress_format = R.string.progress_format;
    public static int capture_canceled = R.string.capture_canceled;
    public static int saved_to_format = R.string.saved_to_format;
}
