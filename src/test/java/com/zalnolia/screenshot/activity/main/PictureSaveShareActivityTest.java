/*
 * Checks the save-and-share page, which writes the picture into the save folder as soon as it
 * opens, registers it with the media store and the scanner, passes it to each share platform, and
 * can save it again into a folder chosen from a gallery pick. TestPictures helpers make the
 * folders, PNG files and media rows, and tearDown calls freeStores after each test. Several
 * process-wide singletons (the share manager, the activity stack and the config registry) outlive
 * a single test, so the tests reset or fill them before use. The last test calls WeChatPlatform
 * directly, with no page.
 */
package com.zalnolia.screenshot.activity.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.zalnolia.screenshot.domain.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import app.activity.ActivityStack;
import app.display.util.AppPrefs;
import app.display.util.AppStrings;
import res.IdRes;
import res.R;
import share.AppConfig;
import share.ConfigRegistry;
import share.ShareContent;
import share.WeChatPlatform;
import sharekit.ShareManager;

import static com.zalnolia.screenshot.TestPictures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Save & share, opened from the editing hub after an edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSaveShareActivityTest {
    /**
     * This is the application Robolectric builds for the running test; every shadow below inspects
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The main looper is run until idle after the click, so the callbacks, toasts and starts the
     * click posts have happened before any assert reads them.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(app.getMainLooper()).idle();
    }

    @After
    public void tearDown() { freeStores(); }

    @Test
    public void savesAtOnceSharesToEachPlatformAndSavesAgainIntoAPickedFolder() throws Exception {
        File dir = saveFolder("Pictures/MyShots");
        File shot = png(dir, "shot.png", Color.RED, System.currentTimeMillis());
        Field manager = ShareManager.class.getDeclaredField("instance"); // bound to an earlier test's Application
        // The private static field is opened so it can be set to null, which drops the instance
        // built for an earlier test before HomeActivity sets the platforms up again.
        manager.setAccessible(true);
        manager.set(null, null);
        Robolectric.buildActivity(HomeActivity.class).setup(); // registers the share platforms' app ids
        PictureProcessingActivity.start(false, shot.getPath());
        // The hub gets an edit before saving, so it has a changed picture to write. A solid red
        // picture stays red under any rotation, so the colour checks below do not depend on that
        // edit.
        PictureProcessingActivity hub = PictureProcessingActivityTest.rotated(
                PictureProcessingActivityTest.open(PictureProcessingActivity.class));
        hub.findViewById(IdRes.process_save).performClick();
        PictureSaveShareActivity page = PictureProcessingActivityTest.open(PictureSaveShareActivity.class);

        // Saved into the save folder, entered in the media store and handed to the media scanner.
        File[] saved = dir.listFiles((d, name) -> name.startsWith("Screenshot_") && name.endsWith(".png"));
        // Exactly one new file, named Screenshot_*.png, must appear in the save folder.
        assertEquals(1, saved.length);
        assertEquals(Color.RED, fileColor(saved[0]));
        assertEquals("截图已保存", ShadowToast.getTextOfLatestToast());
        List<String> media = mediaFiles();
        assertEquals(1, media.size());
        // The media-store copy is checked only on its red channel, with a margin, not against an
        // exact colour.
        assertTrue(Color.red(fileColor(new File(media.get(0)))) > 240);
        // The first broadcast carries the saved file's file URI.
        assertEquals(Uri.fromFile(saved[0]), shadowOf(app).getBroadcastIntents().get(0).getData());

        // Weibo (no client): with a stored token the stand-in takes the picture and hands the token
        // back, which the app stores again; nothing is shown.
        SharedPreferences weibo = app.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE);
        // With a uid and a token stored, the Weibo click takes the token path. Afterwards the uid
        // reads "" while the token is still t1.
        weibo.edit().putString("uid", "u1").putString("access_token", "t1").commit();
        // The toast count is taken here and compared again after all five share clicks.
        int toasts = ShadowToast.shownToastCount();
        click(page, R.id.ll_share_sina);
        assertEquals("", weibo.getString("uid", null));
        assertEquals("t1", weibo.getString("access_token", null));
        // With a Weibo client at level 10351 or more the picture goes to the client: no authorisation.
        PackageInfo client = new PackageInfo();
        client.packageName = "com.sina.weibo";
        // 10351 is the client level named in the comment above; a client at that level takes the
        // picture itself.
        client.setLongVersionCode(10351);
        shadowOf(app.getPackageManager()).installPackage(client);
        // The uid is put back so the next check can tell the client path apart. It stays u1
        // because no authorisation ran.
        weibo.edit().putString("uid", "u1").commit();
        click(page, R.id.ll_share_sina);
        assertEquals("u1", weibo.getString("uid", null));
        // WeChat (installed), QQ and QZone take the saved picture (QQ refuses a missing file); the
        // app shows nothing on success: it toasts only what QQ reports as an error.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        click(page, R.id.ll_share_wechat);
        click(page, R.id.ll_share_qq_site);
        click(page, R.id.ll_share_qq_zone);
        // An unchanged count means none of the Weibo, WeChat, QQ or QZone clicks showed a toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // "More": the system chooser with the saved picture's content URI.
        click(page, R.id.ll_share_more_site);
        // The chooser's EXTRA_INTENT holds the send intent. Its stream is read back through the
        // content resolver, and pixel (10,10) must be red.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(10, 10));
        }
        // The share row: the same, through the file provider.
        click(page, R.id.rl_screenshot_save_share_root);
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Here only the scheme is checked: the stream must be a content URI, not a file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Saving again: a picture picked from the gallery chooses the folder.
        click(page, R.id.iv_ss_original);
        // The page asks the gallery for a picture for a result. The answer below is a media URI,
        // which is resolved through the rows written by mediaRows for o.png.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File other = png(new File(Environment.getExternalStorageDirectory(), "Pictures/Other"), "o.png", Color.BLUE, 0);
        mediaRows(other);
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        // The save path becomes the picked picture's folder, while the incomplete path keeps only
        // its last name, "Other".
        assertEquals(other.getParent(), AppPrefs.getScreenshotSavePath());
        assertEquals("Other", SettingsStore.getInstance(app).getIncompletePath());
        // Saving again deletes the earlier copy and writes exactly one new red file beside o.png.
        assertFalse(saved[0].exists());
        File[] again = other.getParentFile().listFiles((d, name) -> !name.equals("o.png"));
        assertEquals(1, again.length);
        assertEquals(Color.RED, fileColor(again[0]));
        assertEquals("截图已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickWithNoFolderKeepsTheSavedCopyAndAnUnloadedPictureSharesNothing() throws Exception {
        File dir = saveFolder("Pictures/Kept");
        // Earlier screens stay in the process-wide stack, so they are finished before the page is
        // started directly, without the hub.
        ActivityStack.getInstance().finishAll();
        PictureSaveShareActivity.start(false, png(dir, "shot.png", Color.RED, 0).getPath());
        PictureSaveShareActivity page = PictureProcessingActivityTest.open(PictureSaveShareActivity.class);
        // The page saves as soon as it opens, even without the hub.
        File[] saved = dir.listFiles((d, name) -> name.startsWith("Screenshot_"));
        assertEquals(1, saved.length);
        click(page, R.id.iv_ss_original);
        // A pick result that carries no URI gives the folder error and leaves the saved copy where
        // it was.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(AppStrings.DialogStrings.folderErrorMessage, ShadowToast.getTextOfLatestToast());
        assertTrue(saved[0].exists());

        // Earlier starts are cleared, so the null check at the end sees only what the share row
        // starts.
        shadowOf(app).clearNextStartedActivities();
        // The page is given a path that was never written. It toasts the failure on open, and the
        // share row then starts nothing.
        PictureSaveShareActivity.start(false, new File(dir, "gone.png").getPath());
        page = PictureProcessingActivityTest.open(PictureSaveShareActivity.class);
        assertEquals(AppStrings.ScreenshotPaths.failedMessage, ShadowToast.getTextOfLatestToast());
        click(page, R.id.rl_screenshot_save_share_root);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatSharesA150PixelPictureAndLeavesTheCallersBitmap() throws Exception {
        // The config is registered under "wechat", the same name the platform is then built with.
        ConfigRegistry.getInstance().register(new AppConfig("wechat", "WECHAT_APP_ID"));
        PackageInfo client = new PackageInfo();
        client.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(client);
        WeChatPlatform wechat = new WeChatPlatform(app, "wechat");
        File square = new File(app.getCacheDir(), "square.png"); // already the thumbnail's size
        try (FileOutputStream out = new FileOutputStream(square)) {
            Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareContent content = new ShareContent();
        content.contentType = ShareContent.ContentType.IMAGE;
        content.imageSource = ShareContent.ImageSource.LOCAL_URL;
        content.imageUrl = square.getPath();
        // LOCAL_URL hands over the file path of a picture that is already 150x150.
        assertTrue(wechat.share(null, content));
        content.imageSource = ShareContent.ImageSource.BITMAP;
        // One bitmap is already 150x150 and one is 300x200; both are shared as BITMAP content, and
        // neither may come back recycled.
        for (Bitmap shown : new Bitmap[]{BitmapFactory.decodeFile(square.getPath()),
                Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)}) {
            content.bitmap = shown;
            assertTrue(wechat.share(null, content));
            assertFalse(shown.isRecycled()); // the caller still shows it
        }
    }
}
