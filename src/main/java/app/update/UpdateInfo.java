package app.update;

import com.zalnolia.screenshot.application.MyApplication;

public class UpdateInfo implements updater.UpdateInfo {
    private int versionCode; //版本更新号
    private String versionName; //版本更新显示文字
    private String title; //升级的提示title
    private String updateContent; //升级内容
    private String downloadUrl;
    private boolean forceUpdate;
    private String filePath;
    private boolean updateAvailable;

    @Override
    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUpdateContent() {
        return updateContent;
    }

    @Override
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getMd5() {
        return null;
    }

    @Override
    public String getSha1() {
        return null;
    }

    @Override
    public boolean isSilentInstall() {
        return false;
    }

    @Override
    public boolean isAutoInstall() {
        return false;
    }

    @Override
    public String getPackageName() {
        return MyApplication.getInstance().getPackageName();
    }

    @Override
    public boolean isSilentDownload() {
        return false;
    }

    @Override
    public String getFileExtension() {
        return ".apk";
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getSignature() {
        return null;
    }

    @Override
    public boolean isIncremental() {
        return false;
    }

    @Override
    public String getPatchUrl() {
        return null;
    }

    /**
     * A record without an update is read again on the next check: the remote config may have
     * arrived since. A record with one is kept, with the file path found for it.
     */
    public boolean isExpired() {
        return !updateAvailable;
    }

    /**
     * The update JSON carries no MD5, so none is checked.
     */
    public boolean isMd5Enabled() {
        return false;
    }

    /**
     * The update JSON carries no check code (SHA-1), so none is checked.
     */
    public boolean isCheckCodeEnabled() {
        return false;
    }

    public String getPatchMd5() {
        return null;
    }

    /**
     * The version in the downloaded file's name: the version name, which the search for an
     * already downloaded file compares with.
     */
    public String getApkVersion() {
        return versionName;
    }


    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
