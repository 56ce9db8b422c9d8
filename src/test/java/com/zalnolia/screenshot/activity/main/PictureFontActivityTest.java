/*
 * Drives the text editor end to end under Robolectric on a white 600x600 picture, reading results
 * from the rendered frame or the saved file. Each test first calls open(), which writes the
 * picture, starts the editor through the hub and keeps the activity, its drawing view and the
 * input file in fields. The helpers type(), box() and handle() then find text, stickers and
 * on-screen handles by pixel colour, so positions are measured rather than assumed. Checks cover
 * typing, moving, turning, colour, opacity, saving, clearing, removing and touches off the
 * sticker.
 */
package com.zalnolia.screenshot.activity.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.view.bitmapeditor.BitmapRenderImplDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.IntPredicate;

import app.display.util.AppStrings;
import res.IdRes;

import static com.zalnolia.screenshot.activity.main.EditorRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The text editor, opened from the hub on a white 600x600 PNG; the 320x362 view shows it at 8/15
 * from y 21, which is also how Save scales it (to the 320 px screen width).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureFontActivityTest {

    /**
     * Matches pixels whose green beats the larger of red and blue by over 20; for 0x3da939 that
     * lead is 169 - 61 = 108, so the picked text colour matches and white (lead 0) does not.
     */
    private static final IntPredicate GREEN = p -> Color.green(p) - Math.max(Color.red(p), Color.blue(p)) > 20;
    /**
     * Matches pixels with red and blue both under 100; the white background never matches, so any
     * match means drawn text remains.
     */
    private static final IntPredicate DARK = p -> Color.red(p) < 100 && Color.blue(p) < 100;

    private PictureFontActivity font;
    private BitmapRenderImplDefault view;
    private File in;

    /**
     * Must run first in every test, since font, view and in are only set here.
     */
    private void open() throws Exception {
        Bitmap src = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.WHITE);
        in = png(src);
        font = EditorRun.open(in, IdRes.process_font, PictureFontActivity.class);
        view = font.findViewById(IdRes.fr_picture_font_bgLayer_id);
    }

    private void type(String text) {
        ((EditText) font.findViewById(IdRes.fr_picture_font_edit_id)).setText(text);
    }

    /** Bounding box {left, top, right, bottom} of the pixels that match, null when none. */
    private static int[] box(Bitmap b, IntPredicate match) {
        // Stays null until the first match, so an image with no matching pixel returns null
        // instead of a box.
        int[] r = null;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (match.test(b.getPixel(x, y))) {
                    r = r == null ? new int[]{x, y, x, y}
                            : new int[]{Math.min(r[0], x), Math.min(r[1], y), Math.max(r[2], x), Math.max(r[3], y)};
                }
            }
        }
        return r;
    }

    /**
     * Centre of the box of pixels exactly equal to colour; with no such pixel box() returns null
     * and the indexing throws.
     */
    private static int[] handle(Bitmap frame, int colour) {
        int[] b = box(frame, p -> p == colour);
        return new int[]{(b[0] + b[2]) / 2, (b[1] + b[3]) / 2};
    }

    @Test
    public void typeMoveTurnColourOpacityAndSave() throws Exception {
        open();
        // Cleared first so the final isCompiled check proves the save set the flag.
        SettingsStore.getInstance(app()).setCompiled(false);
        // OK before any edit only shows the unchanged message and starts no screen.
        click(font, IdRes.fr_picture_font_ok_id);
        assertEquals(AppStrings.DialogStrings.unchangedMessage, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Picks from the colour bar the colour the GREEN predicate detects.
        click(font, IdRes.fr_picture_font_color_bar_id, IdRes.fr_picture_font_color_bt2_id);
        click(font, IdRes.fr_picture_font_size_bt_id);
        // The halfway seek sets the opacity that the lead check at the end measures.
        seek(font, IdRes.fr_picture_font_size_seekbar_id, 0.5f);
        type("AB\nCD");
        int[] typed = box(frame(view), GREEN);
        // Two lines of two letters make the text box taller than it is wide.
        assertTrue("two lines", typed[3] - typed[1] > typed[2] - typed[0]);

        drag(view, (typed[0] + typed[2]) / 2f, (typed[1] + typed[3]) / 2f,
                (typed[0] + typed[2]) / 2f + 60, (typed[1] + typed[3]) / 2f + 40);
        int[] moved = box(frame(view), GREEN);
        // The drag moved the finger by 60, 40, so the box's corner moves by the same within 2 px.
        assertEquals(typed[0] + 60, moved[0], 2);
        assertEquals(typed[1] + 40, moved[1], 2);

        // the rotate handle turned a quarter clockwise about the centre, half as far out again
        Bitmap f = frame(view);
        // The rotate and remove handles sit at opposite corners, so their midpoint is the
        // sticker's centre.
        int[] turn = handle(f, 0xff2196f3), remove = handle(f, 0xfff44336);
        float cx = (turn[0] + remove[0]) / 2f, cy = (turn[1] + remove[1]) / 2f;
        // Rotates the handle's offset (dx, dy) from the centre to (-dy, dx), a quarter turn
        // clockwise with y pointing down, scaled by 1.5.
        drag(view, turn[0], turn[1], cx - 1.5f * (turn[1] - cy), cy + 1.5f * (turn[0] - cx));
        int[] turned = box(frame(view), GREEN);
        // After the turn the width comes from the old height times 1.5, and the height from the
        // old width.
        assertEquals(1.5f * (moved[3] - moved[1]), turned[2] - turned[0], 6);
        assertEquals(1.5f * (moved[2] - moved[0]), turned[3] - turned[1], 6);

        click(font, IdRes.fr_picture_font_ok_id);
        String out = hubPath();
        // Saving writes a new file rather than overwriting the input.
        assertNotEquals(in.getPath(), out);
        Bitmap saved = load(out);
        int[] placed = box(saved, GREEN);
        assertEquals(turned[0], placed[0], 2);
        // The view shows the picture from y 21 at the same scale the save uses, so only y shifts
        // by 21.
        assertEquals(turned[1] - 21, placed[1], 2);
        // green 0x3da939 at half opacity over white: green leads red by 54, not 108
        int lead = 0;
        // Takes the largest green-over-red lead in the placed box: half opacity over white gives
        // red 158 and green 212, so 54.
        for (int y = placed[1]; y <= placed[3]; y++) {
            for (int x = placed[0]; x <= placed[2]; x++) {
                lead = Math.max(lead, Color.green(saved.getPixel(x, y)) - Color.red(saved.getPixel(x, y)));
            }
        }
        assertEquals(54, lead, 4);
        assertTrue(SettingsStore.getInstance(app()).isCompiled());
    }

    @Test
    public void clearEmptiesTheFieldForNewText() throws Exception {
        open();
        type("AB");
        click(font, IdRes.fr_picture_font_input_clear_id);
        EditText field = font.findViewById(IdRes.fr_picture_font_edit_id);
        field.append("CD");
        assertEquals("CD", field.getText().toString());
    }

    @Test
    public void removeHandleClearsTheTextAndBackLeavesThePicture() throws Exception {
        open();
        type("AB\nCD");
        Bitmap f = frame(view);
        assertTrue(box(view.getProcessedBitmap(), DARK) != null);
        int[] remove = handle(f, 0xfff44336);
        // A drag that does not move acts as a tap on the remove handle.
        drag(view, remove[0], remove[1], remove[0], remove[1]);
        // Redraws once so the processed bitmap reflects the removal before it is read.
        frame(view);
        assertNull(box(view.getProcessedBitmap(), DARK));
        assertEquals(View.GONE, font.findViewById(IdRes.fr_picture_font_layer_id).getVisibility());

        click(font, IdRes.fr_picture_font_back_id);
        // Back returns the hub on the untouched input file.
        assertEquals(in.getPath(), hubPath());
        assertEquals(Color.WHITE, load(in.getPath()).getPixel(300, 300));
    }

    @Test
    public void lineBreaksAloneAndATouchLeftOfTheTextLeaveTheSticker() throws Exception {
        open();
        click(font, IdRes.fr_picture_font_color_bar_id, IdRes.fr_picture_font_color_bt2_id);
        // Text of only a line break is typed and drawn first; the following text must still
        // appear.
        type("\n");
        frame(view);
        type("AB\nCD");
        int[] at = box(frame(view), GREEN);
        // left of the sticker by less than its width: the drag is not on the sticker
        float x = at[0] - 25, y = (at[1] + at[3]) / 2f;
        drag(view, x, y, x + 60, y + 40);
        assertArrayEquals(at, box(frame(view), GREEN));
    }
}
