/*
 * A read-only view of one update offer, with one mutable slot: setFilePath records where the
 * downloaded file sits, and later getFilePath calls return it. Implementations supply every value.
 */
package updater;

/**
 * An update record; app.update.UpdateInfo is the app's one.
 */
public interface UpdateInfo {

    boolean isUpdateAvailable();

    int getVersionCode();

    String getVersionName();

    String getTitle();

    String getUpdateContent();

    boolean isForceUpdate();

    String getDownloadUrl();

    String getMd5();

    String getSha1();

    boolean isSilentInstall();

    boolean isAutoInstall();

    String getPackageName();

    boolean isSilentDownload();

    String getFileExtension();

    String getFilePath();

    void setFilePath(String filePath);

    String getSignature();

    boolean isIncremental();

    String getPatchUrl();
}
