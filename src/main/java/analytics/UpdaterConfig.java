/*
 * Holds the collaborators and switches the updater reads: downloader, checking, upgrade and
 * install dialogs, notifier and update checker, plus a network flag bitmask and a silent switch.
 * create builds a config with the default downloader, dialogs and toast notifier but no update
 * checker, so validate fails until setUpdateChecker is called. The setters return the same config
 * so calls can be chained.
 */
package analytics;

import app.update.ui.CheckingDialog;
import app.update.ui.CheckingDialogController;
import app.update.ui.InstallDialog;
import app.update.ui.InstallDialogController;
import app.update.ui.ToastUpdateNotifier;
import app.update.ui.UpdateNotifier;
import app.update.ui.UpgradeDialog;
import app.update.ui.UpgradeDialogController;

import app.update.UpdateChecker;

import download.DefaultDownloader;
import download.DownloadClient;
import download.Downloader;

public class UpdaterConfig {

    /**
     * Bitmask read through hasFlag by AppUpdater.isNetworkAllowed: 1 allows any network, 2 Wi-Fi,
     * 4 5G; 0 allows none, so silent checks still show the dialog.
     */
    int flags = 0;
    /**
     * When true, findLocalApk never accepts a file by its name alone and always checks package and
     * version through FileUtils.verifyApkInfo.
     */
    boolean silent = false;
    private Downloader downloader;
    /**
     * When non-empty, replaces the application package in getAppPackage and in the file provider
     * authority.
     */
    String customPackage;
    private CheckingDialogController progressDialog;
    private UpgradeDialogController updateDialog;
    private InstallDialogController installDialog;
    private UpdateNotifier updateNotifier;
    private UpdateChecker updateChecker;

    private UpdaterConfig(){
        downloader = new DefaultDownloader(DownloadClient.getDefault());
        progressDialog = new CheckingDialog();
        updateDialog = new UpgradeDialog();
        installDialog = new InstallDialog();
        updateNotifier = new ToastUpdateNotifier();
    }
    public static UpdaterConfig create(){
        return new UpdaterConfig();
    }
    /**
     * Only the update checker is required; every other collaborator has a default.
     */
    public boolean validate(){
        if(updateChecker==null){
            UpdateLog.error(String.format("'mUpdateChecker' CAN NOT BE empty but result is mUpdateChecker[%1$s]",
                    updateChecker == null ? "null" : updateChecker.toString()));
            return false;
        }
        return true;
    }
    /**
     * True only when all bits of flag are set: flags = 3 gives hasFlag(2) as 3 & 2 = 2, true, and
     * hasFlag(4) as 0, false.
     */
    boolean hasFlag(int flag) {
        return flag == (flags & flag);
    }
    public Downloader getDownloader() {
        return downloader;
    }
    public InstallDialogController getInstallDialog() {
        return installDialog;
    }
    public String getCustomPackage() {
        return customPackage;
    }
    public UpdateNotifier getUpdateNotifier() {
        return updateNotifier;
    }
    public CheckingDialogController getProgressDialog() {
        return progressDialog;
    }
    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
    public UpgradeDialogController getUpdateDialog() {
        return updateDialog;
    }
    public boolean isSilent() {
        return silent;
    }
    public UpdaterConfig setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }
    public UpdaterConfig setFlags(int flags) {
        this.flags = flags;
        return this;
    }
    public UpdaterConfig setUpdateChecker(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
        return this;
    }
}
