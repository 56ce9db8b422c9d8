/*
 * Shows a text message with a single button, using the dialog_message layout, and notifies a
 * CancelListener when the button is tapped before dismissing. The message is given to the
 * three-argument constructor and copied into the TextView in onCreate, which the Dialog base class
 * runs on the first show. show() then sizes the window to nine tenths of the display width with
 * wrapped height.
 */
package com.zalnolia.screenshot.view.screencustonview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import res.IdRes;
import res.LayoutRes;

public class MessageDialog extends Dialog {
    private TextView messageView;
    private Button button;
    /**
     * Read only once, when the views are set up in onCreate; with the two-argument constructor it
     * stays null.
     */
    private String message;
    private Context context;
    /**
     * Called by the button handler, so set it before the dialog is shown.
     */
    private CancelListener listener;

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    private void initViews() {
        messageView = findViewById(IdRes.message);
        messageView.setText(message);
        button = findViewById(IdRes.cancel_button);
    }

    private void setListeners() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
                dismiss();
            }
        });
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.dialog_message);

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
        // Sizing happens after the base show so the computed width, for example 1440 * 9 / 10 =
        // 1296, is applied to the created window.
        super.show();

        // 90% of the screen width, height wraps the content
        if (Integer.valueOf(sdkVersion) >= 13) {
            getWindow().setLayout(outSize.x * 9 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface CancelListener {
        void cancel();
    }

    public MessageDialog(Context context, int theme, String message) {
        this(context, theme);
        this.message = message;
    }

}
