package com.zalnolia.screenshot.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;

import com.melsabex.assistant.activity.MediaProjectionCreatorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.display.util.AppPrefs;

import static com.zalnolia.screenshot.service.ScreenshotServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The older capture service: a single shot through the MediaProjection capturer, saved as set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenServiceTest {

    @Before
    public void setUp() {
        new ScreenshotServiceTest().showHome();
    }

    @Test
    public void takesAScreenshotIntoTheSaveFolderAfterConsentAndStops() {
        ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class,
                new Intent(app, ScreenService.class).putExtra("crop", "smallwindow")).create().startCommand(0, 1);
        idle(50);
        // prepare asked for consent; the capture asked meanwhile opens no second screen.
        consent(true);
        assertNull(next(MediaProjectionCreatorActivity.class, false));
        File dir = new File(AppPrefs.getScreenshotSavePath());
        // Saved, then entered in the media store: the capture is over.
        await(() -> !shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        String[] files = dir.list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].matches("Screenshot_\\d{8}-\\d{6}-\\d{3}\\.png"));
        Bitmap shot = BitmapFactory.decodeFile(new File(dir, files[0]).getPath());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, shot.getWidth());
        assertArrayEquals(new long[] {400, 200, 400, 200},
                shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getPattern());

        // Stopping ends the projection: the next capture asks for consent again.
        service.destroy();
        Robolectric.buildService(ScreenService.class, new Intent(app, ScreenService.class).putExtra("crop", "smallwindow"))
                .create().startCommand(0, 1);
        idle(50);
        assertNotNull(next(MediaProjectionCreatorActivity.class, false));
    }
}
