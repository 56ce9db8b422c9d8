package com.zalnolia.screenshot.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalnolia.screenshot.activity.main.HomeActivity;
import com.zalnolia.screenshot.service.ScreenshotService;

/**
 * Invisible target of the control notification's buttons. The "tag" extra picks the job: 0 a
 * screenshot, 1 a region screenshot, 2 the browsing page, 3 a long screenshot. Starting an
 * activity closes the notification shade before the screenshot is taken; having no task affinity,
 * it leaves the app the user was in on screen.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int tag = getIntent().getIntExtra("tag", -1);
        if (0 == tag) {
            ScreenshotService.startScreenshot(this, 1);
        } else if (1 == tag) {
            ScreenshotService.startScreenshot(this, 3);
        } else if (2 == tag) {
            // Index 1 is HomeActivity's browsing page.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("index", 1);
            // This activity runs in a task of its own, so the home screen is sent to the app's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (3 == tag) {
            ScreenshotService.startScreenshot(this, 4);
        }
        finish();
    }
}
