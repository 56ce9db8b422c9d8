package res;

import com.zalnolia.screenshot.R;

/**
 * View ids of the home screen and its privacy dialog. The pager is one view, so viewPagerId and
 * viewPagerViewId name the same id.
 */
public abstract class Ids {
    public static int rootLayoutId = R.id.home_root;
    public static int topBarLayoutId = R.id.top_bar;
    public static int screenShotIconId = R.id.screen_shot_icon;
    public static int titleTextId = R.id.title_text;
    public static int screenShotTabId = R.id.screen_shot_tab;
    public static int settingsIconId = R.id.settings_icon;
    public static int pictureBrowsingTabId = R.id.picture_browsing_tab;
    public static int viewPagerId = R.id.home_view_pager;
    public static int viewPagerViewId = R.id.home_view_pager;
    public static int screenShotTabBgId = R.id.screen_shot_tab_bg;
    public static int screenShotTabIconId = R.id.screen_shot_tab_icon;
    public static int screenShotTabTextId = R.id.screen_shot_tab_text;
    public static int browsingTabBgId = R.id.browsing_tab_bg;
    public static int browsingTabIconId = R.id.browsing_tab_icon;
    public static int browsingTabTextId = R.id.browsing_tab_text;
    public static int privacyTextId = R.id.privacy_text;
}
