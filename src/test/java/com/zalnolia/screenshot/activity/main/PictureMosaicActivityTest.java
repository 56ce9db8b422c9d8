/*
 * Runs the mosaic editor on a 320x200 picture of 10 px blue and yellow stripes, so each style's
 * change shows in single pixels. open() builds the stripes and starts the editor through the hub;
 * stroke() drags a horizontal line at a picture row, offset 107 into the view; at() reads the
 * view's bitmap in picture coordinates. Tests cover the four styles, the restore brush and its
 * toggle, undo, brush size, a failing save and a successful one, and going back unsaved.
 */
package com.zalnolia.screenshot.activity.main;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.view.picturecustomview.CustomMosaic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.display.util.AppStrings;
import res.IdRes;

import static com.zalnolia.screenshot.activity.main.EditorRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mosaic editor, opened from the hub on a 320x200 PNG of 10 px stripes, blue on even tens of x,
 * yellow on odd (shown at y 107 in the 320x414 view).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureMosaicActivityTest {

    /**
     * Stripe colours: x / 10 even gives blue, odd gives yellow, so x 105 is blue and x 115 yellow.
     */
    private static final int BLUE = 0xff203080, YELLOW = 0xfff0e060;

    private PictureMosaicActivity mosaic;
    private CustomMosaic view;
    private File in;

    private void open() throws Exception {
        Bitmap src = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 200; y++) {
                src.setPixel(x, y, x / 10 % 2 == 0 ? BLUE : YELLOW);
            }
        }
        in = png(src);
        mosaic = EditorRun.open(in, IdRes.process_mosaic, PictureMosaicActivity.class);
        view = mosaic.findViewById(IdRes.fr_picture_mosaic_view_id);
    }

    /**
     * Covers picture columns 20 to 300 at row y; the view shows the picture from y 107.
     */
    private void stroke(int y) {
        drag(view, 20, 107 + y, 300, 107 + y);
    }

    private int at(int x, int y) {
        return view.getBitmap().getPixel(x, y);
    }

    /**
     * Opens the style chooser and taps the given style.
     */
    private void level(int id) {
        click(mosaic, IdRes.fr_picture_mosaic_choose_bt_id, id);
    }

    @Test
    public void eachStyleAndTheRestoreBrushChangeThePixelsUnderAStroke() throws Exception {
        open();
        // blocks (the style it opens with): 50 px cells, one colour each
        stroke(30);
        // Columns 100 to 149 form one cell, coloured like its first stripe, so 105 and 115 both
        // read blue.
        assertEquals(BLUE, at(105, 30));
        assertEquals(BLUE, at(115, 30));
        assertEquals(BLUE, at(215, 30));
        // Row 60 lies below the stroke's reach and keeps its stripe colour.
        assertEquals(YELLOW, at(115, 60));

        level(IdRes.fr_picture_mosaic_level_middle_id);
        stroke(75);
        // Blue's red is 0x20 and yellow's 0xf0, so a value between 0x40 and 0xd0 shows a blend.
        int glass = Color.red(at(105, 75));
        assertTrue("blurred " + glass, glass > 0x40 && glass < 0xd0);

        level(IdRes.fr_picture_mosaic_level_height_id);
        stroke(120);
        assertEquals(0xffd01030, at(160, 120));

        // brush stamps: the brush asset tinted with the colour under the finger (blue at x 105)
        level(IdRes.fr_picture_mosaic_level_highest_id);
        // Starts at picture (105, 170), on a blue stripe, so the stamp is tinted blue.
        drag(view, 105, 277, 200, 307);
        // x 112 is a yellow stripe, so blue there can only come from the stamp.
        assertEquals(BLUE, at(112, 170));
        assertEquals(YELLOW, at(112, 144));

        click(mosaic, IdRes.fr_picture_mosaic_effect_id);
        // A vertical restore stroke at x 215 from picture row 10 to 150 brings back the yellow
        // stripe through earlier strokes.
        drag(view, 215, 117, 215, 257);
        assertEquals(YELLOW, at(215, 30));
        assertEquals(YELLOW, at(215, 120));
        // Pixels off the restore stroke keep their mosaic.
        assertEquals(BLUE, at(105, 30));

        // Back without saving returns the hub on the input file, whose pixels are still the plain
        // stripes.
        click(mosaic, IdRes.fr_picture_mosaic_back_id);
        assertEquals(in.getPath(), hubPath());
        assertEquals(YELLOW, load(in.getPath()).getPixel(115, 30));
    }

    @Test
    public void sizeUndoAndSave() throws Exception {
        open();
        // Cleared so the final isCompiled check shows the save set it.
        SettingsStore.getInstance(app()).setCompiled(false);
        stroke(40);
        assertEquals(BLUE, at(115, 40));
        assertEquals(YELLOW, at(115, 65));
        click(mosaic, IdRes.fr_picture_mosaic_undo_id);
        // One frame is drawn after undo before the bitmap is read again.
        frame(view);
        assertEquals(YELLOW, at(115, 40));

        click(mosaic, IdRes.fr_picture_mosaic_size_bt_id);
        // The 0.8 seek widens the brush so the same stroke now reaches row 65.
        seek(mosaic, IdRes.fr_picture_mosaic_strength_seekbar_id, 0.8f);
        click(mosaic, IdRes.fr_picture_mosaic_size_bt_id);
        stroke(40);
        assertEquals(BLUE, at(115, 65));

        // a write that fails keeps the strokes on screen
        saveFails(() -> click(mosaic, IdRes.fr_picture_mosaic_ok_id));
        assertEquals(AppStrings.ScreenshotPaths.failedMessage, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        click(mosaic, IdRes.fr_picture_mosaic_ok_id);
        String out = hubPath();
        assertNotEquals(in.getPath(), out);
        assertEquals(BLUE, load(out).getPixel(115, 65));
        // Row 110 is beyond the wider stroke and stays plain.
        assertEquals(YELLOW, load(out).getPixel(115, 110));
        assertTrue(SettingsStore.getInstance(app()).isCompiled());
    }

    @Test
    public void aSecondTapOnTheRestoreBrushGoesBackToTheStyle() throws Exception {
        // The restore brush is selected before any stroke, so at first it leaves yellow at x 115.
        open();
        click(mosaic, IdRes.fr_picture_mosaic_effect_id);
        stroke(30);
        assertEquals(YELLOW, at(115, 30));
        // Tapping the restore brush again returns to the blocks style, which paints the cell blue.
        click(mosaic, IdRes.fr_picture_mosaic_effect_id);
        stroke(30);
        assertEquals(BLUE, at(115, 30));
    }
}
