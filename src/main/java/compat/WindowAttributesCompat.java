package compat;

import android.os.Build;
import android.view.WindowManager;

/**
 * Window attributes that newer platforms add.
 */
public abstract class WindowAttributesCompat {

    /**
     * Sets how the window is laid out around a display cutout (1 = short edges, 2 = never);
     * nothing happens below Android 9.
     */
    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = mode;
        }
    }
}
