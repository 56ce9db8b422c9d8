/*
 * Tests the splash screen LoadingActivity on its own. With a splash ad configured, the ad is
 * placed in its container and Back is ignored until home opens. Without one, the placeholder stays
 * up for three seconds before HomeActivity starts.
 */
package com.zalnolia.screenshot.activity.main;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolia.screenshot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import app.display.util.RemoteConfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The splash page, started by its own intent. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Drains the started-intent queue up to the first HomeActivity start, dropping any other
     * starts on the way; it returns null when none was made.
     */
    private static Intent home() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (HomeActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsTheSplashAdWhenConfiguredThenOpensHomeAndIgnoresBack() {
        RemoteConfig.update(Map.of("splash_ads_config", "null", "splash_ad_id", "pos", "gdt_app_id", "app"));
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.id_activity_loading_splash_container);
        idle(300);
        // Once the ad has been placed, the placeholder holder is hidden and the container holds
        // two children.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.id_activity_loading_splash_holder).getVisibility());
        assertEquals(2, container.getChildCount());
        // Neither Back path finishes the splash: onKeyDown reports the key as consumed, and no
        // home start has been recorded yet.
        splash.onBackPressed();
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
        assertNull(home());

        // After 5 s one child has been removed, home has been started on page 0, and the splash is
        // finishing.
        idle(5000);
        assertEquals(1, container.getChildCount());
        assertEquals(0, home().getIntExtra("index", -1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutSplashAdsHomeOpensAfterThreeSeconds() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // At 2.9 s the placeholder is still shown and home has not started; 200 ms more crosses
        // the three-second mark.
        idle(2900);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.id_activity_loading_splash_holder).getVisibility());
        assertNull(home());
        idle(200);
        assertNotNull(home());
        assertTrue(splash.isFinishing());
    }
}
