/*
 * Checks that the crop screen saves exactly the chosen rectangle. The source picture encodes each
 * pixel's position in its colour, so the saved file can be compared pixel by pixel. The hub is
 * opened on the file and its cut button leads to PictureCutActivity; Back returns the original
 * path. A corner drag followed by OK returns a new cropped file.
 */
package com.zalnolia.screenshot.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import res.IdRes;
import res.R;

import static com.zalnolia.screenshot.activity.main.PictureProcessingActivityTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureCutActivityTest {

    @Test
    public void cropsTheChosenRectangle() throws Exception {
        // a picture the size of the crop view, each pixel telling its place: red = x, green = y
        String path = picture(320, 418);
        int[] px = new int[320 * 418];
        for (int i = 0; i < px.length; i++) {
            // Red holds x mod 256, green y mod 256, and blue the high bits as (x >> 8) * 16 + (y
            // >> 8). For example, x = 300, y = 260 gives red 44, green 4, blue 17, so every
            // position has its own colour.
            px[i] = Color.rgb(i % 320 & 255, i / 320 & 255, (i % 320 >> 8) * 16 + (i / 320 >> 8));
        }
        Bitmap source = Bitmap.createBitmap(px, 320, 418, Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(path)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        PictureProcessingActivity.start(false, path);
        open(PictureProcessingActivity.class).findViewById(IdRes.process_cut).performClick();
        // back leaves the picture as it was
        open(PictureCutActivity.class).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(path, nextPath());
        open(PictureProcessingActivity.class).findViewById(IdRes.process_cut).performClick();
        PictureCutActivity cut = open(PictureCutActivity.class);
        // the crop window starts 10 % inside (32, 41.8 - 288, 376.2); its top left corner is dragged to (72, 101.8)
        View crop = cut.findViewById(R.id.cut_crop_view);
        // The touch starts at the corner (32, 41.8); moving by (40, 60) in two steps puts the
        // corner at (72, 101.8).
        crop.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 32, 42));
        crop.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 52, 72));
        crop.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 72, 102));
        crop.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 72, 102));
        cut.findViewById(R.id.cut_ok).performClick();
        String saved = nextPath();
        Bitmap out = BitmapFactory.decodeFile(saved);
        // The width is 288 − 72 = 216 and the height 376.2 − 101.8 = 274.4, saved as 274. Each
        // saved pixel must equal the source pixel shifted by (72, 101).
        assertEquals("216x274", out.getWidth() + "x" + out.getHeight());
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                assertEquals(source.getPixel(72 + x, 101 + y), out.getPixel(x, y));
            }
        }
        Bitmap hub = shown(open(PictureProcessingActivity.class));
        // 216 / 274 is about 0.788; the bitmap the hub shows must keep that ratio within 0.01,
        // whatever size it is scaled to.
        assertEquals(216 / 274.0, hub.getWidth() / (double) hub.getHeight(), 0.01);
    }
}
