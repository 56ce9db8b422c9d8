/*
 * Decides whether an update is offered by comparing the running app's version code with the one in
 * the remote config, then fills an UpdateInfo for the updater. When there is no config, or the
 * remote code is not higher, the result is marked unavailable and its other fields stay unset.
 */
package app.update;

import android.content.Context;

import app.display.util.RemoteConfig;

import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.updater.VersionUpdate;

import app.bitmap.effect.Logger;

import res.StringRes;

import updater.UpdateProvider;

public class UpdateChecker implements UpdateProvider {

    @Override
    public updater.UpdateInfo getUpdateInfo(Context context) {
        // This is the local app.update.UpdateInfo, returned through the updater interface.
        UpdateInfo info = new UpdateInfo();

        VersionUpdate result = RemoteConfig.getVersionUpdate();
        Logger.logPair("Update", "check VersionUpdate="+result);

        if (result != null) {

            // 获取当前应用版本号
            int currentVersionCode = MyApplication.getInstance().getVersionCode();
            Logger.logPair("Update", String.format("currentVersion=%1d,newVersionCode=%2d", currentVersionCode, result.getVersionCode()));
            // Only a strictly lower current code counts: a current 12 against a remote 15 offers
            // an update, while a remote 12 does not.
            if (currentVersionCode < result.getVersionCode()) {
                info.setUpdateAvailable(true);
                info.setDownloadUrl(result.getDownloadUrl());
                info.setVersionName(result.getVersionName());
                info.setVersionCode(result.getVersionCode());
                info.setTitle(MyApplication.getInstance().getString(StringRes.updateTitle));
                // 检查是否需要强制更新
                if (result.isForceUpdate(currentVersionCode)) {
                    info.setForceUpdate(true);
                    info.setUpdateContent(result.getForceUpdateContent());
                } else {
                    info.setForceUpdate(false);
                    info.setUpdateContent(result.getUpdateContent());
                }

            } else {
                info.setUpdateAvailable(false);
            }
        } else {
            info.setUpdateAvailable(false);
        }
        return info;
    }


}
