/*
 * Drives region captures with helpers borrowed from ScreenshotServiceTest. shoot(3) and
 * consent(true) bring a capture to ScreenRegionActivity, which is built from the intent that was
 * started for it. The first test drags the crop window and confirms, then checks that the cropped
 * picture replaces the capture at the same path and that the viewer opens. The second test cancels
 * and checks that the file and its media row are gone.
 */
package com.zalnolia.screenshot.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.main.image.SingleImageDisplayActivity;
import com.zalnolia.screenshot.service.ScreenshotServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.zalnolia.screenshot.service.ScreenshotServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Region screenshots (model 3): the capture opens here, a dragged rectangle is kept or all is dropped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRegionActivityTest {

    @Before
    public void showHome() {
        // The set-up and clean-up of ScreenshotServiceTest are reused by calling them on a fresh
        // instance of it.
        new ScreenshotServiceTest().showHome();
    }

    @After
    public void dropViewerList() {
        new ScreenshotServiceTest().dropViewerList();
    }

    private static ScreenRegionActivity regionScreen() {
        shoot(3);
        consent(true);
        ScreenRegionActivity region = Robolectric.buildActivity(ScreenRegionActivity.class,
                opened(ScreenRegionActivity.class)).setup().get();
        // Half a second of looper time lets the capture load and the crop window lay out before
        // its edge coordinates are read.
        idle(500);
        return region;
    }

    @Test
    public void chosenRectangleIsSavedAndOpensInTheViewer() {
        ScreenRegionActivity region = regionScreen();
        String path = region.getIntent().getStringExtra("ori_picture_path");
        String media = region.getIntent().getStringExtra("sys_picture_path");
        Bitmap full = BitmapFactory.decodeFile(path);
        CropImageView crop = region.findViewById(R.id.crop_view);

        // Drag the crop window's top-left corner 80 px right and 120 px down.
        View overlay = ((ViewGroup) crop).getChildAt(1);
        float x = Edge.LEFT.getCoordinate(), y = Edge.TOP.getCoordinate();
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 8 px across and 12 px down reach +80,+120; the up event lands on the same
        // point.
        for (int i = 1; i <= 10; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + 8 * i, y + 12 * i, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x + 80, y + 120, 0));
        // The crop rectangle is read before confirming, in the capture's own pixel coordinates.
        RectF rect = crop.getActualCropRect();
        region.findViewById(R.id.confirm_button).performClick();

        Intent viewer = opened(SingleImageDisplayActivity.class);
        assertEquals(path, viewer.getStringExtra("ori_picture_path"));
        // The confirmed crop is written over the original path, so decoding that path gives a
        // picture the size of the rectangle, within 1.5 px.
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(rect.width(), saved.getWidth(), 1.5);
        assertEquals(rect.height(), saved.getHeight(), 1.5);
        // The drag must have moved the corner into the picture on both axes.
        assertTrue(rect.left > 20 && rect.top > 40);
        int sx = saved.getWidth() / 2, sy = saved.getHeight() / 2;
        // The saved centre pixel must equal the full capture's pixel at the same offset from the
        // rectangle's top-left.
        assertEquals(full.getPixel((int) rect.left + sx, (int) rect.top + sy), saved.getPixel(sx, sy));
        // The capture's own media row is deleted, and exactly two inserts were made over the run.
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().toString().contains(media));
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void cancelDiscardsTheCapture() {
        ScreenRegionActivity region = regionScreen();
        String path = region.getIntent().getStringExtra("ori_picture_path");
        String media = region.getIntent().getStringExtra("sys_picture_path");
        assertTrue(new File(path).exists());
        region.findViewById(R.id.cancel_button).performClick();
        assertFalse(new File(path).exists());
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().toString().contains(media));
        assertTrue(region.isFinishing());
        // After a cancel, no viewer is started.
        assertNull(next(SingleImageDisplayActivity.class, false));
    }
}
