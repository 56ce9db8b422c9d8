package floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.accessibility.state.OverlayPermissionHelper;
import app.bitmap.effect.Logger;

/**
 * Makes the floating windows: type 1 is the edge ball with panels (FloatWindowSmallView), type 2
 * the single tap button (FloatWindowView), type 3 a one-pixel window that shows nothing and takes
 * no touches.
 */
public abstract class FloatWindowFactory {

    public static FloatWindowController create(Context context, int type) {
        return new WindowController(context, type);
    }

    /**
     * Adds its view to the WindowManager when enabled and removes it when disabled.
     */
    private static class WindowController implements FloatWindowController {
        private final int type;
        private final WindowManager windowManager;
        private final WindowManager.LayoutParams params;
        private final View view;
        private final FloatContainer container;
        private FloatActionListener listener;
        private boolean enabled;

        WindowController(Context context, int type) {
            this.type = type;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            params = new WindowManager.LayoutParams();
            params.type = OverlayPermissionHelper.getInstance(context).getWindowType();
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // The views place the window by its top-left corner.
            params.gravity = Gravity.LEFT | Gravity.TOP;
            if (1 == type) {
                FloatWindowSmallView smallView = new FloatWindowSmallView(context, this);
                params.width = smallView.viewWidth;
                params.height = smallView.viewHeight;
                // The saved origin, or the right edge a quarter of the way down.
                String[] position = smallView.loadWindowPosition();
                params.x = Integer.parseInt(position[1]);
                params.y = Integer.parseInt(position[2]);
                smallView.setWindowParams(params);
                view = smallView;
                container = smallView;
            } else if (2 == type) {
                FloatWindowView windowView = new FloatWindowView(context, this);
                params.width = FloatWindowView.viewWidth;
                params.height = FloatWindowView.viewHeight;
                // The view moves itself to the right edge on its first orientation check.
                params.x = windowManager.getDefaultDisplay().getWidth();
                params.y = windowManager.getDefaultDisplay().getHeight() / 4;
                windowView.setParams(params);
                view = windowView;
                container = windowView;
            } else {
                params.format = PixelFormat.TRANSPARENT;
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                params.width = 1;
                params.height = 1;
                view = new View(context);
                container = null;
            }
        }

        @Override
        public void setFloatingEnabled(boolean enabled) {
            if (enabled == this.enabled) {
                return;
            }
            try {
                if (enabled) {
                    windowManager.addView(view, params);
                } else {
                    windowManager.removeView(view);
                }
                this.enabled = enabled;
            } catch (RuntimeException e) {
                // Adding fails without the overlay permission; the window stays off.
                Logger.logStackTrace(e);
            }
        }

        @Override
        public boolean isFloatingEnabled() {
            return enabled;
        }

        @Override
        public int getState() {
            return type;
        }

        @Override
        public void setListener(FloatActionListener listener) {
            this.listener = listener;
        }

        @Override
        public FloatActionListener getListener() {
            return listener;
        }

        /**
         * Shows the window; the windows take no data.
         */
        @Override
        public void setData(Object obj) {
            setFloatingEnabled(true);
        }

        @Override
        public void setMainPortionVisibility(int visibility) {
            if (container != null) {
                container.setMainPortionVisibility(visibility);
            }
        }
    }
}
