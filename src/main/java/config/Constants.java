package config;

import com.zalnolia.screenshot.R;

/**
 * App constants.
 */
public abstract class Constants {

    /**
     * Home screen titles as string ids: tipContent on the screenshot page, tipTitle on the
     * browsing page.
     */
    public abstract static class TipStrings {
        public static int tipContent = R.string.tip_content;
        public static int tipTitle = R.string.tip_title;
    }
}
