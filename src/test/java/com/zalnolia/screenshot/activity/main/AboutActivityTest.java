/*
 * Checks the About screen as reached from the settings screen. The settings About button must
 * start AboutActivity, whose name and version lines come from the app's string resources and
 * package info. Both the Back key and the on-screen back button must finish it, while the settings
 * screen stays open.
 */
package com.zalnolia.screenshot.activity.main;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalnolia.screenshot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsNameAndVersionAndBackReturnsToSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenSettingActivity settings = Robolectric.buildActivity(ScreenSettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_setting_about).performClick();
        // The intent recorded for this click is reused below, so the About screen is built exactly
        // as the settings screen asked for it.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), start.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, start).setup().get();
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("版本 " + version, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // A full key press, down then up, is sent as the system would deliver it; the settings
        // screen underneath must not finish with it.
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(about.isFinishing());
        assertFalse(settings.isFinishing());

        // A second instance is needed because the first one is already finishing after Back.
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class, start).setup().get();
        again.findViewById(R.id.about_back).performClick();
        assertTrue(again.isFinishing());
    }
}
