/*
 * Shows a two-choice dialog from the dialog_choice layout and forwards the user's pick to a
 * ChoiceListener set through setListener. onCreate, run by the Dialog base class on first show,
 * binds the views and click handlers. show() then sizes the window to nine tenths of the display
 * width with wrapped height. Every click invokes the listener and then dismisses.
 */
package com.zalnolia.screenshot.view.screencustonview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import res.IdRes;
import res.LayoutRes;

public class ChoiceDialog extends Dialog {
    private TextView discardView, saveView;

    private ChoiceListener listener;

    public ChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initViews() {
        // discardView comes from the confirm id and triggers onSkip, while saveView comes from the
        // cancel id and triggers onConfirm.
        discardView = findViewById(IdRes.confirm);
        saveView = findViewById(IdRes.cancel);
    }

    private void setListeners() {
        discardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSkip();
                dismiss();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                dismiss();
            }
        });
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.dialog_choice);
        initViews();
        setListeners();
    }

    @Override
    public void show() {
        WindowManager wm = (WindowManager) this.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // The SDK string is parsed to an int; from level 13 the full size comes from getSize and
        // is scaled after showing, while below it the 90% width is computed up front.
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
            getWindow().setLayout(outSize.x * 9 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface ChoiceListener {
        void onSkip();

        void onConfirm();
    }
}
