package androidx.core.view;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Stands in for androidx.core.view.WindowInsetsControllerCompat: the window's insets controller
 * on API 30+, system UI visibility flags of the decor view below. Obfuscated names the code
 * calls: c = setAppearanceLightNavigationBars, d = setAppearanceLightStatusBars.
 */
public class WindowInsetsControllerCompat {
    final Window window;

    public WindowInsetsControllerCompat(Window window, View view) {
        this.window = window;
    }

    /**
     * 0 = bars shown by touch, 1 = by swipe, 2 = transient bars by swipe.
     */
    public void setSystemBarsBehavior(int behavior) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.setSystemBarsBehavior(behavior);
            }
            return;
        }
        if (behavior == 1) {
            setFlag(View.SYSTEM_UI_FLAG_IMMERSIVE, true);
            setFlag(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, false);
        } else if (behavior == 2) {
            setFlag(View.SYSTEM_UI_FLAG_IMMERSIVE, false);
            setFlag(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, true);
        } else {
            setFlag(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, false);
        }
    }

    /**
     * setAppearanceLightNavigationBars: dark navigation bar icons when true.
     */
    public void c(boolean light) {
        if (Build.VERSION.SDK_INT >= 30) {
            setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
        } else if (Build.VERSION.SDK_INT >= 26) {
            setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
        }
    }

    /**
     * setAppearanceLightStatusBars: dark status bar icons when true.
     */
    public void d(boolean light) {
        if (Build.VERSION.SDK_INT >= 30) {
            setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
        } else if (Build.VERSION.SDK_INT >= 23) {
            setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
        }
    }

    private void setAppearance(int appearance, boolean on) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            controller.setSystemBarsAppearance(on ? appearance : 0, appearance);
        }
    }

    void setFlag(int flags, boolean on) {
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(on ? visibility | flags : visibility & ~flags);
    }
}
