/*
 * An AlertDialog whose buttons can be added or relabeled even after it is shown, with button
 * presses forwarded to one OnDialogClickListener. addButton makes the dialog itself the platform
 * listener, so onClick passes each press on to the callback. onCreate marks the dialog as created
 * and uses reflection on the platform AlertController to replace the click listeners of the
 * positive, negative and neutral buttons. After creation, setButton rewrites the live button text
 * and hooks the buttons again. A key-value map and a result tag let callers attach their own data
 * to the dialog.
 */
package org.ixrotor.android.lib.permission;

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

import java.util.HashMap;
import java.util.Map;

import reflect.ReflectUtil;

class PermissionDialog extends AlertDialog implements DialogInterface.OnClickListener {
    /**
     * Read by the hooked click listener each time a button is pressed, so changing it takes effect
     * on the next click without hooking the buttons again.
     */
    private boolean notifyListener = false;
    /**
     * Set only in onCreate. Until then, setButton relies on the platform building the buttons from
     * the stored text.
     */
    private boolean created = false;
    /**
     * Raw map for caller data. getExtra returns null for a key that was never put, and putting the
     * same key again replaces the value.
     */
    private Map extras = new HashMap();
    private String resultTag;
    /**
     * Receives every click from buttons added through addButton. Buttons set with a different
     * listener bypass it.
     */
    private OnDialogClickListener callback;

    protected PermissionDialog(Context context) {
        super(context);
    }

    // Replaces the AlertController's button listeners; the controller's handler is only messaged when notifyListener is set.
    // Runs again from setButton after creation, so a click sends the button's current message
    private void hookButtons() {
        // Any reflective failure, such as a missing field or a null button view, is swallowed.
        // Buttons that were not reached keep the controller's own listeners.
        try {
            Object alertController = ReflectUtil.getFieldValue("android.app.AlertDialog", this, "mAlert");
            final View positiveButton = (View) ReflectUtil.getFieldValue("com.android.internal.app.AlertController",
                    alertController, "mButtonPositive");
            final Message positiveMessage = (Message) ReflectUtil.getFieldValue("com.android.internal.app.AlertController",
                    alertController, "mButtonPositiveMessage");
            final View negativeButton = (View) ReflectUtil.getFieldValue("com.android.internal.app.AlertController",
                    alertController, "mButtonNegative");
            final Message negativeMessage = (Message) ReflectUtil.getFieldValue("com.android.internal.app.AlertController",
                    alertController, "mButtonNegativeMessage");
            final View neutralButton = (View) ReflectUtil.getFieldValue("com.android.internal.app.AlertController",
                    alertController, "mButtonNeutral");
            final Message neutralMessage = (Message) ReflectUtil.getFieldValue("com.android.internal.app.AlertController",
                    alertController, "mButtonNeutralMessage");
            final Handler handler = (Handler) ReflectUtil.getFieldValue("com.android.internal.app.AlertController",
                    alertController, "mHandler");
            final DialogInterface dialogInterface = (DialogInterface) ReflectUtil
                    .getFieldValue("com.android.internal.app.AlertController", alertController, "mDialogInterface");

            View.OnClickListener hookListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message whichMessage = null;

                    // The branches compare views by identity, so a press on a view that is not one
                    // of the three cached buttons sends no button message.
                    if (view == positiveButton && positiveMessage != null) {
                        // A copy is sent because a sent Message is recycled after dispatch. The
                        // stored template must stay usable for the next click.
                        whichMessage = Message.obtain(positiveMessage);
                    } else if (view == negativeButton && negativeMessage != null) {
                        whichMessage = Message.obtain(negativeMessage);
                    } else if (view == neutralButton && neutralMessage != null) {
                        whichMessage = Message.obtain(neutralMessage);
                    }
                    if (whichMessage != null) {
                        whichMessage.sendToTarget();
                    }
                    if (notifyListener) {
                        Message msg = handler.obtainMessage(1, dialogInterface);
                        msg.sendToTarget();
                    }
                }
            };
            // If the positive button view is null, this throws before the other two buttons are
            // hooked, and the catch below ends the method.
            positiveButton.setOnClickListener(hookListener);
            negativeButton.setOnClickListener(hookListener);
            neutralButton.setOnClickListener(hookListener);
        } catch (Exception e) {
        }
    }

    /**
     * A null button view is skipped. Null or empty text hides the button with GONE instead of
     * showing a blank label.
     */
    private void updateButton(Button button, String text) {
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
     * Unwraps only one ContextThemeWrapper layer. Any other context is returned unchanged.
     */
    public Context getUnthemedContext() {
        Context ctx = getContext();
        if (ContextThemeWrapper.class.isInstance(ctx)) {
            return ((ContextThemeWrapper) ctx).getBaseContext();
        }
        return ctx;
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public interface OnDialogClickListener {
        void onClick(PermissionDialog dialog, int which);
    }

    public String getResultTag() {
        return resultTag;
    }

    public void setNotifyListener(boolean enabled) {
        notifyListener = enabled;
    }

    /**
     * Registers this dialog as the listener, so a press reaches onClick and then the callback with
     * the same which value.
     */
    public void addButton(int whichButton, CharSequence text) {
        setButton(whichButton, text, this);
    }

    /**
     * Updates both the controller's stored text and the live button. For example, BUTTON_NEGATIVE
     * with "" stores "" and hides the negative button. An unknown whichButton matches no case and
     * still returns true. The method returns false only when reflection throws.
     */
    public boolean applyButtonText(int whichButton, String text) {
        Object alert = null;
        boolean success = false;
        try {
            alert = ReflectUtil.getFieldValue("android.app.AlertDialog", this, "mAlert");
            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    ReflectUtil.setFieldValue("com.android.internal.app.AlertController", "mButtonPositiveText",
                            alert, text);
                    updateButton((Button) ReflectUtil.getFieldValue("com.android.internal.app.AlertController",
                            alert, "mButtonPositive"), text);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    ReflectUtil.setFieldValue("com.android.internal.app.AlertController", "mButtonNegativeText",
                            alert, text);
                    updateButton((Button) ReflectUtil.getFieldValue("com.android.internal.app.AlertController",
                            alert, "mButtonNegative"), text);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    ReflectUtil.setFieldValue("com.android.internal.app.AlertController", "mButtonNeutralText",
                            alert, text);
                    updateButton((Button) ReflectUtil.getFieldValue("com.android.internal.app.AlertController",
                            alert, "mButtonNeutral"), text);
                    break;
            }
            success = true;
        } catch (Throwable e) {
        }
        return success;
    }

    public void setCallback(OnDialogClickListener callback) {
        this.callback = callback;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public void setResultTag(String tag) {
        this.resultTag = tag;
    }

    /**
     * callback for button click
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no callback set, the press is dropped silently.
        if (callback != null) {
            callback.onClick(this, which);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the controller's button views, so the reflected button fields
        // hookButtons reads are filled only after this call.
        super.onCreate(savedInstanceState);
        created = true;
        hookButtons();
    }

    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        super.setButton(whichButton, text, listener);
        // Before creation, super.setButton is enough, since the controller builds buttons from the
        // stored text. After creation the live button must be updated and hooked again. Text must
        // be non-null here, or toString throws.
        if (created) {
            applyButtonText(whichButton, text.toString());
            hookButtons();
        }
    }
}
