/*
 * Shows a two-button dialog from the dialog_action layout and reports which button was tapped to
 * an ActionListener supplied through setListener. Views are looked up and click handlers attached
 * in onCreate, which the Dialog base class runs on the first show. show() then stretches the
 * window to nine tenths of the display width. Each click calls the listener first and dismisses
 * afterwards.
 */
package com.zalnolia.screenshot.view.screencustonview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import res.IdRes;
import res.LayoutRes;

public class ActionDialog extends Dialog {
    private ImageButton firstButton, secondButton;

    /**
     * Receives the tap callbacks; it has to be set before the dialog is shown because both click
     * handlers call it directly.
     */
    private ActionListener listener;

    public ActionDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initViews() {
        firstButton = findViewById(IdRes.first_button);
        secondButton = findViewById(IdRes.second_button);
    }

    private void setListeners() {
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notified before dismiss, so the callback runs while the dialog is still on
                // screen.
                listener.onPrimary();
                dismiss();
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSecondary();
                dismiss();
            }
        });
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.dialog_action);
        initViews();
        setListeners();
    }

    @Override
    public void show() {
        WindowManager wm = (WindowManager) this.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing;
        // Display.getSize exists only from level 13, and older levels use getWidth instead.
        String sdkVersion = Build.VERSION.SDK;
        Point outSize = null;
        int width = 0;
        if (Integer.valueOf(sdkVersion) >= 13) {
            outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);
        } else {
            width = wm.getDefaultDisplay().getWidth() * 9 / 10;
        }
        super.show();

        // 90% of the screen width, height wraps the content
        if (Integer.valueOf(sdkVersion) >= 13) {
            // Example: a 1080-pixel wide display gives 1080 * 9 / 10 = 972; multiplying before
            // dividing keeps integer truncation to a single step.
            getWindow().setLayout(outSize.x * 9 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface ActionListener {
        void onPrimary();

        void onSecondary();
    }
}
