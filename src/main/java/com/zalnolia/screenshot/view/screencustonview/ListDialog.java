/*
 * Displays a closable dialog from the dialog_list layout holding a ListView, with the dialog
 * itself acting as the click handler for its close icon. The views are found in onCreate, which
 * the Dialog base class runs on the first show, so they are null before that. show() then sets the
 * window to nine tenths of the display width with content height.
 */
package com.zalnolia.screenshot.view.screencustonview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import res.IdRes;
import res.LayoutRes;

public class ListDialog extends Dialog implements View.OnClickListener {
    private ImageView closeView;
    private ListView listView;
    private List items;

    public ListDialog(Context context, int theme, List lists) {
        super(context, theme);
        this.items = lists;
    }

    private void initViews() {
        closeView = findViewById(IdRes.list_close);
        closeView.setOnClickListener(this);
        listView = findViewById(IdRes.list_view);
    }

    @Override
    public void onClick(View view) {
        // Matching by id lets one handler serve several views; only list_close dismisses.
        if (view.getId() == IdRes.list_close) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.dialog_list);
        initViews();
    }

    @Override
    public void show() {
        WindowManager wm = (WindowManager) this.getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        String sdkVersion = Build.VERSION.SDK;
        Point outSize = null;
        int width = 0;
        // API 13 and later read the full display size via getSize; earlier levels take getWidth
        // and scale it immediately, so 480 becomes 432.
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
}
