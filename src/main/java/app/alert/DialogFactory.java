/*
 * Both public builders share one path: createParams copies icon, layout, title, button labels and
 * listener into an AlertController.AlertParams, the builder adds either a message or a custom
 * view, and create wraps it in a new DialogHost, applies the params to that dialog's controller
 * and stores the tag as button data. The dialog comes back unshown, so callers can still set its
 * mode, size or auto-dismiss before show().
 */
package app.alert;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

/**
 * Builds the app's dialogs. Each button reports its index and the tag to the listener.
 */
public abstract class DialogFactory {

    /**
     * An iconId or layoutId of 0 means no icon and the default layout. An empty text shows no
     * message.
     */
    public static DialogHost createTextDialog(Context context, int iconId, int layoutId, CharSequence title,
                                              CharSequence text, String[] buttons,
                                              DialogHost.OnItemSelectedListener listener, Object tag) {
        AlertController.AlertParams params = createParams(context, iconId, layoutId, title, buttons, listener);
        // isEmpty treats null and "" alike, so both leave the message unset.
        if (!TextUtils.isEmpty(text)) {
            params.message = text;
        }
        return create(context, params, tag);
    }

    /**
     * Like createTextDialog, with the given view as the content.
     */
    public static DialogHost createViewDialog(Context context, int iconId, int layoutId, CharSequence title,
                                              View view, String[] buttons,
                                              DialogHost.OnItemSelectedListener listener, Object tag) {
        AlertController.AlertParams params = createParams(context, iconId, layoutId, title, buttons, listener);
        // Set with no check; a null view is passed through as it is.
        params.customView = view;
        return create(context, params, tag);
    }

    private static AlertController.AlertParams createParams(Context context, int iconId, int layoutId,
                                                            CharSequence title, String[] buttons,
                                                            DialogHost.OnItemSelectedListener listener) {
        AlertController.AlertParams params = new AlertController.AlertParams(context);
        params.iconId = iconId;
        params.layoutId = layoutId;
        params.title = title;
        params.items = buttons;
        params.listener = listener;
        return params;
    }

    private static DialogHost create(Context context, AlertController.AlertParams params, Object tag) {
        DialogHost dialog = new DialogHost(context);
        // The params must reach the controller before show(), because DialogHost builds its
        // content in onCreate.
        params.apply(dialog.getAlert());
        dialog.getAlert().setButtonData(tag);
        return dialog;
    }
}
