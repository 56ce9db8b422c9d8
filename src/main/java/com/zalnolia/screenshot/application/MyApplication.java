/*
 * Application subclass that boots the app and tracks whether it is in the foreground. onCreate
 * stores the static instance, sets the logging flags, initialises MMKV and the Umeng pre-init,
 * then registers itself as StartupManager's callback and starts it. onInitialize, part of that
 * callback interface, registers the action handlers, installs lifecycle callbacks that count
 * started activities, and dispatches the ads-config and sync actions. Background and foreground
 * switches go to the AppStateListener set, which includes AdsManager. Ad switches come from
 * isAdConfigEnabled, which matches a remote config string against the manifest channel and the
 * version code.
 */
package com.zalnolia.screenshot.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.llk.reflection.JJReflection;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.MLog;

import action.AdsActionHandler;
import action.BannerActionHandler;
import action.ConfigActionHandler;
import action.LocalActionHandler;
import action.NotificationActionHandler;
import action.ShareActionHandler;
import action.SplashActionHandler;
import action.SyncActionHandler;
import action.UpdateActionHandler;

import analytics.UpdaterConfig;
import analytics.AppUpdater;

import app.ads.AdsManager;
import app.bitmap.effect.Logger;
import app.display.util.RemoteConfig;
import app.display.util.UmengKeys;
import app.dispatch.Action;
import app.dispatch.ActionManager;
import app.update.UpdateChecker;
import share.ShareConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import util.ParseUtils;

import startup.StartupCallback;
import startup.StartupManager;

import org.ixrotor.android.lib.permission.PermissionManager;

import support.ContextHolder;

public class MyApplication extends Application implements StartupCallback {
    /**
     * Set at the start of onCreate; getInstance returns null before then.
     */
    private static MyApplication instance;
    /**
     * Filled lazily by getChannel; it stays null while the meta-data value is empty, so the next
     * call tries again.
     */
    private String channel;
    public interface AppStateListener {
        void onAppStateChanged(int state, Activity activity);
    }
    /**
     * Created on first use by getListeners; volatile so the unlocked first check sees a fully
     * built set.
     */
    private volatile Set listeners;
    private volatile boolean ready = false;

    /**
     * Returns def only when the package lookup throws; otherwise it returns the trimmed meta-data
     * value for key.
     */
    private String getMetaDataString(String key, String def) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logStackTrace(e);
            return def;
        }
        if (appInfo != null) {
            return appInfo.metaData.getString(key).trim();
        }


        return def;
    }

    @Override
    public void onEvent(String text) {

    }

    /**
     * Holds each activity between onActivityStarted and onActivityStopped; its size drives
     * foreground detection.
     */
    private Set startedActivities = new HashSet();

    private void addListener(AppStateListener listener) {
        getListeners().add(listener);
    }

    /**
     * Becomes true once the started set empties, so a return to the foreground is reported once,
     * not on every activity start.
     */
    private boolean inBackground = false;

    /**
     * Handlers are registered before the two dispatches at the end of this method, so those
     * actions find them already registered.
     */
    @Override
    public void onInitialize() {
        ActionManager.getInstance().register(new ConfigActionHandler());
        ActionManager.getInstance().register(new AdsActionHandler());
        ActionManager.getInstance().register(new NotificationActionHandler());
        ActionManager.getInstance().register(new SplashActionHandler());
        ActionManager.getInstance().register(new BannerActionHandler());
        ActionManager.getInstance().register(new UpdateActionHandler());
        ActionManager.getInstance().register(new ShareActionHandler());
        ActionManager.getInstance().register(new SyncActionHandler());
        // One LocalActionHandler is registered for each scope in SCREEN_SCOPES.
        for (String scope : LocalActionHandler.SCREEN_SCOPES) {
            ActionManager.getInstance().register(new LocalActionHandler(scope));
        }
        // Called here for its log line; the returned channel is not kept.
        readUmengChannel();
        ContextHolder.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Adding before notifying lets the size check count this activity: going from 0 to
                // 1 with inBackground true reports state 2.
                startedActivities.add(activity);
                notifyForegroundChanged();
                Logger.logLine("onActivityStarted=" + activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Removing before notifying lets an empty set report state 1.
                startedActivities.remove(activity);
                notifyForegroundChanged();
                Logger.logLine("onActivityStopped=" + activity.getClass().getName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // AdsManager is added as an AppStateListener, so it receives each state change.
        addListener(AdsManager.getInstance());
        PermissionManager.getInstance().init(this);
        // The silent flag follows Logger.enabled, which onCreate has already set to false.
        AppUpdater.getInstance().setConfig(UpdaterConfig.create()
                .setSilent(Logger.enabled).setUpdateChecker(new UpdateChecker()).setFlags(1));
        AppUpdater.getInstance().bindApplication(this);
        requestAdsConfig();
        requestSyncAction();
    }

    // State 1: the app went to the background, state 2: it came back to the foreground.
    private void notifyForegroundChanged() {
        // Trace: A starts (size 1, inBackground false, no event); B starts (2), A stops (1), no
        // event; Home stops B (0) and reports 1; reopening starts B (1, inBackground true) and
        // reports 2 with B. The first start after launch reports nothing because inBackground
        // starts false.
        if (startedActivities.isEmpty()) {
            inBackground = true;
            Logger.logLine("切到后台");
            notifyListeners(1, null);
        } else if (startedActivities.size() == 1 && inBackground) {
            inBackground = false;
            Logger.logLine("切到前台");
            notifyListeners(2, (Activity) startedActivities.iterator().next());
        }
    }

    /**
     * Double-checked creation locked on the class object; the volatile field makes the unlocked
     * first read see the finished set.
     */
    private Set getListeners() {
        if (listeners == null) {
            synchronized (MyApplication.class) {
                if (listeners == null) {
                    listeners = new HashSet();
                }
            }
        }
        return listeners;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onComplete(boolean completed) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getContent() {
        return null;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Debug logging follows Logger.enabled, so onCreate must set that flag before this runs; the
     * channel comes from readUmengChannel.
     */
    private void initUmeng() {
        MLog.DEBUG = Logger.enabled;
        UMConfigure.setLogEnabled(Logger.enabled);
        UMConfigure.preInit(this, UmengKeys.appKey, readUmengChannel());
    }

    /**
     * Double-checked lazy read locked on this; square brackets are stripped, so "[store1]" becomes
     * "store1".
     */
    public String getChannel() {
        if (channel == null) {
            synchronized (this) {
                if (channel == null) {
                    String value = getMetaDataString("UMENG_CHANNEL", "default_channel_value");
                    if (!TextUtils.isEmpty(value)) {
                        channel = value.replace("[", "").replace("]", "").trim();
                    }
                }
            }
        }
        return channel;
    }

    /**
     * Scans the running processes for this pid and returns "" if none matches.
     */
    public String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                return processName;
            }
        }
        return processName;
    }

    public String getExternalFilesPath() {
        return getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * The order matters: instance is set before anything can call getInstance, and Logger.enabled
     * is set before ShareConfig.debug copies it and initUmeng reads it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.enabled = false;
        ShareConfig.debug = Logger.enabled;
        MMKV.initialize(this);
        JJReflection.a();
        initUmeng();
        StartupManager.getInstance().setCallback(this);
        StartupManager.getInstance().start();
    }

    /**
     * Falls back to 1 when the package lookup fails, unlike getVersionCodeLogged, which returns
     * -1.
     */
    public int getVersionCode() {
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Notification uses this variant; -1 on failure means a desMap key of "-1" would match.
     */
    public int getVersionCodeLogged() {
        PackageManager pm = getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logStackTrace(e);
        }
        return -1;
    }

    /**
     * The ads-config action is dispatched with notify off; the sync action below uses notify on.
     */
    public void requestAdsConfig() {
        ActionManager.getInstance()
                .dispatch(Action.Builder.create().setName(UmengKeys.actionKey).setNotify(false));
    }

    public void requestSyncAction() {
        ActionManager.getInstance()
                .dispatch(Action.Builder.create().setName("action_synchronized").setNotify(true));
    }

    public boolean isBannerAdEnabled() {
        return isAdConfigEnabled("banner_ads_config");
    }

    public boolean isSplashAdEnabled() {
        return isAdConfigEnabled("splash_ads_config");
    }

    // The config is "null", "all" or a "&"-separated list of "channel=versionCode" entries;
    // a matching entry (versionCode -1 matches any version) turns the ad off.
    private boolean isAdConfigEnabled(String key) {
        // Example: channel "c1", version 12, config "c2=5&c1=12" gives false at the second entry,
        // and "c1=-1" also gives false for any version. With channel "c3" no entry matches and the
        // result is true. An empty config gives false, "NULL" in any case gives true, and entries
        // without "=" are skipped.
        String config = (String) RemoteConfig.getRemoteValue(key, "", null, null, true);
        if (TextUtils.isEmpty(config)) return false;
        if ("null".equals(config.toLowerCase(Locale.getDefault()))) {
            return true;
        }
        if ("all".equals(config.toLowerCase(Locale.getDefault()))) return false;
        String[] channels = config.split("&");
        if (channels == null || channels.length <= 0) return false;
        String channel = getChannel();
        String entryChannel;
        int code = getVersionCode();
        for (String entry : channels) {
            String[] items = entry.split("=");
            if (items == null || items.length <= 1) {
                continue;
            }
            entryChannel = items[0];
            int entryCode = ParseUtils.parseInt(items[1], -1);

            if (channel.equals(entryChannel)
                    && (code == entryCode || -1 == entryCode)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing until a listener has been added; state 1 is sent with a null activity.
     */
    private void notifyListeners(int state, Activity a) {
        if (listeners != null) {
            for (AppStateListener listener : (Set<AppStateListener>) listeners) {
                listener.onAppStateChanged(state, a);
            }
        }
    }

    /**
     * Returns "all" only when the package lookup throws; otherwise returns the UMENG_CHANNEL
     * meta-data with brackets stripped and logs it.
     */
    public String readUmengChannel() {
        String channelName = "all";
        PackageManager manager = getPackageManager();
        ApplicationInfo info = null;
        try {
            info = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return channelName;
        }
        channelName = info.metaData.getString("UMENG_CHANNEL");
        channelName = channelName.replace("[", "").replace("]", "").trim();
        Logger.logLine("channel=" + channelName);
        return channelName;
    }

    /**
     * Logs the entry for this process at error level and stops at the first match.
     */
    public void logRunningProcess(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        for (int i = 0; i < list.size(); i++) {
            ActivityManager.RunningAppProcessInfo temp = list.get(i);
            if (android.os.Process.myPid() == temp.pid) {
                Logger.logError(
                        "processName=" + temp.processName + " pid=" + temp.pid);
                break;
            }
        }
    }
}
