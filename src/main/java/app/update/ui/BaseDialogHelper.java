/*
 * Keeps one CompatAlertDialog for subclasses and rebuilds it when they pass a different non-null
 * context. isShowing and dismiss pass null, so they act on the current dialog and never create
 * one.
 */
package app.update.ui;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialogHelper {

    private CompatAlertDialog dialog;

    public boolean isShowing() {
        Dialog dialog = getDialog(null);
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        Dialog dialog = getDialog(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected CompatAlertDialog getDialog(Context context) {
        // Comparing the unwrapped context lets the same activity reuse its dialog. A null context
        // keeps whatever dialog exists, which may be none.
        if (dialog == null || dialog.getRealContext() != context) {
            if (context != null)
                dialog = new CompatAlertDialog(context);
        }
        return dialog;
    }
}
