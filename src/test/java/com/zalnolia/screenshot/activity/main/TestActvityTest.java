/*
 * Builds TestActvity through create, start and resume and checks three things: its title layout
 * shows, its window carries FLAG_TRANSLUCENT_STATUS, and the title is padded down by exactly the
 * status bar height.
 */
package com.zalnolia.screenshot.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.zalnolia.screenshot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.DeviceHelper;

/** A bare screen on MyBaseActivity: its layout, under a translucent status bar it pads for. */
@RunWith(RobolectricTestRunner.class)
public class TestActvityTest {

    @Test
    public void opensWithItsLayoutAndImmersiveView() {
        TestActvity screen = Robolectric.buildActivity(TestActvity.class).setup().get();
        View title = screen.findViewById(R.id.title_layout);
        assertTrue(title.isShown());
        // The flag is tested as one bit of the window flags, since other flags may be set
        // alongside it.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(title.getPaddingTop() > 0);
        // The helper's result is cast to int to match the whole-pixel padding.
        assertEquals((int) DeviceHelper.getStatusBarHeight(screen), title.getPaddingTop());
    }
}
