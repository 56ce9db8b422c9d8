package androidx.core.view;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * Stands in for androidx.core.view.WindowInsetsControllerCompat: the window's insets controller
 * on API 30+, system UI visibility flags of the decor view below.
 */
public class WindowInsetsControllerCompat {
    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = 2;

    final Window window;

    public WindowInsetsControllerCompat(Window window, View view) {
        this.window = window;
    }

    /**
     * Hides the insets of the given WindowInsetsCompat.Type types.
     */
    public void hide(int types) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller == null) {
                return;
            }
            int platformTypes = 0;
            if ((types & WindowInsetsCompat.Type.STATUS_BARS) != 0) {
                platformTypes |= WindowInsets.Type.statusBars();
            }
            if ((types & WindowInsetsCompat.Type.NAVIGATION_BARS) != 0) {
                platformTypes |= WindowInsets.Type.navigationBars();
            }
            if ((types & WindowInsetsCompat.Type.CAPTION_BAR) != 0) {
                platformTypes |= WindowInsets.Type.captionBar();
            }
            controller.hide(platformTypes);
            return;
        }
        if ((types & WindowInsetsCompat.Type.STATUS_BARS) != 0) {
            setFlag(View.SYSTEM_UI_FLAG_FULLSCREEN, true);
        }
        if ((types & WindowInsetsCompat.Type.NAVIGATION_BARS) != 0) {
            setFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, true);
        }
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
     * Dark navigation bar icons when true.
     */
    public void setAppearanceLightNavigationBars(boolean light) {
        if (Build.VERSION.SDK_INT >= 30) {
            setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
        } else if (Build.VERSION.SDK_INT >= 26) {
            // Only the system UI flag is toggled in this stub; androidx
            // WindowInsetsControllerCompat, when making the bars light on these versions, also
            // clears FLAG_TRANSLUCENT_NAVIGATION and adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on the
            // window.
            setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
        }
    }

    /**
     * Dark status bar icons when true.
     */
    public void setAppearanceLightStatusBars(boolean light) {
        if (Build.VERSION.SDK_INT >= 30) {
            setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
        } else if (Build.VERSION.SDK_INT >= 23) {
            // Likewise only the flag changes here, while androidx, when making the bars light,
            // also clears FLAG_TRANSLUCENT_STATUS and adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on
            // the window.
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
