package app.display.util;

import android.content.res.Resources;

/**
 * The app's settings, kept in MMKV. Screen size and bar heights are stored by HomeActivity; until
 * then the screen size is the display's.
 */
public abstract class AppPrefs {

    public static int getScreenWidth() {
        return MmkvStore.getInt("sk_screen_width", Resources.getSystem().getDisplayMetrics().widthPixels);
    }

    public static void setScreenWidth(int width) {
        MmkvStore.putInt("sk_screen_width", width);
    }

    public static int getScreenHeight() {
        return MmkvStore.getInt("sk_screen_height", Resources.getSystem().getDisplayMetrics().heightPixels);
    }

    public static void setScreenHeight(int height) {
        MmkvStore.putInt("sk_screen_height", height);
    }

    /**
     * Status bar height in pixels.
     */
    public static int getNotificationBarHeight() {
        return MmkvStore.getInt("sk_notification_bar_height", 0);
    }

    public static void setNotificationBarHeight(int height) {
        MmkvStore.putInt("sk_notification_bar_height", height);
    }

    /**
     * Navigation bar height in pixels, 0 on a device without one.
     */
    public static int getNavigationBarHeight() {
        return MmkvStore.getInt("sk_navigation_bar_height", 0);
    }

    public static void setNavigationBarHeight(int height) {
        MmkvStore.putInt("sk_navigation_bar_height", height);
    }

    public static boolean isUserAgreePrivacy() {
        return MmkvStore.getBoolean("sk_agree_privacy", false);
    }

    public static void setUserAgreePrivacy(boolean agree) {
        MmkvStore.putBoolean("sk_agree_privacy", agree);
    }

    /**
     * Capture delay in milliseconds: 2500, 3500 or 4500.
     */
    public static int getDelay() {
        return MmkvStore.getInt("sk_delay", 2500);
    }

    public static void setDelay(int delay) {
        MmkvStore.putInt("sk_delay", delay);
    }

    public static boolean isSoundEnabled() {
        return MmkvStore.getBoolean("sk_sound", true);
    }

    public static void setSoundEnabled(boolean enabled) {
        MmkvStore.putBoolean("sk_sound", enabled);
    }

    /**
     * Picture format of new screenshots, "PNG" or "JPG".
     */
    public static String getImageFormat() {
        return MmkvStore.getString("sk_format", "PNG");
    }

    public static void setImageFormat(String format) {
        MmkvStore.putString("sk_format", format);
    }

    /**
     * Folder new screenshots are saved in; by default the DCIM screenshot folder the gallery shows.
     */
    public static String getScreenshotSavePath() {
        return MmkvStore.getString("sk_save_path", AppStrings.ScreenshotPaths.dcimScreenshotDir);
    }

    public static void setScreenshotSavePath(String path) {
        MmkvStore.putString("sk_save_path", path);
    }

    /**
     * Whether new screenshots are also entered in the system album.
     */
    public static boolean isSaveToAlbum() {
        return MmkvStore.getBoolean("sk_save_album", true);
    }

    public static void setSaveToAlbum(boolean save) {
        MmkvStore.putBoolean("sk_save_album", save);
    }

    /**
     * Whether screenshots keep the status bar; when false it is cropped off.
     */
    public static boolean isKeepStatusBar() {
        return MmkvStore.getBoolean("sk_sb", false);
    }

    /**
     * Time in milliseconds the screenshot-prepare prompt was last shown.
     */
    public static long getPreparePromptTime() {
        return MmkvStore.getLong("sk_ssps", 0L);
    }

    public static void setPreparePromptTime(long time) {
        MmkvStore.putLong("sk_ssps", time);
    }

    /**
     * Shake strength (change of acceleration per ms, times 10000) that takes a screenshot.
     */
    public static int getShakeThreshold() {
        return MmkvStore.getInt("sk_ss_threshold", 3000);
    }

    /**
     * Whether the older floating windows (WindowService, LightningService) are held back.
     */
    public static boolean isWindowSuspended() {
        return MmkvStore.getBoolean("sk_window_suspended", false);
    }

    /**
     * Whether ScreenService ignores capture requests.
     */
    public static boolean isCaptureDisabled() {
        return MmkvStore.getBoolean("sk_capture_disabled", false);
    }

    /**
     * Whether ObserverService acts on new files in the screenshot folder, and whether it is paused.
     */
    public static boolean isObserveEnabled() {
        return MmkvStore.getBoolean("sk_observe", true);
    }

    public static boolean isObservePaused() {
        return MmkvStore.getBoolean("sk_observe_paused", false);
    }

    /**
     * Set when a region capture was asked for; the next new screenshot then opens the region
     * screen.
     */
    public static boolean isRegionCapture() {
        return MmkvStore.getBoolean("sk_region_capture", false);
    }

    public static void setRegionCapture(boolean region) {
        MmkvStore.putBoolean("sk_region_capture", region);
    }
}
