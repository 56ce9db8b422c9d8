/*
 * Callbacks for the stages of checking, downloading and installing an update, each given a context
 * to show feedback in. The fast-update callbacks also receive the UpdateInfo.
 */
package app.update.ui;

import android.content.Context;
import app.update.UpdateInfo;

public interface UpdateNotifier {
    public void onCheckFailed(Context context);

    public void onDownloading(Context context);

    public void onUpdating(Context context);

    public void onSwitchBackground(Context context);

    public void onFastUpdateFallback(Context context, UpdateInfo info);

    public void onFastUpdateStart(Context context, UpdateInfo info);

    public void onUpdateFailed(Context context);

    public void onLatest(Context context);
}
