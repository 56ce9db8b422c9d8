package app.device;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the translucent system bars of an activity with coloured views laid behind them, and
 * tells the padding the content needs to stay clear of them. Set the translucent window flags
 * before creating it.
 */
public class ImmersiveBarHelper {

    private final Activity activity;
    private final boolean statusBarTranslucent;
    private final boolean navigationBarTranslucent;
    private final ImmersiveBarInsets insets;
    private View statusBarTintView;
    private View navigationBarTintView;

    public ImmersiveBarHelper(Activity activity) {
        this.activity = activity;
        int flags = activity.getWindow().getAttributes().flags;
        statusBarTranslucent = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        navigationBarTranslucent = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0
                && DeviceHelper.hasNavigationBar(activity);
        insets = new ImmersiveBarInsets();
    }

    private View addTintView(int width, int height, int gravity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View view = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = gravity;
        view.setLayoutParams(params);
        decor.addView(view);
        return view;
    }

    /**
     * Shows or hides the tint behind the status bar; it has no effect unless the status bar is
     * translucent.
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (!statusBarTranslucent) {
            return;
        }
        if (statusBarTintView == null) {
            statusBarTintView = addTintView(ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceHelper.getStatusBarHeight(activity), Gravity.TOP);
        }
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the tint behind the navigation bar; it has no effect unless the navigation
     * bar is translucent.
     */
    public void setNavigationBarTintEnabled(boolean enabled) {
        if (!navigationBarTranslucent) {
            return;
        }
        if (navigationBarTintView == null) {
            if (insets.isNavigationAtBottom()) {
                navigationBarTintView = addTintView(ViewGroup.LayoutParams.MATCH_PARENT,
                        DeviceHelper.getNavigationBarHeight(activity), Gravity.BOTTOM);
            } else {
                navigationBarTintView = addTintView(insets.getNavigationBarWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
            }
        }
        navigationBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Colours both tints.
     *
     * @param colorRes a colour resource id
     */
    public void setTintColor(int colorRes) {
        int color = activity.getResources().getColor(colorRes);
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundColor(color);
        }
        if (navigationBarTintView != null) {
            navigationBarTintView.setBackgroundColor(color);
        }
    }

    public ImmersiveBarInsets getInsets() {
        return insets;
    }

    /**
     * Pixels the translucent bars cover at each edge of the window.
     */
    public class ImmersiveBarInsets {

        private boolean isNavigationAtBottom() {
            Configuration configuration = activity.getResources().getConfiguration();
            return configuration.smallestScreenWidthDp >= 600
                    || configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        private int getNavigationBarWidth() {
            return DeviceHelper.getSystemDimension(activity, "navigation_bar_width");
        }

        /**
         * @param withActionBar whether the action bar height is added
         */
        public int getTopInset(boolean withActionBar) {
            int top = statusBarTranslucent ? DeviceHelper.getStatusBarHeight(activity) : 0;
            if (withActionBar) {
                TypedValue value = new TypedValue();
                if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                    top += TypedValue.complexToDimensionPixelSize(value.data,
                            activity.getResources().getDisplayMetrics());
                }
            }
            return top;
        }

        public int getRightInset() {
            return navigationBarTranslucent && !isNavigationAtBottom() ? getNavigationBarWidth() : 0;
        }

        public int getBottomInset() {
            return navigationBarTranslucent && isNavigationAtBottom()
                    ? DeviceHelper.getNavigationBarHeight(activity) : 0;
        }
    }
}
