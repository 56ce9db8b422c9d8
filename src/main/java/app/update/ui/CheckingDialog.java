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
}
