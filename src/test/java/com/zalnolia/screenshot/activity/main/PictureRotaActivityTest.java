/*
 * Drives the rotate screen from the editing hub with Robolectric's native graphics, using the
 * picture, open, nextPath, quarters and shown helpers and the colour constants of the hub's test.
 * Each button's effect is checked twice: once in the saved file and once in the bitmap the
 * reopened hub shows. The four edits in the first test are chained, each starting from the
 * previous result, so the expected colours only hold in that order.
 */
package com.zalnolia.screenshot.activity.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.display.util.AppStrings;
import res.IdRes;
import res.R;

import static com.zalnolia.screenshot.activity.main.PictureProcessingActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureRotaActivityTest {

    @Test
    public void rotatesAndFlips() throws Exception {
        PictureProcessingActivity.start(false, picture(120, 80));
        Activity hub = open(PictureProcessingActivity.class);
        hub.findViewById(IdRes.process_rotate).performClick();
        Activity rota = open(PictureRotaActivity.class);
        // saving an untouched picture only tells so
        rota.findViewById(R.id.iv_rota_enter).performClick();
        assertEquals(AppStrings.DialogStrings.unchangedMessage, ShadowToast.getTextOfLatestToast());
        // No started activity means the rotate screen stays open after refusing to save.
        assertNull(shadowOf(rota.getApplication()).getNextStartedActivity());
        // from R G / B Y: +90° -> B R / Y G, flip x -> R B / G Y, -90° -> B Y / R G, flip y -> R G / B Y
        int[] buttons = {R.id.ll_rotate_right, R.id.ll_flip_horizontal, R.id.ll_rotate_left, R.id.ll_flip_vertical};
        // Each row gives the four quarter colours in reading order (top-left, top-right,
        // bottom-left, bottom-right), matching the tiles in the comment above.
        int[][] expected = {{BLU, RED, YEL, GRN}, {RED, BLU, GRN, YEL}, {BLU, YEL, RED, GRN}, {RED, GRN, BLU, YEL}};
        for (int i = 0; i < 4; i++) {
            // A successful save leaves the rotate screen, so from the second round on it is
            // reopened from the hub, which then holds the previous round's result.
            if (i > 0) {
                hub.findViewById(IdRes.process_rotate).performClick();
                rota = open(PictureRotaActivity.class);
            }
            rota.findViewById(buttons[i]).performClick();
            rota.findViewById(R.id.iv_rota_enter).performClick();
            Bitmap out = BitmapFactory.decodeFile(nextPath());
            // One quarter turn turns 120x80 into 80x120, and the flip in round 1 keeps that size;
            // the left turn in round 2 brings it back to 120x80, and the last flip keeps it.
            assertEquals(i < 2 ? "80x120" : "120x80", out.getWidth() + "x" + out.getHeight());
            assertEquals(Arrays.toString(expected[i]), Arrays.toString(quarters(out)));
            hub = open(PictureProcessingActivity.class);
            assertEquals(Arrays.toString(expected[i]), Arrays.toString(quarters(shown(hub))));
        }
    }

    @Test
    public void aFailedWriteKeepsTheEdit() throws Exception {
        PictureProcessingActivity.start(false, picture(120, 80));
        open(PictureProcessingActivity.class).findViewById(IdRes.process_rotate).performClick();
        Activity rota = open(PictureRotaActivity.class);
        rota.findViewById(R.id.ll_rotate_right).performClick();
        // The click runs inside saveFails, so the write fails; the page must toast the failure and
        // start nothing.
        EditorRun.saveFails(() -> rota.findViewById(R.id.iv_rota_enter).performClick());
        assertEquals(AppStrings.ScreenshotPaths.failedMessage, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rota.getApplication()).getNextStartedActivity());
        // Saving again outside saveFails must still write the quarter-turned picture, so the edit
        // survived the failed write.
        rota.findViewById(R.id.iv_rota_enter).performClick();
        assertEquals(Arrays.toString(new int[]{BLU, RED, YEL, GRN}), Arrays.toString(quarters(BitmapFactory.decodeFile(nextPath()))));
    }
}
