/*
 * Adds showUpdate, which presents the given UpdateInfo in a dialog bound to the passed context.
 */
package app.update.ui;

import android.content.Context;
import app.update.UpdateInfo;

public interface InstallDialogController extends DialogController {
    public void showUpdate(Context mContext, UpdateInfo info);
}
