/*
 * Drives PictureShellActivity from the editing hub. Tab clicks and swipes move the top pager of
 * frames, a toggle switches to the second style and its bottom pager, and saving writes the chosen
 * frame with the picture drawn into the frame's transparent area. swipeLeft is shared by the
 * tests. The last test checks that a picture which cannot be loaded makes the screen finish.
 */
package com.zalnolia.screenshot.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import app.activity.ActivityStack;
import app.display.util.AppStrings;
import res.DrawableRes;
import res.IdRes;

import static com.zalnolia.screenshot.activity.main.PictureProcessingActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureShellActivityTest {

    /**
     * The drag goes down at x 280, then 12 moves every 20 px from 260 to 40, then up at 40, all at
     * y 150: a 240 px drag to the left. A second of looper time then lets the pager settle before
     * its current item is read.
     */
    static void swipeLeft(ViewPager pager) {
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 280, 150));
        for (int x = 260; x >= 40; x -= 20) {
            pager.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 150));
        }
        pager.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 150));
        shadowOf(pager.getContext().getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void framesThePicture() throws Exception {
        PictureProcessingActivity.start(false, picture(120, 80));
        open(PictureProcessingActivity.class).findViewById(IdRes.process_shell).performClick();
        PictureShellActivity shell = open(PictureShellActivity.class);
        ViewGroup tabs = shell.findViewById(IdRes.tabContainer);
        ViewPager top = shell.findViewById(IdRes.topPager), bottom = shell.findViewById(IdRes.bottomPager);
        // each frame of the first style by its tab, then one on by a swipe
        for (int i = 4; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            assertEquals(i, top.getCurrentItem());
            assertTrue(tabs.getChildAt(i).isSelected());
        }
        swipeLeft(top);
        assertEquals(1, top.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        // the second style keeps the place; two swipes on, saved
        shell.findViewById(IdRes.modeToggle).performClick();
        // The looper runs for a second so the style switch finishes before the label and the
        // bottom pager are read.
        shadowOf(shell.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AppStrings.ButtonStrings.secondStyle, ((TextView) shell.findViewById(IdRes.modeLabel)).getText());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(1, bottom.getCurrentItem());
        swipeLeft(bottom);
        swipeLeft(bottom);
        // Two swipes from item 1, where the second style opened, reach item 3.
        assertEquals(3, bottom.getCurrentItem());
        shell.findViewById(IdRes.saveButton).performClick();
        String saved = nextPath();
        // the file is frame 3 of the second style with the picture in its screen (its transparent area)
        Bitmap frame = BitmapFactory.decodeResource(shell.getResources(), DrawableRes.bottomImageId3);
        Bitmap out = BitmapFactory.decodeFile(saved);
        assertEquals(frame.getWidth() + "x" + frame.getHeight(), out.getWidth() + "x" + out.getHeight());
        // All four bounds start at the frame's centre. Each loop steps outward along the middle
        // row or column while the next pixel is fully transparent, so each bound ends on the last
        // transparent pixel. For example, if columns 100 to 199 are clear on the middle row, l
        // ends at 100, r at 199, and the width r-l+1 is 100.
        int w = frame.getWidth(), h = frame.getHeight(), l = w / 2, r = l, t = h / 2, b = t;
        while (Color.alpha(frame.getPixel(l - 1, h / 2)) == 0) l--;
        while (Color.alpha(frame.getPixel(r + 1, h / 2)) == 0) r++;
        while (Color.alpha(frame.getPixel(w / 2, t - 1)) == 0) t--;
        while (Color.alpha(frame.getPixel(w / 2, b + 1)) == 0) b++;
        // A pixel near the top edge on the middle column must be the frame's own pixel, so the
        // frame is drawn unchanged outside its screen.
        assertEquals(frame.getPixel(w / 2, 10), out.getPixel(w / 2, 10));
        // Inside the box, the picture keeps its original quarter order, unrotated.
        assertEquals(Arrays.toString(new int[]{RED, GRN, BLU, YEL}),
                Arrays.toString(quarters(Bitmap.createBitmap(out, l, t, r - l + 1, b - t + 1))));
        open(PictureProcessingActivity.class);
    }

    @Test
    public void aPictureThatDoesNotLoadClosesTheScreen() {
        // The stack is cleared, so the screen opened next is the one for a file in tempDir that
        // was never written.
        ActivityStack.getInstance().finishAll();
        PictureShellActivity.openShell(false, AppStrings.ScreenshotPaths.tempDir + "gone.png");
        assertTrue(open(PictureShellActivity.class).isFinishing());
    }
}
