package theme;

import com.zalnolia.screenshot.R;

/**
 * Text appearance of the frame editor's tabs.
 */
public abstract class ThemeRes {
    public static int textAppearance = R.style.tab_text;
}
