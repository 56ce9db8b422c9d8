package app.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * The app's own dialog. Its content is built by an AlertController when the dialog is first
 * shown, so every setter must be called before show().
 */
public class DialogHost extends Dialog {
    private final AlertController alert;

    public DialogHost(Context context) {
        super(context, ThemeIds.alertDialogTheme);
        alert = new AlertController(getContext(), this, getWindow());
    }

    AlertController getAlert() {
        return alert;
    }

    /**
     * The values of the extra items under their keys; empty when the dialog has none.
     */
    public Map getExtras() {
        return alert.getExtras();
    }

    /**
     * Soft input mode of the window: 2 keeps the keyboard hidden (text dialogs), 4 lets it show
     * for a view that takes input.
     */
    public void setDialogMode(int mode) {
        getWindow().setSoftInputMode(mode);
    }

    /**
     * Window width and height in pixels, or a LayoutParams constant such as -2 (wrap content).
     */
    public void setLayoutSize(int width, int height) {
        alert.setWindowSize(width, height);
    }

    /**
     * With true, a button click dismisses the dialog after the listener has been told.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        alert.setDismissOnClick(autoDismiss);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alert.show();
    }

    /**
     * Receives list picks and button clicks. data is the tag the dialog was created with.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(DialogHost dialog, Object data, Object item, int position);

        void onButtonClick(DialogHost dialog, Object data, Map extras, int which);
    }
}
