/*
 * Holds one CompatAlertDialog like BaseDialogHelper, but creates it only for an Activity context.
 * For any other non-null context it returns null and keeps the old dialog; callers throw on that
 * null.
 */
package app.update.ui;

import android.app.Activity;
import android.content.Context;

public abstract class CompatDialogHolder {
    private CompatAlertDialog dialog;

    protected CompatDialogHolder() {

    }

    protected CompatAlertDialog getDialog(Context context) {
        if (dialog == null || dialog.getRealContext() != context) {
            if (context != null) {
                if (Activity.class.isInstance(context))
                    dialog = new CompatAlertDialog(context);
                else
                    return null;
            }
        }
        return dialog;
    }
}
