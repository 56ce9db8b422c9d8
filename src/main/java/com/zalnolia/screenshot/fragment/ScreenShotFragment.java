/*
 * Drives the screenshot settings screen: four switch rows (floating controller, light controller,
 * notification shortcut, shake to capture), a looping tutorial carousel, a banner, a help button
 * and an optional remote message dialog. Each switch state lives in MmkvStore under a string key;
 * the set* methods write that key, swap the on/off labels and, for three of them, start a service,
 * while refreshPanels and refreshAllToggles re-derive them from storage, overlay permission and
 * sensor support. onCreateView binds views through initViews, attaches the carousel listener, then
 * marks the view ready so refreshes asked for by onReceiveNotification run directly. PageRotator
 * advances the carousel every five seconds on tickHandler, sharing pageIndex with the page
 * listener. A DownloadManager poller on handler checks one download id each pollInterval and hands
 * a finished file to FileUtils.installApk.
 */
package com.zalnolia.screenshot.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.zalnolia.screenshot.activity.main.HomeActivity;
import com.zalnolia.screenshot.activity.main.WebActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.AppInfo;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.service.CoreService;
import com.zalnolia.screenshot.service.FloatWindowService;
import com.zalnolia.screenshot.service.ScreenshotService;
import com.zalnolia.screenshot.view.screencustonview.ListDialog;
import com.zalnolia.screenshot.view.screencustonview.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import adapter.PromoPagerAdapter;
import app.accessibility.state.OverlayPermissionHelper;
import app.bitmap.effect.DeviceUtils;
import app.bitmap.effect.Logger;
import app.bitmap.effect.ShakeDetector;
import app.device.AccessibilityHelper;
import app.device.DeviceHelper;
import app.device.RootChecker;
import app.display.util.AppStrings;
import app.display.util.MmkvStore;
import app.display.util.RemoteConfig;
import app.updater.FileUtils;
import org.ixrotor.android.lib.permission.PermissionCallback;
import org.ixrotor.android.lib.permission.PermissionItem;
import org.ixrotor.android.lib.permission.PermissionManager;
import res.AnimRes;
import res.AppConfig;
import res.IdRes;
import res.LayoutRes;
import app.activity.ActivityStack;

public class ScreenShotFragment extends BaseFragment
        implements View.OnClickListener, MessageDialog.CancelListener {

    /**
     * Carousel page last selected; PageRotator increments it and onPageSelected overwrites it, so
     * after a loop jump the rotator continues from the page actually on screen.
     */
    private int pageIndex = 0;

    /**
     * Both are created by startTicker; onClick and onDestroy remove callbacks through them, and
     * onDestroy checks tickHandler for null because a ticker may never have started.
     */
    private PageRotator tickTask;
    private Handler tickHandler;
    private TextView modeText;
    private RelativeLayout floatRow;
    private TextView floatOnText;
    private TextView floatOffText;
    private RelativeLayout shakeRow;
    private TextView shakeOnText;
    private TextView shakeOffText;
    private RelativeLayout notificationRow;
    private TextView notificationOnText;
    private TextView notificationOffText;

    private RelativeLayout lightRow;
    private TextView lightOnText;
    private TextView lightOffText;
    private ImageView lightIcon;

    private Button toggleButton;
    private ViewPager pager;
    /**
     * Holds the four inflated carousel pages; the count matters because the page listener treats
     * pages 0 and 3 as the loop edges.
     */
    private List pageViews;
    private LayoutInflater inflater;
    private PromoPagerAdapter pagerAdapter;
    private TextView tipText;
    private RelativeLayout panelLayout;
    private String appName;
    private MessageDialog promoDialog;
    private RelativeLayout bannerLayout;
    private ImageButton closeButton;
    private Button rateButton;
    private ImageButton helpButton;
    private RelativeLayout helpLayout;
    /**
     * Chooses the help button's path: true shows a toast, false opens WebActivity; initViews
     * resets it to false.
     */
    private boolean hidden;
    /**
     * On a successful download the first seven characters are dropped before building the File, so
     * the path must be at least seven characters long or substring throws.
     */
    private static String downloadedPath;
    private DownloadManager downloadManager;
    private View rootView;
    /**
     * Turns true only after onCreateView has bound views and the page listener; before that,
     * onReceiveNotification sets pendingRefresh instead of touching unbound views.
     */
    private boolean viewReady;
    private boolean pendingRefresh;
    /**
     * Read from ScreenshotStorage rather than Build.VERSION; refreshPanels compares it with 21.
     */
    private int sdkLevel;
    private ShakeDetector shakeDetector;
    /**
     * Runs on every shake but ignores it while the light controller is visible, shake capture is
     * off or the screen is off; otherwise starts one capture of type 1 and unregisters the sensor,
     * so no further shakes arrive until it is registered again.
     */
    private ShakeDetector.OnShakeListener shakeListener = new ShakeDetector.OnShakeListener() {
        @Override
        public void onShake(int shakeType) {
            Logger.logError("Shake>>on");
            if (isLightControllerVisible() || !isShakeOn() || !DeviceHelper.isScreenOn(MyApplication.getInstance())) {
                return;
            }
            ScreenshotService.startScreenshot(MyApplication.getInstance(), 1);
            shakeDetector.unregisterSensor();
        }
    };


    /**
     * Both stored switch reads default to false, so with nothing stored the notification and shake
     * rows start off.
     */
    private boolean isNotificationOn() {
        return MmkvStore.getBoolean("is_notification_ss", false);
    }

    private boolean isShakeOn() {
        return MmkvStore.getBoolean("is_shake_ss", false);
    }

    /**
     * Carries DownloadPoller posts; handleMessage adds nothing, so only posted runnables matter.
     * The no-argument constructor binds it to the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Must run after initViews, since pager is bound there; onCreateView keeps that order.
     */
    private void initPageListener() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // jump back into the middle pages so the carousel keeps looping
                if (positionOffset == 0.0) {
                    // Example: the rotator moves from 2 to 3; once the scroll settles, position 3
                    // jumps to 1 without animation, onPageSelected sets pageIndex to 1, and the
                    // next tick goes to 2.
                    switch (position) {
                        case 0:
                            pager.setCurrentItem(2, false);
                            break;
                        case 3:
                            pager.setCurrentItem(1, false);
                            break;
                    }
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps pageIndex in step with user swipes and the loop jumps, which PageRotator
                // then increments.
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Milliseconds between download status checks.
     */
    int pollInterval = 1000;
    /**
     * DownloadPoller acts only while this is true; stopPolling clears it.
     */
    boolean polling = false;


    /**
     * Persists off, swaps the labels and starts CoreService's ready service; enableNotification
     * mirrors it with the control service.
     */
    private void disableNotification() {
        MmkvStore.putBoolean("is_notification_ss", false);
        notificationOnText.setVisibility(View.INVISIBLE);
        notificationOffText.setVisibility(View.VISIBLE);
        CoreService.startReadyService(getContext());
    }

    private void enableNotification() {
        MmkvStore.putBoolean("is_notification_ss", true);
        notificationOnText.setVisibility(View.VISIBLE);
        notificationOffText.setVisibility(View.INVISIBLE);
        CoreService.startControlService(getContext());
    }

    /**
     * A null cursor shows queryFailed, an empty one is closed with no message, otherwise the
     * status column goes to handleDownloadStatus before the cursor is closed.
     */
    private void checkDownloadStatus(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        if (cursor == null) {
            ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.SettingsStrings.queryFailed);
            return;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        handleDownloadStatus(status, downloadId);
        cursor.close();
    }

    /**
     * Toggles are restored only when the device is rooted, the "is_root" flag is stored, or
     * sdkLevel is 21 or more. Otherwise every toggle is forced off, which also persists
     * false for each one, and the banner is shown.
     */
    private void refreshPanels() {
        // This branch restores the toggles but leaves the banner as it was, while the stored-flag
        // branch also hides it.
        if (RootChecker.getInstance().isRooted()) {
            refreshAllToggles();
        } else if (MmkvStore.getBoolean("is_root", false) || sdkLevel >= Build.VERSION_CODES.LOLLIPOP) {
            refreshAllToggles();
            bannerLayout.setVisibility(View.INVISIBLE);
        } else {
            setFloatController(false);
            setLightController(false);
            setNotificationShortcut(false);
            setShakeEnabled(false);
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    private int removeDownload(long downloadId) {
        return downloadManager.remove(downloadId);
    }

    /**
     * Checks downloadId, then reposts itself after pollInterval on handler; downloadId must be set
     * before the first post, since it otherwise stays 0.
     */
    class DownloadPoller implements Runnable {

        @Override
        public void run() {
            if (polling) {
                checkDownloadStatus(downloadId);
                handler.postDelayed(pollTask, pollInterval);
            }
        }

        public long downloadId;
    }

    DownloadPoller pollTask = new DownloadPoller();


    /**
     * Cycles the stored count 0→1→2→3→4→0. Case 4 sets the count to -1 so the stored next value is
     * 0. Any count outside 1..4 gets floatWindowTip and is stored plus one. For example, 7 stores 8
     * and never rejoins the cycle, while -2 climbs back to 0.
     */
    private String getModeLabel(int txtCount) {
        String vs = AppStrings.MenuStrings.floatWindowTip;
        switch (txtCount) {
            case 1:
                vs = AppStrings.MenuStrings.notificationTip;
                break;
            case 2:
                vs = AppStrings.MenuStrings.shakeTip;
                break;
            case 3:
                vs = AppStrings.MenuStrings.editTip;
                break;
            case 4:
                txtCount = -1;
                vs = AppStrings.MenuStrings.settingsTip;
                break;
        }
        SettingsStore.getInstance(MyApplication.getInstance()).setTxtCount(txtCount + 1);
        return vs;
    }

    /**
     * Paused, pending and running only return a label, so polling continues. Success, failure and
     * any other status stop polling; failure and other statuses also remove the download, and only
     * success and failure show a toast.
     */
    private String handleDownloadStatus(int status, long downloadId) {
        if (status == DownloadManager.STATUS_PAUSED) {
            return AppStrings.SettingsStrings.paused;
        } else if (status == DownloadManager.STATUS_PENDING) {
            return AppStrings.SettingsStrings.pending;
        } else if (status == DownloadManager.STATUS_RUNNING) {
            return AppStrings.SettingsStrings.running;
        } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
            stopPolling();
            ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.SettingsStrings.successful);
            FileUtils.installApk(MyApplication.getInstance(),
                    new File(downloadedPath.substring(7)));
            return AppStrings.SettingsStrings.successful;
        } else if (status == DownloadManager.STATUS_FAILED) {
            removeDownload(downloadId);
            stopPolling();
            ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.SettingsStrings.failed);
            return AppStrings.SettingsStrings.failed;
        } else {
            removeDownload(downloadId);
            stopPolling();
            return AppStrings.SettingsStrings.error;
        }
    }

    /**
     * Clearing the flag is what halts a run already in progress: DownloadPoller has passed its
     * check and reposts once more, but that next run does nothing, while removeCallbacks drops any
     * run already queued.
     */
    private void stopPolling() {
        polling = false;
        handler.removeCallbacks(pollTask);
    }

    /**
     * The key is written before FloatWindowService shows or hides the type 1 window;
     * isFloatControllerVisible reads the same key, so onClick's toggle direction depends on it.
     * The off path also serves to force the controller off when overlay permission is missing.
     */
    private void setFloatController(boolean on) {
        if (on) {
            MmkvStore.putBoolean("key_float_controller_view_visible", true);
            FloatWindowService.startShowType1Window(getContext());
            floatOnText.setVisibility(View.VISIBLE);
            floatOffText.setVisibility(View.INVISIBLE);
        } else {
            MmkvStore.putBoolean("key_float_controller_view_visible", false);
            FloatWindowService.startHideType1Window(getContext());
            floatOnText.setVisibility(View.INVISIBLE);
            floatOffText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern for the type 2 window, also showing or hiding lightIcon; while this key is true
     * the shake listener ignores shakes.
     */
    private void setLightController(boolean on) {
        if (on) {
            MmkvStore.putBoolean("key_light_controller_view_visible", true);
            FloatWindowService.startShowType2Window(getContext());
            lightOnText.setVisibility(View.VISIBLE);
            lightOffText.setVisibility(View.INVISIBLE);
            lightIcon.setVisibility(View.VISIBLE);
        } else {
            MmkvStore.putBoolean("key_light_controller_view_visible", false);
            FloatWindowService.startHideType2Window(getContext());
            lightOnText.setVisibility(View.INVISIBLE);
            lightOffText.setVisibility(View.VISIBLE);
            lightIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Off always disables. On enables directly below API 33 (TIRAMISU); from 33 it asks
     * PermissionManager which POST_NOTIFICATIONS items are still denied and enables at once if
     * none. Otherwise it requests them, and only the denied callback is overridden here. Because
     * refreshAllToggles passes the stored value in, a refresh with the switch stored on can start
     * this request.
     */
    private void setNotificationShortcut(boolean on) {
        if (on) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                List<PermissionItem> permissions = new LinkedList<>();
                PermissionItem permissionItem = new PermissionItem(Manifest.permission.POST_NOTIFICATIONS, "通知栏权限", true, "通过通知栏快速截屏");
                permissions.add(permissionItem);
                List<PermissionItem> shouldRequest = PermissionManager.getInstance().filterDenied(MyApplication.getInstance(),
                        permissions);
                if (!shouldRequest.isEmpty()) {
                    PermissionManager.getInstance().requestPermissions(shouldRequest, new PermissionCallback.SimplePermissionCallback() {
                        @Override
                        public void onPermissionsDenied(List<PermissionItem> permissions) {
                            // The notification item is marked required, so if it returns with a
                            // state other than 1 the shortcut is stored off; enableNotification
                            // runs only if no required item fails.
                            for (PermissionItem item : permissions) {
                                if (item.required && 1 != item.getState()) {
                                    disableNotification();
                                    return;
                                }
                            }
                            enableNotification();
                        }

                        @Override
                        public String getRequestReason() {
                            return "开启通知栏快速截屏，需要您授予使用通知栏权限";
                        }
                    });
                } else {
                    enableNotification();
                }
            } else {
                enableNotification();
            }
        } else {
            disableNotification();
        }
    }

    /**
     * Only stores the flag and swaps labels; the shake listener reads the flag on each shake, so
     * no sensor call is made here.
     */
    private void setShakeEnabled(boolean on) {
        if (on) {
            MmkvStore.putBoolean("is_shake_ss", true);
            shakeOnText.setVisibility(View.VISIBLE);
            shakeOffText.setVisibility(View.INVISIBLE);
        } else {
            MmkvStore.putBoolean("is_shake_ss", false);
            shakeOnText.setVisibility(View.INVISIBLE);
            shakeOffText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Float and light restore their stored state only while overlay permission is granted; without
     * it both are forced off, which also overwrites their stored values with false. Shake stays on
     * only if stored on and the sensor is available, e.g. stored true on a device without one ends
     * stored false.
     */
    private void refreshAllToggles() {
        if (OverlayPermissionHelper.getInstance(getContext().getApplicationContext()).isGranted()) {
            setFloatController(isFloatControllerVisible());
            setLightController(isLightControllerVisible());
        } else {
            setFloatController(false);
            setLightController(false);
        }
        setNotificationShortcut(isNotificationOn());
        setShakeEnabled(isShakeOn() && ShakeDetector.getInstance(getContext().getApplicationContext()).isAvailable());
    }

    /**
     * Each run advances pageIndex, picks the caption by parity (even gives swipeCaption, odd
     * tapCaption), scrolls with animation and reposts itself in 5000 ms. The loop jumps keep
     * parity, 3 to 1 and 0 to 2, so the caption still fits the page left on screen.
     */
    private class PageRotator implements Runnable {
        @Override
        public void run() {
            ++pageIndex;
            if (pageIndex % 2 == 0) {
                tipText.setText(AppStrings.MenuStrings.swipeCaption);
            } else {
                tipText.setText(AppStrings.MenuStrings.tapCaption);
            }
            pager.setCurrentItem(pageIndex, true);
            tickHandler.postDelayed(this, 5000);
        }
    }

    /**
     * Creates a fresh runnable and handler and posts the first tick five seconds after the call.
     */
    private void startTicker() {
        tickTask = new PageRotator();
        tickHandler = new Handler();
        tickHandler.removeCallbacks(tickTask);
        tickHandler.postDelayed(tickTask, 5000);
    }

    /**
     * Binds every view and listener and ends with refreshPanels and the remote message check, so
     * the switches already reflect storage when onCreateView returns.
     */
    private void initViews() {
        viewReady = false;
        pendingRefresh = false;
        hidden = false;
        modeText = rootView.findViewById(IdRes.modeText);
        // Each call shows the tip for the stored count and advances it; e.g. stored 2 shows
        // shakeTip and stores 3, so each view creation rotates the tip.
        int txtCount = SettingsStore.getInstance(MyApplication.getInstance()).getTxtCount();
        modeText.setText(getModeLabel(txtCount));
        floatRow = rootView.findViewById(IdRes.floatRow);
        floatRow.setOnClickListener(this);
        floatOnText = rootView.findViewById(IdRes.floatOnText);
        floatOffText = rootView.findViewById(IdRes.floatOffText);
        shakeRow = rootView.findViewById(IdRes.shakeRow);
        // On devices matched by DeviceUtils the shake row leaves the layout and gets no click
        // listener, so its branch in onClick cannot be reached there.
        if (DeviceUtils.isHuaweiIdeaHub()) {
            shakeRow.setVisibility(View.GONE);
        } else {
            shakeRow.setOnClickListener(this);
        }
        shakeOnText = rootView.findViewById(IdRes.shakeOnText);
        shakeOffText = rootView.findViewById(IdRes.shakeOffText);
        notificationRow = rootView.findViewById(IdRes.notificationRow);
        notificationRow.setOnClickListener(this);
        notificationOnText = rootView.findViewById(IdRes.notificationOnText);
        notificationOffText = rootView.findViewById(IdRes.notificationOffText);

        lightRow = rootView.findViewById(IdRes.lightRow);
        lightRow.setOnClickListener(this);
        lightOnText = rootView.findViewById(IdRes.lightOnText);
        lightOffText = rootView.findViewById(IdRes.lightOffText);
        lightIcon = rootView.findViewById(IdRes.lightIcon);
        lightIcon.setOnClickListener(this);

        toggleButton = rootView.findViewById(IdRes.toggleButton);
        toggleButton.setSelected(true);
        tipText = rootView.findViewById(IdRes.tipText);
        sdkLevel = ScreenshotStorage.getInstance(MyApplication.getInstance()).getSdkVersion();
        toggleButton.setOnClickListener(this);
        appName = AppInfo.getInstance(MyApplication.getInstance()).getAppName();
        shakeDetector = ShakeDetector.getInstance(MyApplication.getInstance());
        shakeDetector.setOnShakeListener(shakeListener);
        panelLayout = rootView.findViewById(IdRes.panelLayout);
        pager = rootView.findViewById(IdRes.pager);
        pageViews = new ArrayList();
        inflater = LayoutInflater.from(MyApplication.getInstance());
        // Four pages, matching the loop edges 0 and 3 in initPageListener; each is inflated
        // without a parent.
        for (int i = 0; i < 4; i++) {
            pageViews.add(inflater.inflate(LayoutRes.pagerItem, null));
        }
        pagerAdapter = new PromoPagerAdapter(MyApplication.getInstance(), pageViews);
        pager.setAdapter(pagerAdapter);
        bannerLayout = rootView.findViewById(IdRes.bannerLayout);
        closeButton = rootView.findViewById(IdRes.closeButton);
        rateButton = rootView.findViewById(IdRes.rateButton);
        closeButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);

        helpButton = rootView.findViewById(IdRes.helpButton);
        helpLayout = rootView.findViewById(IdRes.helpLayout);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), AnimRes.helpButtonAnimation);
        helpButton.startAnimation(animation);
        helpButton.setOnClickListener(this);
        // Must run after every view is bound and after sdkLevel is loaded, since it reads
        // that level and touches the banner and all toggle texts.
        refreshPanels();

        String message = RemoteConfig.getMessage();

        // format: "<message id>&<message text>"
        if (!TextUtils.isEmpty(message)) {
            String[] split = message.split("&");
            int messageCountStart = SettingsStore.getInstance(MyApplication.getInstance()).getMessageCount();
            // split[0] must parse as an int, and split[1] is read only when a home activity is
            // found. Example: "5&Hi" with stored count 3 shows the dialog and stores 5; the same
            // message later shows nothing.
            if (messageCountStart < Integer.parseInt(split[0])) {
                Activity activity = ActivityStack.getInstance().findActivity(HomeActivity.class);
                if (activity != null) {
                    promoDialog = new MessageDialog(activity, AppConfig.dialogTheme, split[1]);
                    promoDialog.setListener(this);
                    promoDialog.show();
                }
                // The id is stored even when no home activity was found, so that message is not
                // offered again.
                SettingsStore.getInstance(MyApplication.getInstance()).setMessageCount(Integer.parseInt(split[0]));
            }
        }

    }

    private boolean isFloatControllerVisible() {
        return MmkvStore.getBoolean("key_float_controller_view_visible", false);
    }

    private boolean isLightControllerVisible() {
        return MmkvStore.getBoolean("key_light_controller_view_visible", false);
    }

    /**
     * MessageDialog's cancel callback; dismisses the remote message dialog only if one was
     * created.
     */
    @Override
    public void cancel() {
        if (promoDialog != null) {
            promoDialog.dismiss();
        }
    }

    @Override
    protected String pageName() {
        return "screen";
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The tutorial state is read from the button text: hideTutorial means it is showing.
        // Hiding resets to page 0, stores false and stops the ticker; showing happens only from
        // GONE, restarts the caption at swipeCaption and starts a fresh ticker.
        if (viewId == IdRes.toggleButton) {
            if (toggleButton.getText().toString()
                    .equals(AppStrings.MenuStrings.hideTutorial)) {
                toggleButton.setText(AppStrings.MenuStrings.showTutorial);
                pager.setCurrentItem(0);
                pager.setVisibility(View.GONE);
                panelLayout.setVisibility(View.GONE);
                SettingsStore.getInstance(MyApplication.getInstance()).setLongState(false);
                tickHandler.removeCallbacks(tickTask);
            } else {
                if (pager.getVisibility() == View.GONE) {
                    toggleButton.setText(AppStrings.MenuStrings.hideTutorial);
                    pager.setVisibility(View.VISIBLE);
                    panelLayout.setVisibility(View.VISIBLE);
                    SettingsStore.getInstance(MyApplication.getInstance()).setLongState(true);
                    tipText.setText(AppStrings.MenuStrings.swipeCaption);
                    startTicker();
                }
            }
        } else if (viewId == IdRes.floatRow) {
            // Turning on needs overlay permission; without it, canRequest is called and the toast
            // names the app, but nothing is stored or shown.
            if (!isFloatControllerVisible()) {
                if (!OverlayPermissionHelper.getInstance(getContext().getApplicationContext()).isGranted()) {
                    OverlayPermissionHelper.getInstance(getContext().getApplicationContext()).canRequest();
                    ToastUtils.showStyledToast(MyApplication.getInstance(),
                            AppStrings.DialogStrings.overlayPermissionPrefix +
                                    appName + AppStrings.DialogStrings.overlayPermissionSuffix);
                } else {
                    setFloatController(true);
                }
            } else {
                setFloatController(false);
            }
        } else if (viewId == IdRes.shakeRow) {
            // Turning on is refused without a shake sensor; setShakeEnabled(false) then keeps
            // labels and store consistent.
            if (isShakeOn()) {
                setShakeEnabled(false);
            } else {
                if (ShakeDetector.getInstance(getContext().getApplicationContext()).isAvailable()) {
                    setShakeEnabled(true);
                } else {
                    setShakeEnabled(false);
                    ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.shakeUnsupportedMessage);
                }
            }
        } else if (viewId == IdRes.notificationRow) {
            setNotificationShortcut(!isNotificationOn());
        } else if (viewId == IdRes.lightRow) {
            if (!isLightControllerVisible()) {
                if (!OverlayPermissionHelper.getInstance(getContext().getApplicationContext()).isGranted()) {
                    OverlayPermissionHelper.getInstance(getContext().getApplicationContext()).canRequest();
                    ToastUtils.showStyledToast(MyApplication.getInstance(),
                            AppStrings.DialogStrings.overlayPermissionPrefix +
                                    appName + AppStrings.DialogStrings.overlayPermissionSuffix);
                } else {
                    setLightController(true);
                }
            } else {
                setLightController(false);
                // After the light controller goes off, refreshPanels re-derives every switch,
                // which can change the others too, e.g. forcing all off when the root, flag and
                // level checks all fail.
                refreshPanels();
            }
        } else if (viewId == IdRes.closeButton) {
            bannerLayout.setVisibility(View.GONE);
        } else if (viewId == IdRes.rateButton) {
            // The banner is hidden before either branch. On a Chinese locale the accessibility
            // settings open through the home activity; otherwise the store intent sits in a try so
            // a missing handler activity does not crash the fragment.
            bannerLayout.setVisibility(View.GONE);
            if (ScreenshotStorage.getInstance(MyApplication.getInstance()).isChineseLocale()) {
                Activity activity = ActivityStack.getInstance().findActivity(HomeActivity.class);
                if (activity != null) {
                    AccessibilityHelper.openAccessibilitySettings(activity);
                }
            } else {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    Uri data = Uri.parse("market://details?id=com.zalnolia.screenshot");
                    intent.setData(data);
                    startActivity(intent);
                } catch (Throwable ignored) {
                }
            }
        } else if (viewId == IdRes.helpButton) {
            // The toast appears only when a home activity is on the stack.
            if (hidden) {
                String message = "百宝箱已去除";
                Activity activity = ActivityStack.getInstance().findActivity(HomeActivity.class);
                if (activity != null) {
                    ToastUtils.showStyledToast(MyApplication.getInstance(), message);
                }
            } else {
                WebActivity.start(false, "");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before the page listener, and viewReady is set last, so notifications
        // arriving earlier are deferred rather than touching null views.
        rootView = inflater.inflate(LayoutRes.fragmentScreenShot, container, false);
        initViews();
        initPageListener();
        viewReady = true;
        if (pendingRefresh) {
            refreshPanels();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing tickTask stops the rotator from touching views after destroy; tickHandler is
        // null when no ticker was ever started.
        if (tickHandler != null) {
            tickHandler.removeCallbacks(tickTask);
        }
        System.gc();
    }

    @Override
    public void onReceiveNotification(Task task) {
        // Index 2 asks for a switch refresh, deferred through pendingRefresh until the view is
        // ready; index 4 shows a ListDialog on the home activity if one exists; other indexes are
        // ignored.
        if (task.getIndex() == 2) {
            if (viewReady) {
                refreshPanels();
            } else {
                pendingRefresh = true;
            }
        } else if (task.getIndex() == 4) {
            Activity activity = ActivityStack.getInstance().findActivity(HomeActivity.class);
            if (activity != null)
                new ListDialog(activity, AppConfig.dialogTheme, null).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
