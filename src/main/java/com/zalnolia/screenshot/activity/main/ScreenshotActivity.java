package com.zalnolia.screenshot.activity.main;

import android.os.Bundle;
import android.view.View;

import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.service.ScreenshotService;

/**
 * This activity has no layout or root view. Any click asks ScreenshotService for a full
 * screenshot before the base click handling runs.
 */
public class ScreenshotActivity extends MyBaseActivity {


    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public View getImmersiveView() {
        return null;
    }

    @Override
    public void initContentView(Bundle savedInstanceState) {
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
        ScreenshotService.startScreenshot(this, 1);
        super.onClick(v);
    }
}
