package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.device.DeviceHelper;

/**
 * The screen's real size in pixels (bars included, as a screenshot has it), density and status
 * bar height, read when get is called.
 */
public class DisplayInfo {

    public final int width;
    public final int height;
    public final float density;
    public final int statusBarHeight;

    private DisplayInfo(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
        statusBarHeight = DeviceHelper.getStatusBarHeight(context);
    }

    public static DisplayInfo get(Context context) {
        return new DisplayInfo(context);
    }

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
