/*
 * Dialog-style activity that asks the user to grant the overlay permission. Cancel closes it.
 * Confirm calls OverlayPermissionHelper.canRequest, ignores its result and leaves the activity
 * open. onStart closes it whenever the permission is already granted, including on return from
 * elsewhere.
 */
package com.zalnolia.screenshot.view.dialog;

import android.os.Bundle;
import android.view.View;

import app.accessibility.state.OverlayPermissionHelper;

import com.zalnolia.screenshot.activity.common.MyBaseActivity;

public class ScreenshotPrepareDialog extends MyBaseActivity {

    @Override
    public void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        // Taps outside the window do not close it, so the user has to choose a button.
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
            // The activity is not finished here; the permission check in onStart closes it once
            // the user comes back with the permission granted.
            OverlayPermissionHelper.getInstance(getApplicationContext()).canRequest();
        }
    }

    @Override
    public int getLayoutResId() {
        return res.LayoutRes.screenshotPrepareDialog;
    }

    @Override
    public View getImmersiveView() {
        return findViewById(res.IdRes.dialogContent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the dialog closes right away if the permission was granted
        // before it was first shown.
        if (OverlayPermissionHelper.getInstance(getApplicationContext()).isGranted()) {
            finish();
        }
    }


}
