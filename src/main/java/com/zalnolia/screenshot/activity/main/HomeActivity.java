/*
 * Runs the app's home screen: a two-page pager with the capture page at index 0 and the browsing
 * page at index 1, plus the startup sequence around it. Startup begins in initContentView: without
 * stored privacy consent a dialog is shown and its agree button continues; with consent it
 * requests the ads config and sync, then runs requestPermissions, which calls loadAds either
 * directly or from the permission callback. loadAds calls initOnce, which builds the views and
 * pager once per instance, then starts the core service and drives the placeholder splash ad that
 * exists only on a first enter. Which page and tab styling show depends on SettingsStore flags
 * (addAfter, longState) and on the index extra of incoming intents, while handleTask forwards
 * tasks to the two fragments by scope and index.
 */
package com.zalnolia.screenshot.activity.main;

import app.alert.DialogHost;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.Ads;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.fragment.PictureBrowsingFragment;
import com.zalnolia.screenshot.fragment.ScreenShotFragment;
import com.zalnolia.screenshot.service.CoreService;
import com.zalnolia.screenshot.view.screencustonview.HomeViewpager;
import com.zalnolia.screenshot.view.screencustonview.OptionDialog;
import com.zalnolia.screenshot.view.screencustonview.OptionDialog.OptionListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.dispatch.Action;
import app.ads.AdsManager;
import app.display.util.AppPrefs;
import config.Constants.TipStrings;
import app.display.util.MmkvStore;
import app.display.util.RemoteConfig;
import app.device.DeviceHelper;
import app.bitmap.effect.Logger;
import app.activity.ActivityStack;
import org.ixrotor.android.lib.permission.PermissionCallback.SimplePermissionCallback;
import org.ixrotor.android.lib.permission.PermissionItem;
import org.ixrotor.android.lib.permission.PermissionManager;
import org.ixrotor.dike.kit.ads.common.BaseAds;
import org.ixrotor.dike.kit.ads.common.SplashAds.SplashAdsObserver;
import request.RequestRegistry;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;
import res.Styles;
import share.AppConfig;
import share.ConfigRegistry;
import analytics.AppUpdater;
import app.bitmap.effect.FilePathUtil;

/**
 * 应用首页
 */
public class HomeActivity extends MyBaseActivity implements OptionListener {

    /**
     * Request keys passed to the dialog helpers; onButtonClick compares the key it receives
     * against these to tell which dialog's button was pressed.
     */
    private static final String DIALOG_PRIVACY = "privacy";
    private static final String DIALOG_SET_PERMISSION_APP_NECESSARY = "set_permission_app_necessary";
    private static final String DIALOG_SET_PERMISSION_FUNCTION = "set_permission_function";
    private static final String DIALOG_SET_PERMISSION_APP_RECOMMEND = "set_permission_app_recommend";
    /**
     * Holds the capture fragment at page 0 and the browsing fragment at page 1, in the order they
     * are added to fragmentList in initViews.
     */
    public HomeViewpager homeViewPager;
    /**
     * Static, so it outlives a destroyed instance within the process; onDestroy writes it and
     * onCreate compares the current time against it to set firstEnter.
     */
    private static long lastExitTime;
    private LinearLayout topBarLayout;
    private ScreenShotFragment screenShotFragment;
    private PictureBrowsingFragment pictureBrowsingFragment;
    private ImageView screenShotIcon, settingsIcon;
    private ImageView screenShotTabIcon, browsingTabIcon;
    private RelativeLayout screenShotTab;
    private RelativeLayout pictureBrowsingTab;
    private TextView screenShotTabText, browsingTabText;
    private LinearLayout screenShotTabBg, browsingTabBg;
    /**
     * Raw list read by the pager adapter; its order is the page order that the rest of the class
     * hard-codes as 0 and 1.
     */
    private List fragmentList;
    private TextView titleText;
    /**
     * Captured in initViews and later handed to handleIntentIndex so the launch intent's index
     * extra picks the first page.
     */
    private Intent launchIntent;
    private ViewPager viewPagerView;
    private LayoutInflater layoutInflater;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Created only when firstEnter is true; stays null otherwise, and loadAds and startCoreService
     * branch on that.
     */
    private BaseAds splashAds;
    /**
     * Static and recomputed in each onCreate before super.onCreate, so it is already set when the
     * splash logic and loadAds read it.
     */
    private static boolean firstEnter;
    public int statusBarHeight;
    /**
     * Stays 0 when the device reports no navigation bar, and that 0 is what gets stored in
     * AppPrefs.
     */
    private int navigationBarHeight;
    private DialogHost privacyDialog;
    /**
     * Guards initOnce so views, pager and share config are built only once per instance; onDestroy
     * clears it and onNewIntent checks it to choose between a full permission pass and a page
     * switch.
     */
    private boolean initialized;
    private RelativeLayout rootLayout;

    /**
     * 重新设置APP状态
     */
    private void resetAppState() {
        // Runs only from initOnce, before any view exists, so each new home instance starts with
        // the temp file and text file cleared and the compiled, add-after and after-select flags
        // off.
        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteTempFile();
        ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
        SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(false);
        SettingsStore.getInstance(MyApplication.getInstance()).setAddAfter(false);
        SettingsStore.getInstance(MyApplication.getInstance()).setAfterSelect(false);
    }

    /**
     * Called from startCoreService when no splash is involved, or from the splash observer on
     * dismiss or error, so with a splash the update check waits until the ad is gone.
     */
    private void checkForUpdate(){
        AppUpdater.getInstance().checkUpdate(false, null);
    }

    /**
     * Maps a permission request code to a short description that onRequestPermissionsResult
     * inserts into its format strings. Codes 1 and 2 share the storage text; other codes not
     * listed leave the description empty.
     */
    private String getPermissionDesc(int requestCode) {
        String perdesc = "";
        switch (requestCode) {
            case 1:
            case 2:
                perdesc = "访问并使用本地存储";
                break;
            case 3:
                perdesc = "查看手机状态";
                break;
            case 6:
                perdesc = "获取当前手机粗略位置";
                break;
        }
        return perdesc;
    }

    /**
     * Must run after initViews, because it reads fragmentList, homeViewPager, launchIntent and the
     * tab views created there.
     */
    private void setupViewPager() {
        // The adapter reports fragmentList's size from getCount() and returns the entry at the
        // given position from getItem(). The list order therefore fixes the page indices.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return (Fragment) fragmentList.get(position);
            }
        };
        homeViewPager.setAdapter(pagerAdapter);

        // The page change listener is registered only further down, so this call can't rely on
        // onPageSelected and styles the tabs itself.
        handleIntentIndex(launchIntent);

        // When isAddAfter is set, the pager opens on the browsing page regardless of the intent.
        if (SettingsStore.getInstance(MyApplication.getInstance()).isAddAfter()) {
            homeViewPager.setCurrentItem(1);
            screenShotTab.setVisibility(View.GONE);
            pictureBrowsingTab.setVisibility(View.VISIBLE);
            if (!SettingsStore.getInstance(MyApplication.getInstance()).isAfterSelect()) {
                SettingsStore.getInstance(MyApplication.getInstance()).setAddAfter(false);
            }
        }

        // Keeps the tab icons, backgrounds, title and tab visibility in step with the page; it
        // fires for both swipes and setCurrentItem calls made after registration.
        homeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // While isLongState is true, page changes leave the tab styling untouched. homeClick and
                // onKeyDown use the same flag.
                if (!SettingsStore.getInstance(MyApplication.getInstance()).isLongState()) {
                    if (position == 1) {
                        // The scope "BrowsingRefreshAction" with index 1 matches the branch in
                        // handleTask that forwards to pictureBrowsingFragment.
                        doAction("BrowsingRefreshAction", 17, 1, 1);
                        screenShotTabIcon.setBackgroundResource(Drawables.screenShotIconNormal);
                        browsingTabIcon.setBackgroundResource(Drawables.browsingIconSelected);
                        screenShotTabBg.setBackgroundResource(Drawables.tabBgNormal);
                        browsingTabBg.setBackgroundResource(Drawables.tabBgSelected);
                        titleText.setText(TipStrings.tipTitle);
                        // ARGB colors: 0xFF909090 is the grey of the unselected tab text and
                        // 0xFFFAFAFA the near-white of the selected one.
                        screenShotTabText.setTextColor(0xFF909090);
                        browsingTabText.setTextColor(0xFFFAFAFA);
                        screenShotTab.setVisibility(View.GONE);
                        pictureBrowsingTab.setVisibility(View.VISIBLE);

                    } else if (position == 0) {
                        screenShotTabIcon.setBackgroundResource(Drawables.screenShotIconSelected);
                        browsingTabIcon.setBackgroundResource(Drawables.browsingIconNormal);
                        browsingTabBg.setBackgroundResource(Drawables.tabBgNormal);
                        screenShotTabBg.setBackgroundResource(Drawables.tabBgSelected);
                        titleText.setText(TipStrings.tipContent);

                        screenShotTabText.setTextColor(0xFFFAFAFA);
                        browsingTabText.setTextColor(0xFF909090);
                        pictureBrowsingTab.setVisibility(View.GONE);
                        screenShotTab.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Starts the refresh service through a static helper using the application context, then
     * decides whether the update check runs now or is left to the splash observer.
     */
    private void startCoreService() {
        CoreService.startRefreshService(getApplicationContext());
        // Example: on a first enter with a splash created, this is skipped and onADDismissed or
        // onAdError calls checkForUpdate instead; on a later re-entry splashAds is null and the
        // check runs here.
        if (splashAds == null || !firstEnter) {
            checkForUpdate();
        }
    }

    private void initViews() {
        //获取屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        // The screen size, status bar height and navigation bar height are measured once here and
        // written to AppPrefs for use by other screens.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        statusBarHeight = DeviceHelper.getStatusBarHeight(this);
        if (DeviceHelper.hasNavigationBar(this)) {
            navigationBarHeight = DeviceHelper.getNavigationBarHeight(this);
        }
        AppPrefs.setScreenWidth(screenWidth);
        AppPrefs.setScreenHeight(screenHeight);
        AppPrefs.setNotificationBarHeight(statusBarHeight);
        AppPrefs.setNavigationBarHeight(navigationBarHeight);

        // Each view field is passed with its id to resolveView and the result stored back in the
        // same field.
        topBarLayout = resolveView(topBarLayout, Ids.topBarLayoutId);
        homeViewPager = resolveView(homeViewPager, Ids.viewPagerId);
        screenShotFragment = new ScreenShotFragment();
        pictureBrowsingFragment = new PictureBrowsingFragment();

        // The order of these two adds fixes page 0 as the capture page and page 1 as the browsing
        // page.
        fragmentList = new ArrayList();
        fragmentList.add(screenShotFragment);
        fragmentList.add(pictureBrowsingFragment);

        screenShotIcon = resolveView(screenShotIcon, Ids.screenShotIconId);
        settingsIcon = resolveView(settingsIcon, Ids.settingsIconId);
        screenShotTab = resolveView(screenShotTab, Ids.screenShotTabId);
        pictureBrowsingTab = resolveView(pictureBrowsingTab, Ids.pictureBrowsingTabId);

        screenShotTabIcon = resolveView(screenShotTabIcon, Ids.screenShotTabIconId);
        browsingTabIcon = resolveView(browsingTabIcon, Ids.browsingTabIconId);
        screenShotTabText = resolveView(screenShotTabText, Ids.screenShotTabTextId);
        browsingTabText = resolveView(browsingTabText, Ids.browsingTabTextId);
        screenShotTabBg = resolveView(screenShotTabBg, Ids.screenShotTabBgId);
        browsingTabBg = resolveView(browsingTabBg, Ids.browsingTabBgId);

        titleText = resolveView(titleText, Ids.titleTextId);
        viewPagerView = resolveView(viewPagerView, Ids.viewPagerViewId);
        layoutInflater = LayoutInflater.from(this);

        launchIntent = getIntent();

        // Example: with the value "24,72", the first launch only records the current time because
        // the stored time is 0. While isFirstRun holds, the dialog appears on the first launch
        // more than 24 hours after that time, then isFirstRun is cleared and the time reset. After
        // that it reappears whenever more than 72 hours have passed since the last showing.
        String timingValue = RemoteConfig.getTimingSettings();
        if (!TextUtils.isEmpty(timingValue)) {
            int comma = timingValue.indexOf(",");
            // The remote value is read as "X,Y", two whole numbers of hours. X is used while
            // isFirstRun is true, and Y otherwise.
            int optX = Integer.parseInt(timingValue.substring(0, comma));
            int optY = Integer.parseInt(timingValue.substring(comma + 1, timingValue.length()));
            long currentTimeMillis = System.currentTimeMillis();
            // A stored time of 0 means no time has been recorded yet, so this launch only records
            // one and shows no dialog.
            if (SettingsStore.getInstance(MyApplication.getInstance()).getTimingValue() == 0) {
                SettingsStore.getInstance(MyApplication.getInstance()).setTimingValue(currentTimeMillis);
            } else {
                if (SettingsStore.getInstance(MyApplication.getInstance()).isFirstRun()) {
                    if (currentTimeMillis > SettingsStore.getInstance(MyApplication.getInstance()).getTimingValue() + optX * 60 * 60 * 1000) {
                        // The dialog reports back through onPrimary and onLater, since this
                        // activity is set as its listener.
                        OptionDialog dialog = new OptionDialog(this, Styles.dialogStyle);
                        dialog.setListener(this);
                        dialog.show();
                        SettingsStore.getInstance(MyApplication.getInstance()).setFirstRun(false);
                        SettingsStore.getInstance(MyApplication.getInstance()).setTimingValue(currentTimeMillis);
                    }
                } else {
                    if (currentTimeMillis > SettingsStore.getInstance(MyApplication.getInstance()).getTimingValue() + optY * 60 * 60 * 1000) {
                        OptionDialog dialog = new OptionDialog(this, Styles.dialogStyle);
                        dialog.setListener(this);
                        dialog.show();
                        SettingsStore.getInstance(MyApplication.getInstance()).setTimingValue(currentTimeMillis);
                    }
                }
            }
        }

        // Schedules the "action_message" action to be dispatched after 5000 ms.
        doActionDelayed("action_message", 7, 5000L);
    }

    /**
     * Runs only once privacy consent exists, either from initContentView when consent was already
     * stored or from the agree button in onButtonClick.
     */
    private void initAppState() {
        MyApplication.getInstance().requestAdsConfig();
        MyApplication.getInstance().requestSyncAction();
    }

    /**
     * Each completed permission path leads here. initOnce builds the screen first, then the
     * service starts. A splash ad created on a first enter is fetched only when splash ads are
     * enabled, and otherwise destroyed after a 1500 ms delay.
     */
    private void loadAds() {
        initOnce();
        startCoreService();

        if (splashAds != null && firstEnter) {
            if (MyApplication.getInstance().isSplashAdEnabled()) {
                splashAds.fetchAdsManual();
            } else {
                splashAds.destroyWithDelay(1500);
            }
        }
    }

    /**
     * Because of the initialized flag, repeated loadAds calls from onStart, onNewIntent or dialog
     * buttons do not rebuild the views or fragments.
     */
    private void initOnce() {
        if (!initialized) {
            resetAppState();
            initViews();
            // Must follow initViews, which creates homeViewPager, fragmentList, the tab views and
            // launchIntent used here.
            setupViewPager();
            registerShareSdk();
            handleIntentIndex(launchIntent);
            // The "RootPermissionCheck" scope matches the handleTask branch that forwards to
            // screenShotFragment; the subscription is made only when the device helper reports no
            // MIUI permission editor.
            if (!DeviceHelper.isMiuiPermissionEditorAvailable(this)) {
                subscribe(Action.Builder.create()
                        .setName("RootPermissionCheck")
                        .setType(2)
                        .setNotify(false));//不通知 只是判断

            }
            initialized = true;
        }
    }

    /**
     * Builds the permission list: location and phone state only while splash ads are enabled, and
     * storage only below Android 10 and only if no refusal was recorded earlier the same day.
     */
    private void requestPermissions() {
        final List<PermissionItem> requestList = new LinkedList<PermissionItem>();
        if (MyApplication.getInstance().isSplashAdEnabled()) {
            requestList.add(new PermissionItem(Manifest.permission.ACCESS_COARSE_LOCATION,
                    "获取位置", false, "个性化推荐"));
            requestList.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE,
                    "查看设备状态", false, "个性化推荐"));
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

            // "p_wes" holds the time storage access was last refused. Example: refused in the
            // morning and reopened that evening, the storage item is left out; reopened the next
            // day, it is asked for again.
            long wes = MmkvStore.getLong("p_wes", 0L);
            if (!FilePathUtil.isSameDay(wes, System.currentTimeMillis())) {
                PermissionItem.PermissionDesc desc = new PermissionItem.PermissionDesc("温馨提示",
                        "【截屏精灵】请求授予本地文件读写权限，用于在截屏后自动将图片保存到系统相册中，拒绝后您点击【截屏精灵】首页右上角设置进行重新授权",
                        "授权", "截屏后不自动保存到相册");
                requestList.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "使用外部存储", false, "截屏后自动存入系统相册", desc));
            }
        }

        // With nothing to ask, startup goes straight to loadAds.
        if (!requestList.isEmpty()) {
            //未授权的权限
            List<PermissionItem> deniedList = PermissionManager.getInstance().filterDenied(getApplicationContext(),
                    requestList);
            if (deniedList.isEmpty()) {
                loadAds();
            } else {
                PermissionManager.getInstance().requestPermissions(deniedList,
                        new SimplePermissionCallback() {

                            @Override
                            public String getRequestReason() {
                                if (MyApplication.getInstance().isSplashAdEnabled()) {
                                    return "为了给您提供更好的用户体验，请求获取位置权限";
                                } else {
                                    return "为了您能使用“截屏后自动将图片保存到系统相册”功能，【截屏精灵】需要您授予外部存储权限，" +
                                            "本次拒绝后续您可以点击【截屏精灵】首页右上角设置进行再次授权。";
                                }
                            }

                            @Override
                            public void onPermissionsDenied(List<PermissionItem> failedPermissions) {

                                // A storage refusal whose state is not 1 records the time under
                                // "p_wes" so the request is skipped for the rest of the day.
                                for (PermissionItem item : failedPermissions) {
                                    if (item.permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        if (1 != item.getState()) {
                                            MmkvStore.putLong("p_wes", System.currentTimeMillis());
                                        }
                                    }
                                    // 必要权限未授予时直接退出
                                    if (item.required && 1 != item.getState()) {
                                        System.exit(1);
                                        return;
                                    }
                                }

                                // Reached when no required item was refused, so startup continues
                                // whatever optional permissions were granted.
                                loadAds();
                            }

                        });
            }
        } else {
            loadAds();
        }
    }

    /**
     * Called from onCreate before super.onCreate, so the window's fullscreen flag is cleared
     * before the content is set.
     */
    private void clearFullscreenFlag(Activity ctx) {
        ctx.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Registers the app configs for the share services with ConfigRegistry; it runs once per
     * instance from initOnce.
     */
    private void registerShareSdk() {
        ConfigRegistry.getInstance()
                .register(new AppConfig("qq", "QQ_APP_ID"));
        ConfigRegistry.getInstance()
                .register(new AppConfig("wechat", "WECHAT_APP_ID"));
        ConfigRegistry.getInstance()
                .register(new AppConfig("sina", "SINA_APP_KEY",
                        "http://www.sina.com",
                        "email,direct_messages_read,direct_messages_write,\"\n"
                                + "+ \"friendships_groups_read,friendships_groups_write,statuses_to_me_read,\"\n"
                                + "+ \"follow_app_official_microblog,\" + \"invitation_write\""));
    }

    /**
     * 显示隐私声明
     */
    private void showPrivacyDialog() {
        // Returns early so a second call from onNewIntent doesn't stack another privacy dialog on
        // a visible one.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            return;
        }
        View privacyDialogView = LayoutInflater.from(this).inflate(Layouts.privacyDialogLayout, null);
        TextView hintText = privacyDialogView.findViewById(Ids.privacyTextId);
        hintText.setText("欢迎使用截屏精灵软件，为了更好的保障您的个人权益，请务必仔细阅读");
        SpannableString clickableString1 = new SpannableString("《隐私政策》");
        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Opens the terms page at the URL taken from RemoteConfig.
                WebActivity.start(false, RemoteConfig.getTermsUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link blue and underlined on top of the default span styling.
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };
        // The span covers characters 0 to 6, the whole six-character title, so the entire
        // bracketed name is the link.
        clickableString1.setSpan(clickableSpan1, 0, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintText.append(clickableString1);

        hintText.append("和");
        SpannableString clickableString2 = new SpannableString("《用户协议》");
        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                WebActivity.start(false, RemoteConfig.getAgreementUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };
        clickableString2.setSpan(clickableSpan2, 0, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintText.append(clickableString2);

        hintText.append("内的所有条款。");
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans, so
        // the two links would not open.
        hintText.setMovementMethod(LinkMovementMethod.getInstance());
        // Button index 0 is agree and 1 is refuse. onButtonClick relies on that order.
        privacyDialog = showDialogAtWidth("温馨提示", privacyDialogView, new String[]{"同意", "拒绝"},
                false,
                DIALOG_PRIVACY);
    }

    /**
     * 首页Intent入口
     */
    public static void startHome(boolean finish, int index, Ads ads) {
        // Bundles the extras for the home screen: "index" is read by handleIntentIndex, where 1
        // selects the browsing page, and "screen_ads" is added only when ads is not null.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFinish", finish);
        bundle.putInt("index", index);
        if (ads != null) {
            bundle.putParcelable("screen_ads", ads);
        }
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing home instance in the task
        // when it is launched again.
        ActivityStack.getInstance().startActivity(HomeActivity.class, finish, bundle,
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        // The placeholder splash is only created on a first enter. splashAds stays null otherwise,
        // which is what loadAds and startCoreService test.
        if (firstEnter) {
            splashAds = AdsManager.getInstance()
                    .showPlaceHolderSplashAd(new SplashAdsObserver() {

                        @Override
                        public void onADPresent() {
                            Logger.logLine("onADPresent");
                        }

                        @Override
                        public void onADDismissed() {
                            Logger.logLine("onADDismissed");
                            checkForUpdate();
                        }

                        @Override
                        public void onAdError(String msg, int errorCode) {
                            Logger.logLine("onNoAD");
                            checkForUpdate();
                        }

                    });
        }

        // Without prior consent, initialization waits for the agree button in onButtonClick.
        if (!AppPrefs.isUserAgreePrivacy()) {
            showPrivacyDialog();
        } else {
            initAppState(); //初始化APP状态
            requestPermissions();
        }
    }

    @Override
    public void onPrimary() {
        if (ScreenshotStorage.getInstance(MyApplication.getInstance()).isChineseLocale()) {
            DeviceHelper.gotoMarket(this);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri
                        .parse("market://details?id=com.zalnolia.screenshot"));
                startActivity(intent);
            } catch (Throwable e) {
            }
        }
    }


    /**
     * Switches to the browsing page when the intent asks for index 1, or when the
     * ScreenshotStorage enabled flag or the addAfter flag is set. The index extra is removed and
     * both flags cleared, so the switch happens once and the same intent won't force the page
     * again.
     */
    public void handleIntentIndex(Intent intent) {
        if (intent.getIntExtra("index", 0) == 1 ||
                ScreenshotStorage.getInstance(this).isEnabled() ||
                SettingsStore.getInstance(MyApplication.getInstance()).isAddAfter()) {
            homeViewPager.setCurrentItem(1);
            intent.removeExtra("index");
            screenShotTabIcon.setBackgroundResource(Drawables.screenShotIconNormal);
            browsingTabIcon.setBackgroundResource(Drawables.browsingIconSelected);
            screenShotTabBg.setBackgroundResource(Drawables.tabBgNormal);
            browsingTabBg.setBackgroundResource(Drawables.tabBgSelected);
            titleText.setText(TipStrings.tipTitle);
            screenShotTabText.setTextColor(0xFF909090);
            browsingTabText.setTextColor(0xFFFAFAFA);
            screenShotTab.setVisibility(View.GONE);
            pictureBrowsingTab.setVisibility(View.VISIBLE);

            ScreenshotStorage.getInstance(this).setEnabled(false);
            SettingsStore.getInstance(MyApplication.getInstance()).setAddAfter(false);
        }
    }

    /**
     * Dispatches on the clicked view's id: the capture button opens the settings screen after
     * clearing the add-after flags, and the two tab backgrounds switch pages unless long state is
     * on.
     */
    public void homeClick(View v) {
        int vId = v.getId();
        if (vId == Ids.screenShotTabId) {//截屏
            SettingsStore.getInstance(MyApplication.getInstance()).setAddAfter(false);
            SettingsStore.getInstance(MyApplication.getInstance()).setAfterSelect(false);
            ScreenSettingActivity.start(false);
            if (sdkVersion > 4) applyExitAnimation();
        } else if (vId == Ids.screenShotTabBgId) {//截屏tabbar
            // In long state the page stays put, matching onPageSelected, which also ignores
            // changes while that flag is set.
            if (!SettingsStore.getInstance(MyApplication.getInstance()).isLongState()) {
                pictureBrowsingTab.setVisibility(View.GONE);
                screenShotTab.setVisibility(View.VISIBLE);
                homeViewPager.setCurrentItem(0);
            }
        } else if (vId == Ids.browsingTabBgId) {//浏览
            if (!SettingsStore.getInstance(MyApplication.getInstance()).isLongState()) {
                screenShotTab.setVisibility(View.GONE);
                pictureBrowsingTab.setVisibility(View.VISIBLE);
                homeViewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Routes tasks by scope, forwarding each only when the index matches (1 and 3 to the browsing
     * fragment, 2 and 4 to the capture fragment). The null checks cover tasks arriving before
     * initOnce creates the fragments. Every task is then passed to super, whose result is
     * returned.
     */
    @Override
    public boolean handleTask(Task task) {
        if ("BrowsingRefreshAction".equals(task.getScope())) {//浏览列表有更新
            if (1 == task.getIndex()) {
                if (pictureBrowsingFragment != null) {
                    pictureBrowsingFragment.onReceiveNotification(task);
                }
            }
        } else if ("RootPermissionCheck".equals(task.getScope())) {
            if (2 == task.getIndex()) {
                if (screenShotFragment != null) {
                    screenShotFragment.onReceiveNotification(task);
                }
            }
        } else if ("BackKeyRefreshState".equals(task.getScope())) {
            if (3 == task.getIndex()) {
                if (pictureBrowsingFragment != null) {
                    pictureBrowsingFragment.onReceiveNotification(task);
                }
            }
        } else if ("RootApkInfo".equals(task.getScope())) {
            if (4 == task.getIndex()) {//Root应用数据返回

                if (screenShotFragment != null) {
                    screenShotFragment.onReceiveNotification(task);
                }
            }
        }
        return super.handleTask(task);
    }

    /**
     * The dialog's second choice does nothing here, so dismissing that way only closes the dialog.
     */
    @Override
    public void onLater() {
    }

    /**
     * A denied permission still lets startup go on through loadAds.
     */
    @Override
    protected void onPermissionDenied() {
        loadAds();
    }

    /**
     * The back key normally finishes this screen; onKeyDown takes the first back press while long
     * state is active.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        clearFullscreenFlag(this);
        // Example: if the previous home instance was destroyed 20 seconds ago this is false and no
        // splash is made; after 45 seconds, or with lastExitTime still 0, it is true.
        firstEnter = (System.currentTimeMillis() - lastExitTime > 30 * 1000);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing initialized lets a new instance build its screen again; the exit time feeds the
        // 30-second first-enter test.
        initialized = false;
        lastExitTime = System.currentTimeMillis();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first key-down, so holding the key does not
        // resend the refresh.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && SettingsStore.getInstance(MyApplication.getInstance()).isLongState()) {
            // The scope "BackKeyRefreshState" with index 3 matches the handleTask branch for
            // pictureBrowsingFragment. super.onKeyDown is skipped here, so this back press does
            // not reach the default handling.
            doAction("BackKeyRefreshState", 17, 1, 3);
            // Both flags are cleared after the task is sent, so the next back press goes to
            // onBackPressed.
            SettingsStore.getInstance(MyApplication.getInstance()).setLongState(false);
            SettingsStore.getInstance(MyApplication.getInstance()).setState(false);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new intent repeats the consent check. Before initialization it runs the permission
        // pass; afterwards it only applies the new intent's page choice.
        if (!AppPrefs.isUserAgreePrivacy()) {
            showPrivacyDialog();
        } else {
            if (!initialized) {
                requestPermissions();
            } else {
                // The new intent, not launchIntent, is handled 100 ms later on the thread that
                // created this Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleIntentIndex(intent);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms,
                                           int[] grantResults) {
        // Codes that RequestRegistry doesn't know skip straight to super.
        final RequestRegistry.Request request = RequestRegistry.find(requestCode);
        if (request != null) {
            // Type 1 requests are app-level, split into necessary and recommended; type 2 requests
            // are for a single function. A grant on an app-level request runs requestPermissions
            // again so startup continues.
            if (1 == request.type) {

                if (request.necessary) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showStyledToast(getApplicationContext(), "授权成功~");
                        requestPermissions();
                    } else {

                        // Builds the message by putting the getPermissionDesc text for this
                        // request code into the necessary-permission format string.
                        String msg = String.format(
                                MyApplication.getInstance().getString(Strings.permissionNecessaryFormat),
                                getPermissionDesc(requestCode));
                        showDialog(MyApplication.getInstance().getString(Strings.permissionDialogTitle), msg,
                                new String[]{MyApplication.getInstance().getString(Strings.grantButton), "去设置"},
                                DIALOG_SET_PERMISSION_APP_NECESSARY);
                    }
                } else {//非必须的权限

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showStyledToast(getApplicationContext(), "授权成功~");
                        requestPermissions();
                    } else {
                        String msg = String.format(
                                MyApplication.getInstance().getString(Strings.permissionRecommendFormat),
                                getPermissionDesc(requestCode));
                        showDialog(MyApplication.getInstance().getString(Strings.permissionDialogTitle), msg,
                                new String[]{"暂不授权", "去设置"},
                                DIALOG_SET_PERMISSION_APP_RECOMMEND);
                    }
                }

            } else if (2 == request.type) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showStyledToast(getApplicationContext(), "授权成功，您可正常使用该功能~");
                } else {
                    String msg = String.format(
                            MyApplication.getInstance().getString(Strings.permissionFunctionFormat),
                            getPermissionDesc(requestCode));
                    showDialog(MyApplication.getInstance().getString(Strings.permissionDialogTitle), msg,
                            new String[]{"暂不授权", "去设置"},
                            DIALOG_SET_PERMISSION_FUNCTION);
                }

            }
        }//end request != null
        // super is called for every code, known or not.
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
    }

    @Override
    protected void onStart() {
        // The flag set by choosing settings in the recommend dialog makes the next onStart, after
        // returning from settings, run the permission pass again.
        super.onStart();
        if (isPermissionGranted()) {
            requestPermissions();
        }
    }

    @Override
    public void onButtonClick(DialogHost dialog, Object reqKey, Map args, int itemIndex) {
        // The base class handles the click first; the checks below only add behaviour for this
        // screen's keys.
        super.onButtonClick(dialog, reqKey, args, itemIndex);
        if (DIALOG_PRIVACY.equals(reqKey)) {
            privacyDialog = null;
            // Refusing privacy stores the refusal, finishes every activity in the stack and ends
            // the process.
            if (1 == itemIndex) {//不同意
                AppPrefs.setUserAgreePrivacy(false);
                ActivityStack.getInstance().finishAll();
                System.exit(0);
            } else if (itemIndex == 0) {//同意
                AppPrefs.setUserAgreePrivacy(true);
                initAppState(); //初始化APP状态
                requestPermissions();
            }
        } else if (DIALOG_SET_PERMISSION_APP_RECOMMEND.equals(reqKey)) {
            // Index 1 is the settings button; it opens the app settings and sets the flag that
            // onStart checks. Index 0 carries on with loadAds without the permission.
            if (1 == itemIndex) {
                openAppSettings();
                setPermissionGranted(true);
            } else {
                loadAds();
            }
        } else if (DIALOG_SET_PERMISSION_FUNCTION.equals(reqKey)) {
            // For a function-level refusal only the settings button acts; the other choice just
            // closes the dialog.
            if (1 == itemIndex) {
                openAppSettings();
            }
        }

    }

    @Override
    public View getImmersiveView() {
        // The root layout is resolved on demand and cached in rootLayout.
        rootLayout = resolveView(rootLayout, Ids.rootLayoutId);
        return rootLayout;
    }

    @Override
    public int getLayoutResId() {
        // Turns immersive mode on as a side effect of supplying the layout.
        immersiveEnabled = true;
        return Layouts.homeLayout;
    }

    @Override
    protected String getStatisticsPageName() {
        // Page name used when recording statistics for this screen.
        return "home";
    }


}
