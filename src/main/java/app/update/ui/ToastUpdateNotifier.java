/*
 * Reports each update stage as a short toast. One Toast instance is reused, and its text is
 * replaced before each show. onUpdateFailed picks its message from the current network type.
 * onFastUpdateFallback shows a message only for incremental updates.
 */
package app.update.ui;

import android.content.Context;
import android.widget.Toast;
import app.update.UpdateInfo;
import app.updater.NetworkUtils;

public class ToastUpdateNotifier implements UpdateNotifier {
    private Toast toast;

    @Override
    public void onCheckFailed(Context context) {
        getToast(context).setText("检查更新失败！");
        getToast(context).show();

    }

    @Override
    public void onDownloading(Context context) {
        getToast(context).setText("正在下载更新文件...");
        getToast(context).show();
    }

    @Override
    public void onUpdating(Context context) {
        getToast(context).setText("正在更新中...");
        getToast(context).show();
    }

    @Override
    public void onSwitchBackground(Context context) {
        getToast(context).setText("已切换到后台更新～");
        getToast(context).show();
    }

    @Override
    public void onFastUpdateFallback(Context context, UpdateInfo info) {
        // A non-incremental update shows nothing here.
        if (info.isIncremental()) {
            getToast(context).setText("快速更新失败，已为您切换到普通更新。");
            getToast(context).show();
        }
    }

    @Override
    public void onFastUpdateStart(Context context, UpdateInfo info) {
        getToast(context).setText("正在尝试快速更新。");
        getToast(context).show();
    }

    @Override
    public void onUpdateFailed(Context context) {
        NetworkUtils.NetworkType ntype = NetworkUtils.getNetworkType(context);

        final String tips;
        // No network, or an unknown type, adds a hint to check the connection; any other type
        // shows the plain failure text.
        if (NetworkUtils.NetworkType.TYPE_NONE == ntype
                || NetworkUtils.NetworkType.TYPE_UNKNOWN == ntype) {
            tips = "更新失败！【请确保网络畅通】";
        } else {
            tips = "更新失败！";
        }

        getToast(context).setText(tips);
        getToast(context).show();
    }

    @Override
    public void onLatest(Context context) {
        getToast(context).setText("当前已是最新～");
        getToast(context).show();
    }

    protected Toast getToast(Context context) {
        // The first context passed builds the toast, and later calls with another context keep
        // reusing that first one.
        if (toast == null)
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        return toast;
    }
}
