package androidx.core.view;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * Stands in for androidx.core.view.WindowInsetsControllerCompat (obfuscated j2_2), as
 * u0_2.a returns it: a = hide, d = setAppearanceLightStatusBars, e = setSystemBarsBehavior.
 */
public class j2_2 extends WindowInsetsControllerCompat {

    public j2_2(Window window, View view) {
        super(window, view);
    }

    /**
     * hide: hides the insets of the given i1_2.m_2 types.
     */
    public void a(int types) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller == null) {
                return;
            }
            int platformTypes = 0;
            if ((types & i1_2.m_2.STATUS_BARS) != 0) {
                platformTypes |= WindowInsets.Type.statusBars();
            }
            if ((types & i1_2.m_2.NAVIGATION_BARS) != 0) {
                platformTypes |= WindowInsets.Type.navigationBars();
            }
            if ((types & i1_2.m_2.CAPTION_BAR) != 0) {
                platformTypes |= WindowInsets.Type.captionBar();
            }
            controller.hide(platformTypes);
            return;
        }
        if ((types & i1_2.m_2.STATUS_BARS) != 0) {
            setFlag(View.SYSTEM_UI_FLAG_FULLSCREEN, true);
        }
        if ((types & i1_2.m_2.NAVIGATION_BARS) != 0) {
            setFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, true);
        }
    }

    /**
     * setSystemBarsBehavior, obfuscated form.
     */
    public void e(int behavior) {
        setSystemBarsBehavior(behavior);
    }
}
