package res;

import com.zalnolia.screenshot.R;

/**
 * Colour resource ids (not colour values); tabTextColor is a colour state list.
 */
public abstract class ColorRes {
    public static int primary = R.color.primary;
    public static int statusBarTint = R.color.primary;
    public static int normalBackground = R.color.normal_background;
    public static int immersiveBackground = R.color.immersive_background;
    public static int window_content_background2 = R.color.window_content_background2;
    public static int tabTextColor = R.color.tab_text_color;
}
