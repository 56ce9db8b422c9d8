package com.zalnolia.screenshot.activity.main;

import android.os.Bundle;
import android.view.View;

import com.melsabex.assistant.screenshot.ScreenshotLauncher;
import com.zalnolia.screenshot.activity.common.MyBaseActivity;

/**
 * This activity has no layout or root view. Any click starts ScreenshotLauncher with null
 * arguments before the base click handling runs.
 */
public class ScreenshotActivity extends MyBaseActivity {


    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View getRootView() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        v.getId();
        ScreenshotLauncher.start(this, null, null);
        super.onClick(v);
    }
}
