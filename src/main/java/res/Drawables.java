/*
 * Resource ids for the two home tabs, screenshot and browsing, each with a normal and a selected
 * icon, plus tab backgrounds in both states.
 */
package res;

import com.zalnolia.screenshot.R;

/**
 * Home screen tab icons and tab backgrounds, normal and selected.
 */
public abstract class Drawables {
    public static int screenShotIconNormal = R.drawable.tab_shot_normal;
    public static int screenShotIconSelected = R.drawable.tab_shot_selected;
    public static int browsingIconNormal = R.drawable.tab_browse_normal;
    public static int browsingIconSelected = R.drawable.tab_browse_selected;
    public static int tabBgNormal = R.drawable.tab_bg_normal;
    public static int tabBgSelected = R.drawable.tab_bg_selected;
}
