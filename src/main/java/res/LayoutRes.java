/*
 * Static, non-final int fields, each holding one R.layout id. Reading a field gives the id to
 * inflate or pass to setContentView.
 */
package res;

import com.zalnolia.screenshot.R;

/**
 * Layout ids of the screens, dialogs, list rows, toasts, notifications and floating windows.
 * Both toast styles use the one toast layout.
 */
public abstract class LayoutRes {
    public static int fragmentScreenShot = R.layout.fragment_screen_shot;
    /**
     * pagerItem and pagerItemLayout are different layouts: a tutorial page and a shell page.
     */
    public static int pagerItem = R.layout.tutorial_page;
    public static int fragmentPictureBrowsing = R.layout.fragment_picture_browsing;
    /**
     * Two list row layouts, one for images and one for time rows.
     */
    public static int imageHolder = R.layout.holder_image;
    public static int timeHolder = R.layout.holder_time;
    public static int regionLayout = R.layout.activity_screen_region;
    public static int activitySingleImageDisplay = R.layout.activity_single_image_display;
    /**
     * Bars of the single-image viewer, animated by the top and bottom bar styles in AppConfig.
     */
    public static int imageTopBar = R.layout.image_top_bar;
    public static int imageBottomBar = R.layout.image_bottom_bar;
    /**
     * Editor screens: general processing, mosaic and font.
     */
    public static int activity_picture_processing = R.layout.activity_picture_processing;
    public static int activity_picture_mosaic = R.layout.activity_picture_mosaic;
    public static int activity_picture_font = R.layout.activity_picture_font;
    public static int shellLayout = R.layout.activity_picture_shell;
    public static int pagerItemLayout = R.layout.shell_page;
    /**
     * customToast and styledToast hold the same id, so changing one field does not change the
     * other.
     */
    public static int customToast = R.layout.custom_toast;
    public static int styledToast = R.layout.custom_toast;
    /**
     * One layout per dialog kind.
     */
    public static int dialog_action = R.layout.dialog_action;
    public static int dialog_choice = R.layout.dialog_choice;
    public static int dialog_confirm = R.layout.dialog_confirm;
    public static int dialog_list = R.layout.dialog_list;
    public static int dialog_message = R.layout.dialog_message;
    public static int dialog_option = R.layout.dialog_option;
    public static int dialog_red_packet = R.layout.dialog_red_packet;
    public static int screenshotPrepareDialog = R.layout.dialog_screenshot_prepare;
    public static int setAccessibilityDialog = R.layout.dialog_set_accessibility;
    /**
     * Two sizes of notification content.
     */
    public static int notificationNarrow = R.layout.notification_narrow;
    public static int notificationWide = R.layout.notification_wide;
    /**
     * Floating window layouts; float_window_small_ideahub is a second layout for the small window.
     */
    public static int float_window = R.layout.float_window;
    public static int float_window_small = R.layout.float_window_small;
    public static int float_window_small_ideahub = R.layout.float_window_small_ideahub;
    public static int splash_place_holder = R.layout.splash_place_holder;
}
