/*
 * Asks the user to confirm one action in a dialog built from the dialog_confirm layout, telling a
 * ConfirmListener only when the confirming view is tapped. onCreate, which the Dialog base class
 * calls on first show, binds the two views and their handlers. show() widens the window to nine
 * tenths of the display width. Tapping the other view simply dismisses without any callback.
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

public class ConfirmDialog extends Dialog {
    private TextView keepView, deleteView;

    /**
     * Needed only by the deleteView handler; keepView dismisses without touching it.
     */
    private ConfirmListener listener;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initViews() {
        // keepView takes the confirm id and only dismisses; deleteView takes the cancel id and is
        // the one that calls onConfirm.
        keepView = findViewById(IdRes.confirm);
        deleteView = findViewById(IdRes.cancel);
    }

    private void setListeners() {
        keepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                dismiss();
            }
        });
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.dialog_confirm);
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
        if (Integer.valueOf(sdkVersion) >= 13) {
            outSize = new Point();
            wm.getDefaultDisplay().getSize(outSize);
        } else {
            width = wm.getDefaultDisplay().getWidth() * 9 / 10;
        }
        // Width is measured before showing and applied to the window afterwards; for a 720-pixel
        // display that is 720 * 9 / 10 = 648.
        super.show();

        // 90% of the screen width, height wraps the content
        if (Integer.valueOf(sdkVersion) >= 13) {
            getWindow().setLayout(outSize.x * 9 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
