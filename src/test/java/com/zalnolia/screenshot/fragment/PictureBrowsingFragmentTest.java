/*
 * Runs the gallery page of HomeActivity against files written into the save folder. Modification
 * times are set around yesterday noon, which splits the pictures into day groups. rows() turns the
 * adapter's items into text so that headings and thumbnail rows can be compared as one list.
 * Switching tabs away and back makes the page reload the folder. The checks cover the empty state,
 * a folder that cannot be listed, multi-select delete with media rows, and the photo picker
 * feeding the viewer.
 */
package com.zalnolia.screenshot.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.main.HomeActivity;
import com.zalnolia.screenshot.activity.main.image.SingleImageDisplayActivity;
import com.zalnolia.screenshot.domain.ShotGroup;
import com.zalnolia.screenshot.domain.ShotTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zalnolia.screenshot.TestPictures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The gallery page of HomeActivity: listing, multi-select delete, the system photo picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureBrowsingFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = saveFolder("Pictures/MyShots");
    /**
     * Yesterday at 12:00 local time. Shifts under 12 hours keep a picture on a known day; for
     * example, noon minus 23 h and noon minus 24 h both land on the day before yesterday.
     */
    private final long noon = LocalDate.now().minusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    private HomeActivity home;
    private ListView list;

    private void open() throws Exception {
        home = gallery();
        list = home.findViewById(R.id.picture_list);
    }

    /** The list as text: a date row, or the file names of a row of thumbnails. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A ShotTag row starts with its label, and a ShotGroup row starts empty and then gets
            // its file names; any other item becomes an empty string.
            StringBuilder names = new StringBuilder(item instanceof ShotTag ? ((ShotTag) item).label : "");
            if (item instanceof ShotGroup) {
                ((ShotGroup) item).items.forEach(s -> names.append(new File(s.path).getName()).append(' '));
            }
            rows.add(names.toString().trim());
        }
        return rows;
    }

    private View thumb(int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    @After
    public void tearDown() { freeStores(); }

    @Test
    public void listsTheSaveFolderNewestFirstByDayWithThumbnailsOrTheEmptyState() throws Exception {
        open();
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // b is yesterday noon; c and a share the day before, with c an hour newer. notes.txt is
        // not a picture and must not be listed.
        png(dir, "a.png", Color.RED, noon - 24 * 3600_000L);
        png(dir, "b.png", Color.GREEN, noon);
        png(dir, "c.jpg", Color.BLUE, noon - 23 * 3600_000L);
        new File(dir, "notes.txt").createNewFile();
        // Going to the capture page and back reloads the folder.
        home.findViewById(R.id.screen_shot_tab_bg).performClick();
        home.findViewById(R.id.browsing_tab_bg).performClick();
        // Four rows are expected: a heading, b, a heading, then c and a. The colours show that
        // each thumbnail has decoded its own file.
        assertTrue(waitUntil(() -> list.getChildCount() == 4 && viewColor(thumb(1, R.id.image_one)) == Color.GREEN
                && viewColor(thumb(3, R.id.image_one)) == Color.BLUE && viewColor(thumb(3, R.id.image_two)) == Color.RED));
        // Both this formatter and noon use the default time zone, so the formatted day matches the
        // grouping.
        SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
        assertEquals(Arrays.asList(day.format(noon), "b.png", day.format(noon - 24 * 3600_000L), "c.jpg a.png"), rows());
        assertEquals(View.GONE, home.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void aSaveFolderThatCannotBeListedShowsTheEmptyState() throws Exception {
        File a = png(dir, "a.png", Color.RED, noon);
        open();
        // One heading plus one thumbnail row.
        assertEquals(2, rows().size());
        // The picture goes first because File.delete fails on a folder that still has files.
        assertTrue(a.delete() && dir.delete() && dir.createNewFile()); // listing it gives null
        home.findViewById(R.id.screen_shot_tab_bg).performClick();
        home.findViewById(R.id.browsing_tab_bg).performClick();
        assertTrue(waitUntil(() -> rows().isEmpty()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void deletesTwoChosenPicturesWithTheirMediaRows() throws Exception {
        // The pictures are one second apart and newest first, so x and y are the first two
        // thumbnails of row 1.
        File x = png(dir, "x.png", Color.RED, noon + 2000);
        File y = png(dir, "y.png", Color.GREEN, noon + 1000);
        File z = png(dir, "z.png", Color.BLUE, noon);
        mediaRows(x, y, z);
        open();

        // The long press on x turns selection on, and the click on y adds it, so the delete bar
        // shows and y's state_two mark appears.
        thumb(1, R.id.image_one).performLongClick();
        thumb(1, R.id.image_two).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.delete_bar).getVisibility());
        assertTrue(waitUntil(() -> thumb(1, R.id.state_two).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.delete_bar).performClick();
        // After deletion the list holds a heading and z's row; x and y lose both file and media
        // row, while z keeps both.
        assertTrue(waitUntil(() -> rows().size() == 2 && rows().get(1).equals("z.png")));
        assertFalse(x.exists() || y.exists());
        assertTrue(z.exists());
        assertEquals(Arrays.asList(z.getPath()), mediaFiles());
        assertEquals(View.GONE, home.findViewById(R.id.delete_bar).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pick_bar).getVisibility());
    }

    @Test
    public void picksAPictureWithTheSystemPickerAndOpensItInTheViewer() throws Exception {
        open();
        home.findViewById(R.id.pick_bar).performClick();
        // The pick bar starts the system photo picker for a result, limited to images of any
        // subtype.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The picker answers with a media Uri of a picture outside the save folder.
        File picked = png(new File(dir.getParentFile(), "Camera"), "p.png", Color.MAGENTA, noon);
        mediaRows(picked);
        Uri uri = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/7");
        // receiveResult delivers the picker's answer to the activity as the result of that same
        // request.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleImageDisplayActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(picked.getPath(), viewer.getStringExtra("ori_picture_path"));
        // The viewer built from this Intent shows the picked picture as the pager's first child.
        View page = ((ViewGroup) Robolectric.buildActivity(SingleImageDisplayActivity.class, viewer).setup().get()
                .findViewById(R.id.view_pager)).getChildAt(0);
        assertTrue(waitUntil(() -> viewColor(page) == Color.MAGENTA));
    }
}
