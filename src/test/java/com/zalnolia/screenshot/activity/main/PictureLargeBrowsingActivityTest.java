/*
 * Runs the older picture browser as the folder watcher starts it, with three one-colour pictures
 * and p1 chosen first. It pages to the last picture, toggles the bars by tapping, shares and edits
 * it, and deletes it only on the second dialog answer. The helper shown() finds the current page's
 * picture view by matching a child's left edge to the pager's scroll. Both the media rows and the
 * test pictures come from shared helpers, and tearDown frees the stores after each test.
 */
package com.zalnolia.screenshot.activity.main;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalnolia.screenshot.R;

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
import java.util.ArrayList;
import java.util.Arrays;

import static com.zalnolia.screenshot.TestPictures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The older picture browser, started as the folder watcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureLargeBrowsingActivityTest {
    /**
     * Same application object the browser runs in, used to inspect started activities and read
     * shared files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() { freeStores(); }

    /** The picture view of the page the pager shows. */
    private static View shown(ViewPager pager) {
        // The page the pager shows is the child whose left edge equals the pager's scroll; null
        // when none lines up.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.largebrowsing_viewpager_item_img);
            }
        }
        return null;
    }

    @Test
    public void browsesOneByOneSharesEditsAndDeletesAfterConfirming() throws Exception {
        File dir = saveFolder("DCIM/Screenshots");
        File p0 = png(dir, "p0.png", Color.RED, 3000), p1 = png(dir, "p1.png", Color.GREEN, 2000),
                p2 = png(dir, "p2.png", Color.BLUE, 1000);
        // Only p2 gets a media row, so an empty media list after deletion shows its row was
        // removed.
        mediaRows(p2);
        // Extras named as the folder watcher sends them: the chosen path and the whole list.
        Intent start = new Intent(app, PictureLargeBrowsingActivity.class).putExtra("ori_picture_path", p1.getPath())
                .putStringArrayListExtra("pictureList", new ArrayList<>(Arrays.asList(p0.getPath(), p1.getPath(), p2.getPath())));
        PictureLargeBrowsingActivity browser = Robolectric.buildActivity(PictureLargeBrowsingActivity.class, start).setup().get();
        ViewPager pager = browser.findViewById(R.id.picturelarge_browsing_vp);
        TextView count = browser.findViewById(R.id.picturelarge_browsing_top_count_tv);
        // The picture is checked repeatedly by waitUntil until the page shows green.
        assertTrue(waitUntil(() -> viewColor(shown(pager)) == Color.GREEN));
        // The counter reads position over total, 1-based: p1 is second of three.
        assertEquals("2/3", count.getText().toString());

        pager.setCurrentItem(2);
        // Idling the main looper lets the page change reach the counter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", count.getText().toString());
        View page2 = shown(pager);
        assertTrue(waitUntil(() -> viewColor(page2) == Color.BLUE));

        page2.performClick(); // a tap hides the bars
        assertEquals(View.GONE, browser.findViewById(R.id.picturelarge_browsing_bottom_rl).getVisibility());
        page2.performClick();

        browser.findViewById(R.id.picturelarge_browsing_bottom_share_rl).performClick();
        // Share starts a chooser whose wrapped send intent holds the picture's stream URI.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(Color.BLUE, BitmapFactory.decodeStream(in).getPixel(30, 60));
        }
        browser.findViewById(R.id.picturelarge_browsing_bottom_compile_rl).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        // Edit opens the editing hub on the page's picture.
        assertEquals(PictureProcessingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(p2.getPath(), edit.getStringExtra("ori_picture_path"));

        // Delete asks first: "取消" keeps the picture, "删除" removes file and media row, then home.
        browser.findViewById(R.id.picturelarge_browsing_bottom_delete_rl).performClick();
        // The confirm-id button leaves the file in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(p2.exists());
        browser.findViewById(R.id.picturelarge_browsing_bottom_delete_rl).performClick();
        // The cancel-id button deletes the file and its media row.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(p2.exists());
        assertTrue(mediaFiles().isEmpty());
        assertEquals("图片已删除", ShadowToast.getTextOfLatestToast());
        // Home is started with index 1, and the browser finishes.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("index", 0)); // home, gallery page
        assertTrue(browser.isFinishing());
    }
}
