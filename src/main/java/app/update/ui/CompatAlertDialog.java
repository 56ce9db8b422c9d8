/*
 * Extends AlertDialog so its buttons can be relabelled, hidden or rebound after the dialog is
 * created, by reading and writing the platform's alert controller fields through ReflectUtil.
 * onCreate marks the dialog as created and replaces each button's click listener. After that
 * point, setButton also rewrites the stored text and the button view, and installs the listeners
 * again. getRealContext unwraps the theme wrapper so holders can compare it with the activity they
 * passed. Reflection failures are logged; hooking then leaves the default listeners in place, and
 * setButtonLabel returns false.
 */
package app.update.ui;

import analytics.UpdateLog;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import reflect.ReflectUtil;

public class CompatAlertDialog extends AlertDialog {
    private boolean dispatchPending = false;
    /**
     * Set once onCreate has built the button views; until then setButton only stores text in the
     * controller.
     */
    private boolean created = false;

    protected CompatAlertDialog(Context context) {
        super(context);
    }

    /**
     * Runs from onCreate after super.onCreate, once the controller's button fields are filled, and
     * again from setButton after creation, so a click sends the button's current message. If
     * any reflective lookup fails, it is logged and the default button listeners stay in place.
     */
    private void hookButtonListeners() {
        try {
            // mAlert is the controller object held inside AlertDialog; each later lookup reads a
            // field from it by name.
            Object mAlert = ReflectUtil.getFieldValue("android.app.AlertDialog", this, "mAlert");

            // The messages are read once and captured by the listener, so a message replaced later
            // is only picked up after another hook, which is why setButton hooks again.
            final View mButtonPositive = (View) ReflectUtil.getFieldValue("com.android.internal.app.AlertController", mAlert, "mButtonPositive");
            final Message mButtonPositiveMessage = (Message) ReflectUtil.getFieldValue("com.android.internal.app.AlertController", mAlert, "mButtonPositiveMessage");
            final View mButtonNegative = (View) ReflectUtil.getFieldValue("com.android.internal.app.AlertController", mAlert, "mButtonNegative");
            final Message mButtonNegativeMessage = (Message) ReflectUtil.getFieldValue("com.android.internal.app.AlertController", mAlert, "mButtonNegativeMessage");
            final View mButtonNeutral = (View) ReflectUtil.getFieldValue("com.android.internal.app.AlertController", mAlert, "mButtonNeutral");
            final Message mButtonNeutralMessage = (Message) ReflectUtil.getFieldValue("com.android.internal.app.AlertController", mAlert, "mButtonNeutralMessage");
            final Handler mHandler = (Handler) ReflectUtil.getFieldValue("com.android.internal.app.AlertController", mAlert, "mHandler");
            final DialogInterface mDialogInterface = (DialogInterface) ReflectUtil.getFieldValue("com.android.internal.app.AlertController", mAlert, "mDialogInterface");

            View.OnClickListener auxListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Obtain a copy of the clicked button's message, if it has one
                    Message buttonMessage = null;
                    // A copy is sent because sendToTarget hands the message to its handler, while
                    // the stored one must stay usable for the next click.
                    if (v == mButtonPositive && mButtonPositiveMessage != null) {
                        buttonMessage = Message.obtain(mButtonPositiveMessage);
                    } else if (v == mButtonNegative && mButtonNegativeMessage != null) {
                        buttonMessage = Message.obtain(mButtonNegativeMessage);
                    } else if (v == mButtonNeutral && mButtonNeutralMessage != null) {
                        buttonMessage = Message.obtain(mButtonNeutralMessage);
                    }
                    if (buttonMessage != null) {
                        buttonMessage.sendToTarget();
                    }
                    if (dispatchPending) {
                        mHandler.obtainMessage(1, mDialogInterface).sendToTarget();
                    }
                }
            };
            // The same listener serves all three buttons and tells them apart by comparing the
            // clicked view.
            mButtonPositive.setOnClickListener(auxListener);
            mButtonNegative.setOnClickListener(auxListener);
            mButtonNeutral.setOnClickListener(auxListener);
        } catch (Exception ex) {
            UpdateLog.printTrace(ex);
        }
    }

    /**
     * Null or empty text hides the button, and any other text shows it. A null view, as before
     * creation, is ignored.
     */
    private void setButtonText(Button button, String text) {
        if (button != null) {
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
            } else {
                button.setText(text);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * AlertDialog wraps the context it is given in a ContextThemeWrapper for its theme, so
     * getContext is not the activity that was passed in; one level of wrapping is removed.
     */
    public Context getRealContext() {
        Context context = getContext();
        if (ContextThemeWrapper.class.isInstance(context)) {
            return ((ContextThemeWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * Writes the text both into the controller's stored text and onto the live button. It returns
     * true whenever reflection did not throw, including for a whichButton outside the three cases,
     * which changes nothing. For example, BUTTON_NEGATIVE with "" hides the negative button.
     */
    public boolean setButtonLabel(int whichButton, String text) {
        boolean succeeded = false;
        try {
            Object mAlert = ReflectUtil.getFieldValue("android.app.AlertDialog", this, "mAlert");
            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    ReflectUtil.setFieldValue("com.android.internal.app.AlertController", "mButtonPositiveText", mAlert, text);
                    Button mButtonPositive = (Button) ReflectUtil.getFieldValue("com.android.internal.app.AlertController", mAlert, "mButtonPositive");
                    setButtonText(mButtonPositive, text);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    ReflectUtil.setFieldValue("com.android.internal.app.AlertController", "mButtonNegativeText", mAlert, text);
                    Button mButtonNegative = (Button) ReflectUtil.getFieldValue("com.android.internal.app.AlertController", mAlert, "mButtonNegative");
                    setButtonText(mButtonNegative, text);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    ReflectUtil.setFieldValue("com.android.internal.app.AlertController", "mButtonNeutralText", mAlert, text);
                    Button mButtonNeutral = (Button) ReflectUtil.getFieldValue("com.android.internal.app.AlertController", mAlert, "mButtonNeutral");
                    setButtonText(mButtonNeutral, text);
                    break;
            }
            succeeded = true;
        } catch (Throwable th) {
            UpdateLog.printTrace(th);
        }
        return succeeded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is set only after super.onCreate because the button views exist only from then
        // on.
        created = true;
        hookButtonListeners();
    }

    /**
     * Before onCreate, super.setButton is enough because the controller builds the buttons from
     * stored text. After creation the views already exist and must be relabelled and hooked again.
     */
    @Override
    public void setButton(int whichButton, CharSequence text,
                          OnClickListener listener) {
        // Once created, text must be non-null, since it is converted with toString for the
        // relabel.
        super.setButton(whichButton, text, listener);
        if (this.created) {
            setButtonLabel(whichButton, text.toString());
            hookButtonListeners();
        }
    }
}
