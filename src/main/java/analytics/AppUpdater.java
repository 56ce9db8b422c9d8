/*
 * Runs an in-app update as one chain of steps that switch between the main thread and an IO
 * scheduler. The steps check the config and mark the updater busy, fetch update info, ask the user
 * through an upgrade dialog or go on silently, reuse a matching apk already on disk, try a patch
 * download, then download the full apk and install it. Each step ends the flow early by throwing
 * an InterceptedException, and the final error consumer turns its numeric code into a dialog
 * dismissal, a notifier message or an install; every ending except code 1 puts states[0] back to
 * idle. Activity lifecycle callbacks registered by bindApplication keep a list of started
 * activities, which supplies the dialog context and holds installs back while the app is in the
 * background.
 */
package analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalnolia.screenshot.application.MyApplication;

import app.update.ui.DismissListener;
import app.update.ui.InstallDialogController;
import app.update.ui.ResultCallback;
import app.update.ui.UpgradeDialogController;
import app.updater.FileUtils;
import app.updater.NetworkUtils;
import app.updater.ThreadHelper;

import app.update.UpdateInfo;

import download.Downloader;

import flow.Flow;
import flow.FlowConsumer;
import flow.FlowEmitter;
import flow.FlowStep;
import flow.IoScheduler;
import flow.MainThreadScheduler;

import intercept.InterceptedException;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Process-wide singleton obtained through getInstance. The constructor only seeds state, so the
 * config, the context and lifecycle tracking come later from setConfig and bindApplication.
 */
public class AppUpdater {

    public interface UpdateCallback {
    }

    /**
     * Left null until setConfig is called; getConfig then creates a default one lazily.
     */
    private volatile UpdaterConfig config;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AppUpdater instance;

    /**
     * Application context captured by bindApplication and used for notifier messages, file paths
     * and starting the installer.
     */
    private Context appContext;

    private volatile Set listeners;

    /**
     * Cached result of the update checker, reused by fetchUpdateInfo until it expires. install and
     * the code 5 branch read it after a check has filled it.
     */
    private volatile UpdateInfo updateInfo;
    /**
     * Set only when the apk transfer itself fails, not when verification fails. The next return to
     * the foreground then retries a silent check if the network is allowed.
     */
    private volatile boolean downloadFailed;
    /**
     * True while no activity is started. During that time install only parks its file in
     * pendingFile instead of opening the installer.
     */
    private boolean inBackground;
    /**
     * Activity and file recorded for a forced update, so resumePending can offer the install again
     * when that activity starts.
     */
    private ForegroundState foreground;
    /**
     * File held back by install while the app is in the background; it is installed on the next
     * switch from background to foreground.
     */
    private File pendingFile;
    private Set tasks;

    /**
     * Set by bindApplication; until then checkUpdate and getTopActivity throw
     * IllegalStateException.
     */
    private volatile boolean bound;
    // states[0]: 1 = idle, 18 = checking, 10 = downloading; bit 2 marks a running update
    private volatile int[] states;
    /**
     * Static list of started, not yet stopped activities in start order. The last element is
     * treated as the top activity.
     */
    private static List foregroundActivities = new LinkedList();

    private AppUpdater() {
        init();
    }

    public void checkUpdate( boolean showDialog,  UpdateCallback callback) {
        if(!bound){
            throw new IllegalStateException("未绑定应用,请先绑定应用");
        }
        // Each map step runs on the scheduler named by the observeOn before it, so dialogs stay on
        // the main thread and network or file work runs on IO. Any step can stop the flow by
        // throwing an InterceptedException whose code the error consumer at the end handles.
        Flow.just(showDialog)
                .observeOn(MainThreadScheduler.get())
                .map(new FlowStep() {
                    @Override
                    public Object apply(Object input, FlowEmitter chain) {
                        return checkConfig((Boolean) input, chain);
                    }

                    // Runs on the main thread. It fails with code 9 when validate finds no update
                    // checker and with code 1 when the busy bit of states[0] is set. Otherwise it
                    // claims the slot with 18 before any IO work, so a second call made in the
                    // meantime gets code 1.
                    Boolean checkConfig( Boolean showDialog, FlowEmitter chain) {
                        UpdateLog.info("check update config...");
                        if (!getConfig().validate()) {
                            throw new InterceptedException(9, "必要参数缺失", showDialog);
                        }
                        UpdateLog.info("check update was done");

                        UpdateLog.info("check is busy...");
                        if (isBusy(0)) {
                            throw new InterceptedException(1, "正在检查更新", showDialog);
                        }
                        UpdateLog.info("check is busy was done");
                        setState(0, 18);
                        // The checking dialog is shown only for user-started checks; silent checks
                        // stay invisible here.
                        if (showDialog) {
                            getConfig().getProgressDialog().showChecking(currentContext(), 1);
                        }
                        return showDialog;
                    }
                })
                .observeOn(IoScheduler.get())
                .map(new FlowStep() {
                    @Override
                    public Object apply(Object input, FlowEmitter chain) {
                        return checkHasUpdate((Boolean) input, chain);
                    }

                    // Runs on IO. A null result is passed on unchanged so the next step can report
                    // code 2, and cancelled starts as false.
                    UpdateState checkHasUpdate( Boolean showDialog,  FlowEmitter chain) {
                        UpdateLog.info("check has update...");
                        UpdateInfo updateInfo = fetchUpdateInfo(false, 1);
                        UpdateLog.info("check update done");
                        return new UpdateState(showDialog, updateInfo, false);
                    }
                })
                .observeOn(MainThreadScheduler.get())
                .map(new FlowStep() {
                    @Override
                    public Object apply(Object input, FlowEmitter chain) {
                        return checkNeedUpdate((UpdateState) input, chain);
                    }

                    UpdateState checkNeedUpdate( UpdateState state,  FlowEmitter chain) {
                        // Back on the main thread: missing info gives code 2, and info with no
                        // newer version gives code 3.
                        if (state.updateInfo == null) {
                            throw new InterceptedException(2, "检查更新失败", (Boolean) state.showDialog);
                        }

                        if (!((UpdateInfo) state.updateInfo).isUpdateAvailable()) {
                            throw new InterceptedException(3, "当前已是最新", (Boolean) state.showDialog);
                        }
                        boolean force = ((UpdateInfo) state.updateInfo).isForceUpdate();
                        // The dialog is skipped only when the check was silent, the update is not
                        // forced and isNetworkAllowed accepts the current network; the state then
                        // goes straight on to the download steps. A forced update always shows the
                        // dialog, even for a silent check.
                        if (!(Boolean) state.showDialog && !force && isNetworkAllowed()) {
                            UpdateLog.info("silence update");
                        } else {
                            if (getConfig().getProgressDialog().isShowing()) {
                                getConfig().getProgressDialog().dismiss();
                            }
                            // From here on the flow counts as visible, which later decides the
                            // dialog labels, the failure messages and how install behaves.
                            state.showDialog = Boolean.TRUE;
                            // A forced update makes the upgrade dialog non-cancelable.
                            getConfig().getUpdateDialog().setCancelable(!force);
                            // Dismissing the dialog takes the same path as the which == -1 choice:
                            // handleUpdateChoice either exits, moves the download to the
                            // background or cancels.
                            getConfig().getUpdateDialog().setListener(new DismissListener() {
                                @Override
                                public void onDismissed(Object obj) {
                                    onDismiss((UpgradeDialogController) obj);
                                }

                                public void onDismiss( UpgradeDialogController controller) {
                                    handleUpdateChoice(force, state, chain);
                                }

                            });
                            getConfig().getUpdateDialog().setCallback(new ResultCallback() {
                                @Override
                                public void onResult(Object obj, int which) {
                                    onChoice((UpgradeDialogController) obj, which);
                                }

                                public void onChoice( UpgradeDialogController controller,  int which) {
                                    // which == -1 behaves like a dismissal. which == 0 starts the
                                    // download unless states[0] is already 10, in which case the
                                    // notifier only reports the running download. Any other value
                                    // does nothing.
                                    if (-1 == which) {
                                        handleUpdateChoice(force, state, chain);
                                    } else if (0 == which) {
                                        if (10 == getState(0)) {
                                            getConfig().getUpdateNotifier().onDownloading(appContext);
                                        } else {
                                            // Setting 10 before emitting means a later dismissal
                                            // of this dialog moves the work to the background
                                            // instead of cancelling it.
                                            setState(0, 10);
                                            controller.showBackgroundPrompt((UpdateInfo) state.updateInfo);
                                            chain.setWaiting(false);
                                            chain.emit(state);
                                        }
                                    }
                                }
                            });
                            getConfig().getUpdateDialog().showUpgrade(currentContext(), (UpdateInfo) state.updateInfo, 1);
                            // hold the flow until the user answers the dialog
                            chain.setWaiting(true);
                        }
                        // On the dialog path the waiting flag is set here, and the callbacks above
                        // clear it and emit the state themselves.
                        return state;
                    }

                })
                .observeOn(IoScheduler.get())
                .map(new FlowStep() {
                    @Override
                    public Object apply(Object input, FlowEmitter chain) {
                        return checkLocalFile((UpdateState) input, chain);
                    }

                    // Runs on IO, and a cancelled state becomes code 8. Otherwise an apk already
                    // on disk cuts the flow short: first the path stored in the update info is
                    // tried, then a scan of the download folder. A hit is written back into the
                    // info and thrown as code 4 with the file, which the error consumer installs.
                    UpdateState checkLocalFile( UpdateState state,  FlowEmitter chain) {
                        if ((Boolean) state.cancelled) {
                            throw new InterceptedException(8, "更新被取消", (Boolean) state.showDialog, state);
                        }
                        UpdateLog.info("check local update file...");
                        File apk = null;
                        if (!TextUtils.isEmpty(((UpdateInfo) state.updateInfo).getFilePath())) {
                            apk = new File(((UpdateInfo) state.updateInfo).getFilePath());
                        }
                        if (null == apk || !apk.exists()) {
                            apk = findLocalApk(appContext, (UpdateInfo) state.updateInfo);
                        }
                        if (null != apk && apk.exists()) {
                            ((UpdateInfo) state.updateInfo).setFilePath(apk.getAbsolutePath());
                            throw new InterceptedException(4, "找到本地匹配的文件，提前结束流程", (Boolean) state.showDialog, apk);
                        }
                        UpdateLog.info("check local update done");
                        return state;
                    }
                })
                .subscribeOn(IoScheduler.get())
                .map(new FlowStep() {
                    @Override
                    public Object apply(Object input, FlowEmitter chain) {
                        return downloadPatch((UpdateState) input, chain);
                    }

                    UpdateState downloadPatch( final UpdateState state,  FlowEmitter chain) {
                        // Non-incremental updates go straight to the full download with the state
                        // unchanged.
                        if (!((UpdateInfo) state.updateInfo).isIncremental()) {
                            return state;
                        }
                        // UI changes are posted to the main thread because this step runs on IO.
                        if ((Boolean) state.showDialog) {
                            ThreadHelper.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    getConfig().getUpdateNotifier().onFastUpdateStart(appContext, (UpdateInfo) state.updateInfo);
                                    getConfig().getUpdateDialog().useFastLabel();
                                }
                            });
                        }
                        // Example: installed version 1.0 and target 1.2 give
                        // patch_app_1.0_to_1.2.patch, which is first downloaded as
                        // patch_app_1.0_to_1.2.patch.temp.
                        String patchFileName = "patch_app_" + FileUtils.getVersionName(appContext) + "_to_" + ((UpdateInfo) state.updateInfo).getVersionName() + ".patch";
                        String apkFileName = buildApkName((UpdateInfo) state.updateInfo);
                        File tempFile = new File(getDownloadDir(), patchFileName + ".temp");
                        // The patch is written under a .temp name and gets its final name only
                        // after a complete download.
                        if (downloadFile(((UpdateInfo) state.updateInfo).getPatchUrl(), tempFile.getAbsolutePath())) {
                            File patchFile = new File(getDownloadDir(), patchFileName);
                            tempFile.renameTo(patchFile);
                            // The patch MD5 is checked only when MD5 checking is enabled. The
                            // rebuilt apk below must match both MD5 and SHA-1 whatever those
                            // switches say.
                            if (!((UpdateInfo) state.updateInfo).isMd5Enabled() || FileUtils.verifyMd5(patchFile, ((UpdateInfo) state.updateInfo).getPatchMd5())) {
                                File newApkFile = new File(getDownloadDir(), apkFileName);
                                if (applyPatch(patchFile, newApkFile)) {
                                    if (FileUtils.verifyMd5(newApkFile, ((UpdateInfo) state.updateInfo).getMd5()) && FileUtils.isValid(newApkFile, ((UpdateInfo) state.updateInfo).getSha1())) {
                                        FileUtils.deleteRecursively(patchFile);
                                        // On success the patch file is removed and the flow ends
                                        // early with code 4, carrying the rebuilt apk.
                                        throw new InterceptedException(4, "成功进行增量更新，提前结束流程", (Boolean) state.showDialog, newApkFile);
                                    }
                                }
                                UpdateLog.error("patch failed");
                                // Any patch failure removes the partial apk. The temp file is
                                // removed as well, and the same state goes on to the full
                                // download.
                                FileUtils.deleteRecursively(newApkFile);
                            }
                        }
                        FileUtils.deleteRecursively(tempFile);
                        return state;
                    }
                })
                .subscribeOn(IoScheduler.get())
                .map(new FlowStep() {
                    @Override
                    public Object apply(Object input, FlowEmitter chain) {
                        return downloadUpdate((UpdateState) input, chain);
                    }

                   UpdatePair downloadUpdate( final UpdateState state,  FlowEmitter chain) {
                        // For visible flows the notifier is told about the fallback and the dialog
                        // switches back to normal labels, both on the main thread.
                        if ((Boolean) state.showDialog) {
                            ThreadHelper.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    getConfig().getUpdateNotifier().onFastUpdateFallback(appContext, (UpdateInfo) state.updateInfo);
                                    getConfig().getUpdateDialog().useNormalLabel();
                                }
                            });
                        }
                        UpdateLog.info("download update file...");
                        String apkFileName = buildApkName((UpdateInfo) state.updateInfo);
                        // Example: with apkVersion 2.0 and extension .apk,
                        // update_com.example.app_2.0.apk.temp is downloaded and then renamed to
                        // update_com.example.app_2.0.apk.
                        File tempFile = new File(getDownloadDir(), apkFileName + ".temp");
                        if (downloadFile(((UpdateInfo) state.updateInfo).getDownloadUrl(), tempFile.getAbsolutePath())) {
                            // downloadFailed records only whether the transfer worked; a
                            // verification failure below leaves it false.
                            downloadFailed = false;
                            UpdateLog.info("download update was done");
                            File apk = new File(getDownloadDir(), apkFileName);
                            tempFile.renameTo(apk);
                            // After the rename this removes any temp file that is still left.
                            FileUtils.deleteRecursively(tempFile);
                            // Each check applies only when its switch in the update info is on;
                            // with both switches off the downloaded file is accepted as it is.
                            if ((!((UpdateInfo) state.updateInfo).isMd5Enabled() || FileUtils.verifyMd5(apk, ((UpdateInfo) state.updateInfo).getMd5()))
                                    && (!((UpdateInfo) state.updateInfo).isCheckCodeEnabled() || FileUtils.isValid(apk, ((UpdateInfo) state.updateInfo).getSha1()))) {
                                return new UpdatePair((Boolean) state.showDialog, apk);
                            }
                            // A file that fails verification is deleted, so later scans of the
                            // download folder cannot pick it up.
                            FileUtils.deleteRecursively(apk);
                        } else {
                            downloadFailed = true;
                        }
                        // A failed transfer and a failed verification both end in code 5.
                        throw new InterceptedException(5, "更新失败", (Boolean) state.showDialog);
                    }
                })
                .subscribeOn(IoScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(new FlowConsumer() {
                    @Override
                    public void accept(Object o) {
                        onSuccess((UpdatePair) o);
                    }

                    // Reached only from the full download, since only that step returns an
                    // UpdatePair. The install flag is the inverse of showDialog: a flow that
                    // showed the upgrade dialog installs at once, while a silent flow asks through
                    // the install dialog first.
                    public void onSuccess( UpdatePair res) {
                        UpdateLog.info("begin install by user");
                        getConfig().getUpdateDialog().dismiss();
                        install((File) res.second, !(Boolean) res.first);
                        // The state returns to idle only after the install has been started or
                        // held back.
                        setState(0, 1);
                    }
                }, new FlowConsumer() {
                    @Override
                    public void accept(Object o) {
                        onError((Throwable) o);
                    }

                    // Every path except code 1 resets states[0] to 1, so the next checkUpdate is
                    // not rejected as busy.
                    public void onError( Throwable t) {
                        if (InterceptedException.class.isInstance(t)) {
                            InterceptedException exp = (InterceptedException) t;
                            int code = exp.getCode();
                            UpdateLog.info("intercept by:" + exp.getReason());
                            switch (code) {
                                // a ready apk was found or built
                                case 4:
                                    getConfig().getUpdateDialog().dismiss();
                                    // Uses the same inverted flag as onSuccess.
                                    install((File) exp.getData(null), !exp.isShowDialog());
                                    setState(0, 1);
                                    break;
                                // another check is running
                                case 1:
                                    // The state is left unchanged because it belongs to the check
                                    // that is already running.
                                    if (exp.isShowDialog()) {
                                        getConfig().getUpdateNotifier().onUpdating(appContext);
                                    }
                                    break;
                                // check failed
                                case 2:
                                    // The checking dialog may still be showing for a visible
                                    // check, so it is closed before the message.
                                    getConfig().getProgressDialog().dismiss();
                                    if (exp.isShowDialog()) {
                                        getConfig().getUpdateNotifier().onCheckFailed(appContext);
                                    }
                                    setState(0, 1);

                                    break;
                                // already up to date
                                case 3:
                                    getConfig().getProgressDialog().dismiss();
                                    if (exp.isShowDialog()) {
                                        getConfig().getUpdateNotifier().onLatest(appContext);
                                    }
                                    setState(0, 1);
                                    break;
                                // download or verification failed
                                case 5:
                                    getConfig().getUpdateDialog().dismiss();
                                    if (exp.isShowDialog()) {
                                        getConfig().getUpdateNotifier().onUpdateFailed(appContext);
                                    }
                                    setState(0, 1);
                                    // For a forced update a failure starts the whole check again
                                    // with the same visibility. setState just above clears the
                                    // busy bit, so the new call is not rejected with code 1.
                                    if (updateInfo.isForceUpdate()) {
                                        checkUpdate(exp.isShowDialog(), null);
                                    }
                                    break;
                                // cancelled by the user
                                case 8:
                                    getConfig().getUpdateDialog().dismiss();
                                    setState(0, 1);
                                    break;
                                // invalid configuration
                                case 9:
                                    if (exp.isShowDialog()) {
                                        getConfig().getUpdateNotifier().onCheckFailed(appContext);
                                    }
                                    setState(0, 1);
                                    break;
                                default:
                                    setState(0, 1);
                                    break;
                            }
                        } else {
                            // Exceptions that are not InterceptedException only release the busy
                            // state, with no message.
                            setState(0, 1);
                        }
                    }
                });
    }

    /**
     * Shared by dialog dismissal and the which == -1 choice. A forced update ends the process
     * through exitApp. If the download is already running (state 10), the dialog closes and the
     * notifier reports that it goes on in the background; otherwise the state is marked cancelled
     * and the flow resumes, so checkLocalFile raises code 8.
     */
    private void handleUpdateChoice(boolean force, UpdateState state, FlowEmitter chain) {
        if (force) {
            exitApp();
        }
        if (10 == getState(0)) {
            getConfig().getUpdateDialog().dismiss();
            getConfig().getUpdateNotifier().onSwitchBackground(appContext);
        } else {
            state.cancelled = Boolean.TRUE;
            chain.setWaiting(false);
            chain.emit(state);
        }
    }

    private void init() {

        // Both state slots start at 1, whose busy bit (value 2) is clear.
        states = new int[]{1, 1};
        foreground = new ForegroundState();
        tasks = new HashSet();

    }

    /**
     * A null file is ignored, which makes the install(pendingFile, true) call in
     * onForegroundChanged a no-op when nothing is pending.
     */
    private void install(final File file, boolean showDialog) {
        if (file == null) {
            return;
        }
        // In the background the file is only stored and is installed on the next return to the
        // foreground.
        if (inBackground) {
            pendingFile = file;
        } else {
            pendingFile = null;
            // A forced update also records the top activity through rememberPending, so the
            // install can be offered again when that activity starts.
            if (updateInfo.isForceUpdate()) {
                rememberPending(file);
            }
            // With showDialog true the install dialog decides, and the apk is installed only for
            // result 0; with false the file goes to the installer at once.
            if (showDialog) {
                getConfig().getInstallDialog().setCallback(new ResultCallback() {
                    @Override
                    public void onResult(Object obj, int which) {
                        handleResult((InstallDialogController) obj, which);
                    }

                    public void handleResult(InstallDialogController controller, int resultCode) {
                        getConfig().getInstallDialog().dismiss();
                        // Any other result only closes the dialog and leaves the file on disk.
                        if (resultCode == 0) {
                            FileUtils.installApk(appContext, file);
                        }
                    }
                });

                getConfig().getInstallDialog().setListener(new DismissListener() {
                    @Override
                    public void onDismissed(Object obj) {
                        onDismiss((InstallDialogController) obj);
                    }

                    public void onDismiss(InstallDialogController controller) {
                        getConfig().getInstallDialog().dismiss();
                    }
                });
                getConfig().getInstallDialog().showUpdate(currentContext(), updateInfo);
            } else {
                FileUtils.installApk(appContext, file);
            }
        }
    }

    private void setState(int index, int state) {
        states[index] = state;
    }

    private File getDownloadDir() {
        // The download subfolder of the apk directory is created on each call if it is missing.
        File packageFile = new File(FileUtils.getApkDir(appContext, false), "download");
        packageFile.mkdirs();
        return packageFile;
    }

    /**
     * Double-checked locking: the unsynchronized read covers the common case, and the second check
     * under the lock stops two threads from both constructing.
     */
    public static AppUpdater getInstance() {
        if (instance == null) {
            synchronized (AppUpdater.class) {
                if (instance == null) {
                    instance = new AppUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Accepts only names ending in .apk, in any letter case. When not silent, a name exactly equal
     * to update_<package>_<version>.apk is accepted without opening the file; otherwise, and
     * always in silent mode, FileUtils.verifyApkInfo decides by package and version.
     */
    private static boolean isValidApk( Context context,  File file, String requestPackage, String requestVersion, boolean silence) {
        String packageFileName = file.getName().toLowerCase();
        if (!packageFileName.endsWith(".apk")) {
            return false;
        }
        if (!silence) {
            String baseName = "update_" + requestPackage + "_" + requestVersion + ".apk";
            if (packageFileName.equals(baseName)) {
                return true;
            }
        }
        return FileUtils.verifyApkInfo(context, file, requestPackage, requestVersion);
    }

    /**
     * Tests the busy bit: 18 & 2 = 2 and 10 & 2 = 2 count as busy, while 1 & 2 = 0 counts as idle.
     */
    private boolean isBusy(int index) {
        return 2 == (states[index] & 2);
    }

    /**
     * The activity on top at this moment is the one resumePending later compares against.
     */
    private void rememberPending( File file) {
        foreground.activity = getTopActivity();
        foreground.pendingFile = file;
    }

    /**
     * Calls each listener with 1 for background or 2 for foreground, as onForegroundChanged passes
     * them, plus the current top activity, which is null once the last activity has stopped.
     */
    private void notifyListeners(int which) {
        if (listeners != null) {
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                ((MyApplication.AppStateListener) iter.next()).onAppStateChanged(which, getTopActivity());
            }
        }
    }

    private boolean applyPatch(File patchFile, File sourceFile) {
        return false;
    }



    /**
     * Example: package com.example.app, apk version 2.0 and extension .apk give
     * update_com.example.app_2.0.apk.
     */
    private static String buildApkName( UpdateInfo ui) {
        return "update_" + ui.getPackageName() + "_" + ui.getApkVersion() + ui.getFileExtension();
    }

    /**
     * Called on every activity start, before onForegroundChanged. A remembered forced-update
     * install is offered again only when the starting activity is the exact one recorded; any
     * other start just clears the record, so the offer is made at most once.
     */
    private void resumePending( Activity activity) {
        if (foreground.activity != null) {
            if (activity == foreground.activity) {
                install(foreground.pendingFile, true);
            }
            foreground.reset();
        }
    }

    private boolean isNetworkAllowed() {
        // Because && binds tighter than ||, this reads as flag 1, or flag 2 on Wi-Fi, or flag 4 on
        // 5G. Example: flags = 2 on a mobile connection gives false, so a silent check shows the
        // dialog instead of downloading.
        return getConfig().hasFlag(1)
                || getConfig().hasFlag(2)
                && NetworkUtils.NetworkType.TYPE_WIFI == NetworkUtils.getNetworkType(appContext)
                || getConfig().hasFlag(4)
                && NetworkUtils.NetworkType.TYPE_5G == NetworkUtils.getNetworkType(appContext);
    }

    /**
     * Runs after each start and stop. An empty list means the app is in the background. A list of
     * exactly one entry while flagged as background means the app just came back: it retries a
     * silent check after a failed download when the network allows, installs any file held back,
     * then notifies listeners.
     */
    private void onForegroundChanged() {
        if (foregroundActivities.isEmpty()) {
            inBackground = true;
            UpdateLog.info("切到后台");
            notifyListeners(1);
        } else {
            if (foregroundActivities.size() == 1 && inBackground) {
                inBackground = false;
                if (downloadFailed && isNetworkAllowed()){
                    checkUpdate( false, null);
                }
                install(pendingFile, true);
                UpdateLog.info("切到前台");
                notifyListeners(2);
            }
        }
    }

    private UpdateInfo fetchUpdateInfo(boolean forceUpdate, int checkType) {
        // Double-checked under the instance lock, so concurrent callers ask the update checker
        // once per expiry. The cached info is reused unless forceUpdate is true or the info is
        // missing or expired.
        if (forceUpdate || updateInfo == null || updateInfo.isExpired()) {
            synchronized (this) {
                if (forceUpdate || updateInfo == null || updateInfo.isExpired()) {
                    updateInfo = (UpdateInfo) getConfig().getUpdateChecker().getUpdateInfo(appContext);
                }
            }
        }
        return updateInfo;
    }

    private boolean downloadFile( String url,  String targetFile) {
        // Succeeds only when the downloader returns 0. Progress is logged as an integer
        // percentage, for example 500 of 2000 gives 25%, and is forwarded to the upgrade dialog on
        // the main thread.
        return getConfig().getDownloader().download(url, targetFile, 0.01f, new Downloader.ProgressListener() {
            private void reportProgress(long total, long current) {
                getConfig().getUpdateDialog().updateProgress(total, current);
            }

            @Override
            public void onProgress(long total, long current) {
                UpdateLog.info("download update file..." + String.valueOf(100 * current / total) + "%");
                ThreadHelper.getInstance().runOnMainThread(() -> reportProgress(total, current));
            }
        }) == 0;
    }

    /**
     * Dialogs use the top activity when one is started, otherwise the application context.
     */
    private Context currentContext() {
        Context context = getTopActivity();
        if (context == null) {
            context = appContext;
        }
        return context;
    }

    private Activity getTopActivity() {
        // The most recently started activity that has not stopped counts as the top one; null when
        // none is started.
        if (!bound) throw new IllegalStateException("You must call bindApplication first");
        int len = foregroundActivities.size();
        return len > 0 ? (Activity) foregroundActivities.get(len - 1) : null;
    }

    private void exitApp() {
        // Ends the whole process, so nothing after the call in handleUpdateChoice runs.
        System.exit(0);
    }

    /**
     * Returns the first file, in listing order, that isValidApk accepts for the requested package
     * and version name. Returns null when the folder is empty or cannot be listed.
     */
    private File findLocalApk( Context context,  UpdateInfo requestUpdateInfo) {
        File apkDir = getDownloadDir();
        if (apkDir.exists() && apkDir.isDirectory()) {
            File[] files = apkDir.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0, len = files.length; i < len; i++) {
                    File target = files[i];
                    if (isValidApk(context, target, requestUpdateInfo.getPackageName(), requestUpdateInfo.getVersionName(), getConfig().silent)) {
                        return target;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Example: package com.example.app gives com.example.app.updater.fileprovider.
     */
    public String getFileProviderAuthority() {
        return getAppPackage() + ".updater.fileprovider";
    }

    /**
     * A non-empty custom package from the config replaces the real package name.
     */
    public String getAppPackage() {
        if (!TextUtils.isEmpty(getConfig().getCustomPackage())) {
            return getConfig().getCustomPackage();
        }
        return appContext.getPackageName();
    }

    public int getState(int index) {
        return states[index];
    }

    /**
     * Falls back to a default config with no update checker, so a check run without
     * setUpdateChecker stops with code 9.
     */
    public UpdaterConfig getConfig() {
        if (config == null) {
            synchronized (AppUpdater.class) {
                if (config == null) {
                    config = UpdaterConfig.create();
                }
            }
        }
        return config;
    }

    /**
     * Passing null makes the next getConfig build a fresh default.
     */
    public void setConfig(UpdaterConfig config) {
        this.config = config;
        if(config!=null){
            UpdateLog.enabled = config.isSilent();
        }
    }

    /**
     * Must run before checkUpdate or getTopActivity. The registered callbacks keep
     * foregroundActivities in step with started activities.
     */
    public void bindApplication(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Adding first makes the new activity the top one before a remembered install
                // resumes and before the foreground check sees a list of size one.
                foregroundActivities.add(activity);
                resumePending(activity);
                onForegroundChanged();
                UpdateLog.info("onActivityStarted="+activity.getClass().getName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                //自boolean equals(Object obj)继承而来的
                foregroundActivities.remove(activity);
                //判断当前app在前台还是在后台
                onForegroundChanged();
                UpdateLog.info("onActivityStopped=" + activity.getClass().getName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });
        appContext = app.getApplicationContext();
        bound = true;


    }

    /**
     * Holds the activity and file recorded by rememberPending; reset clears every field once
     * resumePending has acted.
     */
    private static class ForegroundState {
        Activity activity;
        boolean installPending;
        File pendingFile;

        void reset() {
            activity = null;
            installPending = false;
            pendingFile = null;
        }
    }

}
