package app.update.ui;

import android.content.Context;

public class CheckingDialog extends BaseDialogHelper implements
        CheckingDialogController {

    @Override
    public void showChecking(Context context, int type) {
        // BaseDialogHelper accepts any non-null context, so this check only fails when context is
        // null and no dialog is cached.
        CompatAlertDialog dialog = getDialog(context);

        if (dialog == null)
            throw new IllegalArgumentException("The context pass to dialog should be activity context");

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("正在检查更新...");
        dialog.show();
    }

    /**
     * Acts on the shown dialog only; showChecking makes it non-cancelable again.
     */
    @Override
    public void setCancelable(boolean flag) {
        CompatAlertDialog dialog = getDialog(null);
        if (dialog != null) {
            dialog.setCancelable(flag);
        }
    }

    /**
     * The checking dialog has no buttons, so there is no result to report.
     */
    @Override
    public void setCallback(ResultCallback callback) {
    }

    /**
     * The checking dialog can't be cancelled, so there is no cancel to report.
     */
    @Override
    public void setListener(DismissListener listener) {
    }
}
