/*
 * Shows an install prompt for an UpdateInfo and reports the user's choice. A button click goes to
 * ResultCallback with 0 for the positive button and -1 for any other. A cancel goes to
 * DismissListener instead. Both listeners are read when the event fires, so setting them after
 * showUpdate still works. The control methods pass null to getDialog and so act only on a dialog
 * already shown.
 */
package app.update.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import app.update.UpdateInfo;

public class InstallDialog extends CompatDialogHolder implements
        InstallDialogController, DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    private DismissListener cancelListener;
    private ResultCallback resultCallback;

    @Override
    public void dismiss() {
        Dialog dialog = getDialog(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        Dialog dialog = getDialog(null);
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Before the first showUpdate there is no dialog and the flag is dropped; showUpdate sets
     * cancelability itself.
     */
    @Override
    public void setCancelable(boolean flag) {
        Dialog dialog = getDialog(null);
        if (dialog != null) {
            dialog.setCancelable(flag);
        }
    }

    @Override
    public void showUpdate(Context context, UpdateInfo info) {
        // The dialog is reused for the same activity, and a non-activity context throws
        // IllegalArgumentException.
        CompatAlertDialog dialog = getDialog(context);
        if (dialog == null)
            throw new IllegalArgumentException("The context pass to dialog should be activity context");

        dialog.setTitle(info.getTitle());
        dialog.setOnCancelListener(this);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setMessage(info.getUpdateContent());
        // A forced update cannot be cancelled and offers only the positive button. Otherwise the
        // dialog is cancelable and also gets a negative button.
        if (info.isForceUpdate()) {
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "安装", this);
        } else {
            dialog.setCancelable(true);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "下次再说", this);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "安装", this);
        }
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface di, int what) {
        if (resultCallback != null) {
            // For example, BUTTON_POSITIVE (-1 in DialogInterface) maps to 0, and BUTTON_NEGATIVE
            // (-2) maps to -1.
            resultCallback.onResult(this, DialogInterface.BUTTON_POSITIVE == what ? 0 : -1);
        }
    }

    @Override
    public void setCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    @Override
    public void setListener(DismissListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onDismissed(this);
        }
    }
}
