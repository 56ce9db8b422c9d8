/*
 * Adds showChecking to the common controls for the dialog shown while an update check runs.
 */
package app.update.ui;

import android.content.Context;

public interface CheckingDialogController extends DialogController {
    public void showChecking(Context mContext, int type);
}
