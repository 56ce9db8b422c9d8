/*
 * Checks that a click on ScreenshotActivity starts ScreenshotService with the int extra "model"
 * set to 1.
 */
package com.zalnolia.screenshot.activity.main;

import android.content.Intent;
import android.view.View;

import com.zalnolia.screenshot.service.ScreenshotService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bare screenshot screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotActivityTest {

    @Test
    public void aClickOnTheScreenshotScreenAsksForAScreenshot() {
        ScreenshotActivity screen = Robolectric.buildActivity(ScreenshotActivity.class).setup().get();
        screen.onClick(new View(screen));
        // Robolectric records started services on the application shadow instead of running them,
        // so the Intent can be read back.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenshotService.class.getName(), ask.getComponent().getClassName());
        // The default 0 given to getIntExtra makes a missing extra fail this check too.
        assertEquals(1, ask.getIntExtra("model", 0));
    }
}
