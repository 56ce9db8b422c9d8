/*
 * Dialog that covers the whole screen for showing an ad. The constructor chooses a theme with or
 * without a status bar, then configures the window. Configuration sizes the window to the display,
 * lets it extend into a display cutout on API 28 and later, and lays content out behind a
 * transparent status bar through setImmersive. It turns on hardware acceleration. The window's
 * focus state is recorded in windowFocused, and the back key is swallowed.
 */
package org.ixrotor.dike.kit.ads.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import compat.WindowAttributesCompat;
import theme.DialogThemes;

public class FullScreenAdDialog extends Dialog {
    boolean windowFocused = false;

    public FullScreenAdDialog(Activity context, boolean statusBar) {
        super(context, statusBar ? DialogThemes.withStatusBar : DialogThemes.withoutStatusBar);
        configureWindow(context);
    }

    /**
     * 做一些配置
     */
    private void configureWindow(Activity context) {
        Window window = getWindow();

        // getRealMetrics reports the full physical display, including areas that system bars
        // cover.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = width;
        layoutParams.height = height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowAttributesCompat.setCutoutMode(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        window.setAttributes(layoutParams);

        // This call runs after the pixel sizes above, so the window ends up with MATCH_PARENT for
        // both width and height.
        window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        setImmersive(window, false);

        window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );
    }

    public void setImmersive(Window window, boolean statusBarEnable) {
        if (window == null) return;
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        // Both bits are cleared first, so only one of them is set afterwards, whatever the earlier
        // state was. For example, with statusBarEnable false the result keeps any other bits and
        // adds LAYOUT_STABLE and LAYOUT_FULLSCREEN.
        uiOptions &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        uiOptions |= (statusBarEnable ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(uiOptions);
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // translucent-status flag is off. A colour of 0 is fully transparent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
    }

    @Override
    public void onBackPressed() {
        // 全屏是不允许退格键也退出的
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }
}
