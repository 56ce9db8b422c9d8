/*
 * The upgrade flow: call showUpgrade first, after which updateProgress and showBackgroundPrompt
 * act on the shown dialog. The label methods choose the progress prefix.
 */
package app.update.ui;

import android.content.Context;
import app.update.UpdateInfo;

public interface UpgradeDialogController extends DialogController {
    void showUpgrade(Context mContext, UpdateInfo info, int type);

    void updateProgress(long total, long current);

    void showBackgroundPrompt(UpdateInfo info);

    void useNormalLabel();

    void useFastLabel();
}
