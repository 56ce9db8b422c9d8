/*
 * Checks the folder watcher by creating ObserverService over a real folder under external storage,
 * writing PNG files into it and reading which activity it opens and with which extras. shoot draws
 * a solid bitmap sized from AppPrefs, writes it, then polls the activity queue while the
 * observer's background threads run. A picture that does not match the screen size is expected to
 * open nothing, so shoot can return null. saveFolder, png and freeStores come from TestPictures,
 * and freeStores runs after every test.
 */
package com.zalnolia.screenshot.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.zalnolia.screenshot.BackgroundWork;
import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.main.PictureLargeBrowsingActivity;
import com.zalnolia.screenshot.activity.main.ScreenRegionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.display.util.AppPrefs;

import static com.zalnolia.screenshot.TestPictures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The folder watcher: a new picture in the screenshot folder opens the browser or the region screen. */
@RunWith(RobolectricTestRunner.class)
public class ObserverServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() { freeStores(); }

    /** Writes a screen-sized PNG (height extra rows taller), then waits for the screen it opens. */
    private Intent shoot(File dir, String name, int extra) throws Exception {
        // With extra at 0 the picture matches the screen size exactly; with -1 it is one row
        // short, which the first test expects the watcher to ignore.
        Bitmap b = Bitmap.createBitmap(AppPrefs.getScreenWidth(), AppPrefs.getScreenHeight() + extra, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // Closing the stream finishes the file before the wait for an opened screen begins.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array lets the lambda store the intent it found, because locals captured
        // by a lambda must be effectively final.
        Intent[] opened = new Intent[1];
        // Polls until an activity start appears, letting the threads named ShadowFileObserver run;
        // if none appears, opened[0] stays null and null is returned.
        BackgroundWork.await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null, 100, 100,
                BackgroundWork.named("ShadowFileObserver"));
        return opened[0];
    }

    @Test
    public void newScreenshotOpensTheBrowserOrTheRegionScreenWithItsPath() throws Exception {
        File dir = saveFolder("DCIM/Screenshots");
        assertTrue(dir.mkdirs());
        Robolectric.buildService(ObserverService.class).create();

        // The one-row-short picture opens nothing, so the next start seen belongs to Screenshot_1.
        assertNull(shoot(dir, "small.png", -1));
        Intent browse = shoot(dir, "Screenshot_1.png", 0);
        assertEquals(PictureLargeBrowsingActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(new File(dir, "Screenshot_1.png").getPath(), browse.getStringExtra("ori_picture_path"));
        assertEquals("截图已保存", ShadowToast.getTextOfLatestToast());
        PictureLargeBrowsingActivity browser = Robolectric.buildActivity(PictureLargeBrowsingActivity.class, browse).setup().get();
        // Both PNGs now sit in the watched folder, and the browser's counter reads 1/2 on the new
        // shot.
        assertEquals("1/2", ((TextView) browser.findViewById(R.id.picturelarge_browsing_top_count_tv)).getText().toString());

        // Where MIUI's permission editor is present, a region capture opens the region screen.
        ComponentName editor = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        // Registering the activity together with its intent filter makes a query for that action
        // resolve; together with region capture being on, the next shot goes to
        // ScreenRegionActivity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(editor);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(editor, new IntentFilter("miui.intent.action.APP_PERM_EDITOR"));
        AppPrefs.setRegionCapture(true);
        Intent region = shoot(dir, "Screenshot_2.png", 0);
        assertEquals(ScreenRegionActivity.class.getName(), region.getComponent().getClassName());
        assertEquals(new File(dir, "Screenshot_2.png").getPath(), region.getStringExtra("ori_picture_path"));

    }

    @Test
    public void aScreenshotBesideTheSaveFolderOpensTheBrowserOnItsOwnFolder() throws Exception {
        File save = saveFolder("Pictures/Saved");
        // Two older pictures in the save folder, which the browser must not list for a shot taken
        // in another folder.
        png(save, "old1.png", Color.BLUE, 1000);
        png(save, "old2.png", Color.BLUE, 2000);
        // No DCIM/Screenshots: Pictures/Screenshots is watched.
        File watched = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        assertTrue(watched.mkdirs());
        Robolectric.buildService(ObserverService.class).create();

        // The screenshot lands in the watched Pictures/Screenshots folder, not in the save folder.
        Intent browse = shoot(watched, "Screenshot_3.png", 0);
        String shot = new File(watched, "Screenshot_3.png").getPath();
        // The list holds only the new shot; old1 and old2 from the save folder are left out, so
        // the counter reads 1/1.
        assertEquals(List.of(shot), browse.getStringArrayListExtra("pictureList"));
        PictureLargeBrowsingActivity browser = Robolectric.buildActivity(PictureLargeBrowsingActivity.class, browse).setup().get();
        assertEquals("1/1", ((TextView) browser.findViewById(R.id.picturelarge_browsing_top_count_tv)).getText().toString());
    }
}
