/*
 * Presents a two-option dialog from the dialog_option layout and reports the choice to an
 * OptionListener set through setListener: the first_button view leads to onPrimary and the later
 * view to onLater. onCreate, invoked by the Dialog base class on first show, binds views and
 * handlers. show() widens the window to nine tenths of the display width. Every tap calls the
 * listener and then dismisses.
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

public class OptionDialog extends Dialog {
    private TextView primaryView, laterView;

    /**
     * Must be set before the dialog is shown; both click handlers call it directly.
     */
    private OptionListener listener;

    public OptionDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initViews() {
        primaryView = findViewById(IdRes.first_button);
        laterView = findViewById(IdRes.later);
    }

    private void setListeners() {
        primaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPrimary();
                dismiss();
            }
        });
        laterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLater();
                dismiss();
            }
        });
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.dialog_option);
        initViews();
        setListeners();
    }

    @Override
    public void show() {
        WindowManager wm = (WindowManager) this.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        String sdkVersion = Build.VERSION.SDK;
        Point outSize = null;
        int width = 0;
        // SDK is a numeric string; level 13 introduced Display.getSize, so older levels fall back
        // to getWidth, scaled right away.
        if (Integer.valueOf(sdkVersion) >= 13) {
            outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);
        } else {
            width = wm.getDefaultDisplay().getWidth() * 9 / 10;
        }
        super.show();

        // 90% of the screen width, height wraps the content
        if (Integer.valueOf(sdkVersion) >= 13) {
            // Integer math: a 1080-pixel width yields 972 pixels.
            getWindow().setLayout(outSize.x * 9 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface OptionListener {
        void onPrimary();

        void onLater();
    }
}
