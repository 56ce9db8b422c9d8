package app.device;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.melsabex.assistant.scrollscreenshot.core.SSAccessibilityService;
import com.zalnolia.screenshot.application.MyApplication;

import app.bitmap.effect.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device facts and system screens: bar heights, screen state, the app market, the accessibility
 * switch and the like.
 */
public abstract class DeviceHelper {

    static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Status bar height in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * Height the navigation bar has when shown, in pixels.
     */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * Whether the device shows an on-screen navigation bar rather than hardware keys.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Whether MIUI's per-app permission editor can be opened on this device.
     */
    public static boolean isMiuiPermissionEditorAvailable(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Opens this app's page in the app market; nothing happens when no market is installed.
     */
    public static void gotoMarket(Context context) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * Starts a system screen, in a new task when context is no activity; a missing screen is only
     * logged.
     */
    static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    /**
     * Whether no app can pick a picture from the gallery.
     */
    public static boolean isPhotoPickerBlocked(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent.resolveActivity(context.getPackageManager()) == null;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * Whether the system keeps its screenshots in DCIM/Screenshots rather than
     * Pictures/Screenshots: that folder exists.
     */
    public static boolean isDcimScreenshotDevice(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots").isDirectory();
    }

    /**
     * Local time for file names, e.g. "20240131-235959-123".
     */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
    }

    /**
     * Whether the user has switched on the app's accessibility service (SSAccessibilityService).
     */
    public static boolean isSwitchOn() {
        Context context = MyApplication.getInstance();
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName service = new ComponentName(context, SSAccessibilityService.class);
        for (String name : enabled.split(":")) {
            ComponentName component = ComponentName.unflattenFromString(name);
            if (service.equals(component)) {
                return true;
            }
        }
        return false;
    }
}
