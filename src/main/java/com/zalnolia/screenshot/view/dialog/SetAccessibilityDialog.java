/*
 * Dialog-style activity that asks the user to turn on accessibility. Cancel closes it. Confirm
 * opens the system accessibility settings through AccessibilityHelper, then closes it. start
 * launches it from any Context.
 */
package com.zalnolia.screenshot.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalnolia.screenshot.activity.common.MyBaseActivity;

import app.device.AccessibilityHelper;

public class SetAccessibilityDialog extends MyBaseActivity {

    @Override
    public void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        setFinishOnTouchOutside(false);
        setTitle("");
        findViewById(res.IdRes.cancelButton).setOnClickListener(this);
        findViewById(res.IdRes.confirmButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (res.IdRes.cancelButton == id) {
            finish();
        } else if (res.IdRes.confirmButton == id) {
            // The application context is passed, so the helper does not depend on this activity
            // staying alive.
            AccessibilityHelper.openAccessibilitySettings(getApplicationContext());
            // Finishes straight after launching settings, so the dialog is gone when the user
            // comes back.
            finish();
        }
    }

    @Override
    public int getLayoutResId() {
        return res.LayoutRes.setAccessibilityDialog;
    }

    @Override
    public View getImmersiveView() {
        return findViewById(res.IdRes.dialogContent);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SetAccessibilityDialog.class);
        // Android requires NEW_TASK when an activity is started from a non-Activity context such
        // as a service or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
