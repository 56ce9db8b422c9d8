/*
 * Runs the single-picture viewer on real pictures under native graphics, so decoded colours can be
 * read. Three PNGs of different colours go into the save folder, the gallery thumbnail is tapped,
 * and the Intent it starts builds SingleImageDisplayActivity. Helpers find the viewer's bars among
 * the process's panel windows, find the page the ViewPager shows, and play a swipe. The steps
 * follow the counter, paging, bar toggling, sharing, editing and confirmed deletion.
 */
package com.zalnolia.screenshot.activity.main.image;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.main.PictureProcessingActivity;
import com.zalnolia.screenshot.view.screencustonview.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import static com.zalnolia.screenshot.TestPictures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The picture viewer, opened from the gallery page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleImageDisplayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A view of the viewer's bar windows (panels) by id; null when no bar shows it. */
    @SuppressWarnings("unchecked")
    private static View bar(int id) throws Exception {
        // WindowManagerGlobal is hidden API, so its singleton and the root view of every added
        // window are reached by reflection.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (View root : (List<View>) global.getClass().getMethod("getWindowViews").invoke(global)) {
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            // Only TYPE_APPLICATION_PANEL windows are searched, which keeps a same-id view in the
            // activity's own window from being returned.
            if (type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL && root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        return null;
    }

    /** The page the pager shows. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset; for
            // example, with width 480 on the second page, scrollX is 480 and the child at left 480
            // is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger drawn from right to left over most of the view, held still, then lifted. */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, x = v.getWidth() * 0.95f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart each step 8% of the width to the left, going from 95% down to 15%.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * v.getWidth() * 0.08f, y, 0));
        }
        // The last move comes 300 ms later at the same spot, so the release carries no fresh
        // motion and the page change rests on the 80% drag distance.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, v.getWidth() * 0.15f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, v.getWidth() * 0.15f, y, 0));
        // A second of looper time lets the pager finish its settle scroll and page-change
        // callbacks before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() { freeStores(); }

    @Test
    public void opensOnTappedPictureSwipesTogglesBarsSharesEditsAndDeletesOnConfirm() throws Exception {
        File dir = saveFolder("Pictures/MyShots");
        long now = System.currentTimeMillis();
        // The pictures are one second apart and p0 is newest; only p2 gets a media row, which
        // deletion must remove later.
        png(dir, "p0.png", Color.RED, now);
        png(dir, "p1.png", Color.GREEN, now - 1000);
        File p2 = png(dir, "p2.png", Color.BLUE, now - 2000);
        mediaRows(p2);
        ListView list = gallery().findViewById(R.id.picture_list);
        // Row 0 is the date heading, so row 1 holds the thumbnails newest first, and image_two is
        // p1, the green one.
        list.getChildAt(1).findViewById(R.id.image_two).performClick();
        SingleImageDisplayActivity viewer = Robolectric.buildActivity(SingleImageDisplayActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertTrue(waitUntil(() -> viewColor(page(pager)) == Color.GREEN));
        // The counter lives in a panel window rather than in the activity's view tree, so it is
        // reached through bar.
        TextView counter = (TextView) bar(R.id.title_text);
        assertEquals("2/3", counter.getText().toString());

        swipeLeft(pager);
        assertEquals("3/3", counter.getText().toString());
        assertTrue(waitUntil(() -> viewColor(page(pager)) == Color.BLUE));

        // A tap hides both bars, the next one brings them back; the bottom bar sits on the screen.
        page(pager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bar(R.id.title_text));
        assertNull(bar(R.id.share_button));
        page(pager).performClick();
        View share = bar(R.id.share_button);
        // The bottom bar's panel is placed by its y coordinate; its top plus its height must not
        // pass the pager's bottom.
        int top = ((WindowManager.LayoutParams) share.getRootView().getLayoutParams()).y;
        assertTrue(share.getHeight() > 0 && top + share.getHeight() <= pager.getHeight());

        share.performClick();
        // Share wraps a send Intent in a chooser; its stream Uri is opened through the content
        // resolver and decoded to confirm it is the blue picture.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(Color.BLUE, BitmapFactory.decodeStream(in).getPixel(30, 60));
        }

        bar(R.id.edit_button).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureProcessingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(p2.getPath(), edit.getStringExtra("ori_picture_path"));

        // Delete asks first; "取消" keeps the picture, "删除" removes file, media entry and page.
        bar(R.id.delete_button).performClick();
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // In this dialog the view with id confirm closes it and keeps the file, and the view with
        // id cancel deletes.
        ask.findViewById(R.id.confirm).performClick();
        assertFalse(ask.isShowing());
        assertTrue(p2.exists());
        bar(R.id.delete_button).performClick();
        ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.cancel).performClick();
        // p2 held the only media row, so none is left.
        assertFalse(p2.exists());
        assertTrue(mediaFiles().isEmpty());
        assertEquals("图片已删除", ShadowToast.getTextOfLatestToast());
        // With p2 gone, the viewer holds two pictures and shows the second, p1, which is green.
        assertEquals("2/2", ((TextView) bar(R.id.title_text)).getText().toString());
        assertTrue(waitUntil(() -> viewColor(page(pager)) == Color.GREEN));
    }
}
