package app.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.accessibility.state.OverlayPermissionHelper;
import app.bitmap.effect.Logger;

/**
 * A view shown over other apps at the top of the screen, in the window type the overlay
 * permission allows. Touches outside the view go to the windows beneath it.
 */
public class OverlayWindow {

    private final Context context;
    private final WindowManager windowManager;
    private View shownView;

    public OverlayWindow(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Shows view with the given layout width and height, replacing a view shown before.
     */
    public void show(View view, int width, int height) {
        dismiss();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                OverlayPermissionHelper.getInstance(context).getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        try {
            windowManager.addView(view, params);
            shownView = view;
        } catch (RuntimeException e) {
            // Without the overlay permission the window is refused; the capture goes on unseen.
            Logger.logStackTrace(e);
        }
    }

    public void dismiss() {
        if (shownView != null) {
            windowManager.removeView(shownView);
            shownView = null;
        }
    }
}
