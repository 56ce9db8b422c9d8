/*
 * Shows the upgrade prompt and then reuses the same dialog as a progress display. updateProgress
 * rewrites the positive button as a label prefix plus a percentage. showBackgroundPrompt relabels
 * the buttons. useNormalLabel or useFastLabel must run before updateProgress, or the prefix is
 * null and the label begins with "null". A click reports 0 or -1 to ResultCallback, and a cancel
 * goes to DismissListener.
 */
package app.update.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import app.update.UpdateInfo;

public class UpgradeDialog extends CompatDialogHolder implements
        UpgradeDialogController, DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    private String titlePrefix;
    /**
     * Defaults to false, so the dialog is not cancelable unless setCancelable(true) comes before
     * showUpgrade.
     */
    private boolean cancelable;

    private DismissListener cancelListener;
    private ResultCallback resultCallback;

    @Override
    public void useFastLabel() {
        titlePrefix = "快速更新";
    }

    @Override
    public void setCancelable(boolean flag) {
        // Once a dialog exists, the flag goes straight to it without updating the stored field, so
        // a later showUpgrade applies the stored value again.
        Dialog dialog = getDialog(null);
        if (dialog != null) {
            dialog.setCancelable(flag);
        } else
            cancelable = flag;
    }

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

    @Override
    public void setCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    @Override
    public void showBackgroundPrompt(UpdateInfo info) {
        // Does nothing if no dialog has been shown yet.
        CompatAlertDialog dialog = getDialog(null);
        if (dialog != null) {

            // A forced update never got a negative button, and giving it a non-empty label would
            // make that hidden button visible.
            if (!info.isForceUpdate()) {
                dialog.setButtonLabel(DialogInterface.BUTTON_NEGATIVE,
                        "后台更新");
            }
            dialog.setButtonLabel(DialogInterface.BUTTON_POSITIVE, "升级中...");
        }
    }

    @Override
    public void useNormalLabel() {
        titlePrefix = "更新";
    }

    @Override
    public void setListener(DismissListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void showUpgrade(Context context, UpdateInfo info, int type) {
        // The dialog is reused for the same activity, and a non-activity context throws
        // IllegalArgumentException.
        CompatAlertDialog dialog = getDialog(context);
        if (dialog == null)
            throw new IllegalArgumentException("The context pass to dialog should be activity context");

        dialog.setTitle(info.getTitle());
        dialog.setOnCancelListener(this);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(cancelable);
        dialog.setMessage(info.getUpdateContent());
        if (info.isForceUpdate()) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "升级", this);
        } else {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "下次再说", this);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "升级", this);
        }
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface di, int what) {
        if (resultCallback != null) {
            resultCallback.onResult(this, DialogInterface.BUTTON_POSITIVE == what ? 0 : -1);
        }
    }

    @Override
    public void updateProgress(long total, long current) {
        CompatAlertDialog dialog = getDialog(null);
        if (dialog != null) {
            // For example, total 2048 and current 512 give 512*100/2048 = 25, so the label is the
            // prefix followed by "25%". A total of 0 throws ArithmeticException. The prefix
            // becomes part of the format string, so it must not contain '%'.
            dialog.setButtonLabel(DialogInterface.BUTTON_POSITIVE,
                    String.format(titlePrefix + "%1$d%%", current * 100 / total));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onDismissed(this);
        }
    }
}
