/*
 * Robolectric tests that drive AppUpdater end to end. setUp resets the updater singleton, fills a
 * patterned 200000-byte APK and starts a local HTTP server: /config.json returns the mutable
 * config field, and /app.apk counts requests and can stall halfway on the hold latch. Each test
 * either writes config before startHome, so HomeActivity's start check sees it, or calls askFromUi
 * to refetch it and check on demand. Helpers then step the main looper and join the updater-io and
 * config-fetch threads until dialogs, toasts or install intents appear. Assertions check the
 * dialog text, the request count and the files left in the download directory.
 */
package analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalnolia.screenshot.BackgroundWork;
import com.zalnolia.screenshot.activity.main.HomeActivity;
import com.zalnolia.screenshot.application.IsolatedApplication;
import com.zalnolia.screenshot.application.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.display.util.AppPrefs;
import app.display.util.RemoteConfig;
import app.update.ui.CompatAlertDialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check HomeActivity runs at start, and the one a screen asks for (checkUpdate(true)),
 * against a remote config and an "APK" served by this test on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    /**
     * The download is looked up under this name; every record() uses versionName 2.0, which
     * matches the 2.0 in it.
     */
    private static final String APK_NAME = "update_com.zalnolia.screenshot_2.0.apk";

    /**
     * setUp fills it with i cast to byte, so the bytes run 0..127 then -128..-1 and repeat; a
     * chunk written at the wrong offset, or a truncated file, fails assertArrayEquals.
     */
    private final byte[] apk = new byte[200000];
    /**
     * Incremented on each /app.apk request, including requests whose body is later cut off; tests
     * assert 0 where no download may start and 1 where exactly one may.
     */
    private final AtomicInteger apkRequests = new AtomicInteger();
    /**
     * Volatile because the server's handler thread reads it on each request while the test thread
     * replaces it; the initial {} holds no version_update record.
     */
    private volatile String config = "{}";
    /** When set, the APK's second half is held back until it counts down. */
    private volatile CountDownLatch hold;
    private HttpServer server;
    /**
     * Scheme, host and the port the OS picked, with no trailing slash; record() appends the path
     * to it.
     */
    private String base;
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Runs before anything else touches AppUpdater, so no test sees a previous test's state
        // left in the reused singleton.
        resetUpdater();
        app = RuntimeEnvironment.getApplication();
        // This is where downloads are expected to land. It is not created here, so tests that
        // check for leftovers treat a missing directory as empty.
        dir = new File(app.getExternalFilesDir(null), "apk/download");
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Port 0 lets the OS choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The lambda reads config at request time, so a later assignment changes what the next
        // fetch returns.
        server.createContext("/config.json", ex -> send(ex, config.getBytes(StandardCharsets.UTF_8), null));
        // Reads hold at request time as well, so a latch set after setUp still applies to later
        // downloads.
        server.createContext("/app.apk", ex -> {
            apkRequests.incrementAndGet();
            send(ex, apk, hold);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Points the app's config fetch at this server before any screen starts.
        IsolatedApplication.setConfigUrl(app, base + "/config.json");
        AppPrefs.setUserAgreePrivacy(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void noNewerVersionIsSilentAtStartAndToastedWhenAsked() throws Exception {
        // versionCode 1 is the running build's version (see the force-rule comments below), so no
        // update is offered.
        config = record(1, "/app.apk", "");
        startHome();
        // State 1 for index 0 is the same value the next-time test waits for after its dialog
        // closes; reaching it with the record parsed is taken as the start check having run.
        await(() -> RemoteConfig.getVersionUpdate() != null && AppUpdater.getInstance().getState(0) == 1);
        // At start, a no-update result stays silent: no toast and no updater dialog.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CompatAlertDialog);

        // checkUpdate(true, null) is the on-demand path; the same record now yields the up-to-date
        // toast.
        AppUpdater.getInstance().checkUpdate(true, null);
        await(() -> "当前已是最新～".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "正在检查更新..." closed
        // Neither check downloaded anything.
        assertEquals(0, apkRequests.get());
    }

    @Test
    public void newerVersionIsFetchedAtStartAndInstalledFromTheInstallDialog() throws Exception {
        // versionCode 2 is newer than the running 1, so the start check offers the update and, as
        // the asserts show, fetches the APK before the install dialog appears.
        config = record(2, "/app.apk", "");
        dir.mkdirs();
        // not an APK of 2.0: getPackageArchiveInfo reads nothing from it, so the search passes it over
        Files.write(new File(dir, "old.apk").toPath(), new byte[]{1, 2, 3});
        startHome();
        AlertDialog dialog = awaitUpdaterDialog();
        File file = new File(dir, APK_NAME);
        // By the time the dialog shows, the whole file is on disk with exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了长截屏", shadowOf(dialog).getMessage().toString());
        assertEquals("下次再说", dialog.getButton(BUTTON_NEGATIVE).getText().toString());

        // Positive closes the dialog and starts the installer for the downloaded file.
        click(dialog, BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertInstalls(shadowOf(app).getNextStartedActivity(), file);
        // Only one request in all, so the decoy old.apk was not taken as a usable download.
        assertEquals(1, apkRequests.get());
    }

    @Test
    public void upgradeAskedFromUiShowsThePercentageAndInstalls() throws Exception {
        startHome();
        // Set after startHome so only this test's download stalls: the server sends 100000 of the
        // 200000 bytes and then waits.
        hold = new CountDownLatch(1);
        askFromUi(record(2, "/app.apk", ""));
        AlertDialog dialog = awaitUpdaterDialog();
        assertEquals("修复了长截屏", shadowOf(dialog).getMessage().toString());
        click(dialog, BUTTON_POSITIVE);
        // The regex accepts 1% to 99% and rejects 0% and 100%, which proves progress is shown
        // mid-download; with half sent, the figure sits near 50%.
        await(() -> dialog.getButton(BUTTON_POSITIVE).getText().toString().matches("更新[1-9][0-9]?%"));
        assertEquals("后台更新", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        // Releases the second half so the download can finish.
        hold.countDown();
        await(() -> !dialog.isShowing());
        assertEquals("更新100%", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        // asked for: the installer opens at once, without the install dialog
        assertInstalls(shadowOf(app).getNextStartedActivity(), new File(dir, APK_NAME));
        // The latest dialog is still the progress dialog, which is how the test checks that no
        // install dialog was opened.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void nextTimeClosesWithoutDownloadWhenTheForceRuleDoesNotMatch() throws Exception {
        // The default {} config means nothing is offered at start; the record only arrives through
        // askFromUi.
        startHome();
        // forced only for versions > 1: this one is 1, so the update is a normal one
        askFromUi(record(2, "/app.apk", ",'isForceUpdate':true,'forceUpdateRule':5,'forceUpdateVersion':1"));
        AlertDialog dialog = awaitUpdaterDialog();
        assertEquals("修复了长截屏", shadowOf(dialog).getMessage().toString());
        // Declining a non-forced update closes the dialog without any request.
        click(dialog, BUTTON_NEGATIVE);
        await(() -> !dialog.isShowing() && AppUpdater.getInstance().getState(0) == 1);
        assertEquals(0, apkRequests.get());
        // dir.list() returns null when the directory is absent, hence the exists check first.
        assertEquals(0, dir.exists() ? dir.list().length : 0);
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndRefusingExits() throws Exception {
        // forced for versions < 2: this one is 1
        config = record(2, "/app.apk", ",'isForceUpdate':true,'forceUpdateRule':4,'forceUpdateVersion':2,"
                + "'forceUpdateContent':'旧版本已停用'");
        startHome();
        AlertDialog dialog = awaitUpdaterDialog();
        assertEquals("旧版本已停用", shadowOf(dialog).getMessage().toString());
        // The negative button is hidden for a forced update, so the test refuses through cancel()
        // below.
        assertFalse(dialog.getButton(BUTTON_NEGATIVE).isShown());
        // Back does not dismiss it: after the looper runs, the dialog is still showing.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        // The dialog's cancel is where the code hears a refusal; it ends in System.exit(0), which
        // a security manager turns into an exception here instead of ending the test JVM.
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other permission check passes and only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded before throwing, because the exception may come out of
                // the looper wrapped in another one.
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Idling the looper runs the cancel handling, and the exit surfaces as the thrown
            // exception.
            dialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException expected) {
            // the exit, thrown through the looper
        } finally {
            // Removed in finally so later tests, and Robolectric itself, run without the manager.
            System.setSecurityManager(null);
        }
        // exit starts at -1, so 0 proves exit(0) was called.
        assertEquals(0, exit[0]);
        assertEquals(0, apkRequests.get());
    }

    @Test
    public void failedDownloadToastsAndLeavesNoFile() throws Exception {
        startHome();
        // No context serves /missing.apk, so the JDK server answers 404.
        askFromUi(record(2, "/missing.apk", ""));
        for (int i = 0; i < 2; i++) { // a 404, then the server stopped
            if (i == 1) {
                // Second round: with the server gone, the download cannot connect at all.
                server.stop(0);
                // Clears the first round's toast so the await below waits for a new one.
                ShadowToast.reset();
                // The dialog still comes with the server stopped, so this check works from the
                // record fetched in the first round.
                AppUpdater.getInstance().checkUpdate(true, null);
            }
            AlertDialog dialog = awaitUpdaterDialog();
            click(dialog, BUTTON_POSITIVE);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("更新失败！"));
            assertFalse(dialog.isShowing());
            // Neither failure leaves a partial file behind.
            assertEquals(0, dir.exists() ? dir.list().length : 0);
        }
    }

    @Test
    public void fileAlreadyDownloadedIsInstalledWithoutDownloading() throws Exception {
        config = record(2, "/app.apk", "");
        dir.mkdirs();
        File file = new File(dir, APK_NAME);
        // The content is not a real APK, yet it gets installed: a file with the expected name is
        // taken as already downloaded.
        Files.write(file.toPath(), "downloaded before".getBytes(StandardCharsets.UTF_8));
        startHome();
        click(awaitUpdaterDialog(), BUTTON_POSITIVE);
        assertInstalls(shadowOf(app).getNextStartedActivity(), file);
        // No request is made; the existing file is used as it is.
        assertEquals(0, apkRequests.get());
    }

    @Test
    public void buttonsSetOnAShownDialogReachTheirNewListeners() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        AlertDialog dialog = new CompatAlertDialog(screen) {
        };
        dialog.setButton(BUTTON_POSITIVE, "升级", (d, which) -> clicks.add(1));
        dialog.show();
        // Replaces the positive button after show(), so the first listener must never fire.
        dialog.setButton(BUTTON_POSITIVE, "安装", (d, which) -> clicks.add(2));
        dialog.setButton(BUTTON_NEGATIVE, "下次再说", (d, which) -> clicks.add(3));
        click(dialog, BUTTON_POSITIVE);
        click(dialog, BUTTON_NEGATIVE);
        // 1 is absent, so the listener given before show() was dropped, and the later ones for
        // both buttons took effect.
        assertEquals(Arrays.asList(2, 3), clicks);
    }

    /** The version record inside the remote config; quotes in extra are written as '. */
    private String record(int versionCode, String path, String extra) {
        // Example: record(2, "/app.apk", "") gives
        // {"version_update":{"versionCode":2,"versionName":"2.0","downloadUrl":"<base>/app.apk","updateContent":...}}.
        // Every ' becomes ", so extra cannot carry a literal apostrophe.
        return ("{'version_update':{'versionCode':" + versionCode + ",'versionName':'2.0','downloadUrl':'"
                + base + path + "','updateContent':'修复了长截屏'" + extra + "}}").replace('\'', '"');
    }

    /** Starts the launcher screen as the system does, once its config has come; its check runs after the splash. */
    private void startHome() throws Exception {
        // setup() drives the activity through create, start and resume.
        Robolectric.buildActivity(HomeActivity.class).setup();
        joinConfigFetch();
        // Thirty 100 ms steps give 3 s of looper time for the check that follows the splash.
        for (int i = 0; i < 30; i++) {
            step();
        }
    }

    /** A new config arrives through the app's config action, then a screen asks for an update. */
    private void askFromUi(String record) throws Exception {
        // Assigned before the refetch so the server returns the new record.
        config = record;
        MyApplication.getInstance().requestAdsConfig();
        joinConfigFetch();
        // Asked only after the fetch thread has been joined, so the check sees the new record.
        AppUpdater.getInstance().checkUpdate(true, null);
    }

    private AlertDialog awaitUpdaterDialog() throws Exception {
        // All three conditions must hold: the latest dialog is the updater's, it is showing, and
        // its positive button is shown, so the caller gets a dialog whose button can be clicked.
        await(() -> ShadowDialog.getLatestDialog() instanceof CompatAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).isShown());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void assertInstalls(Intent intent, File file) throws IOException {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK is handed over through a content URI from the updater's FileProvider with read
        // permission granted, not as a file path.
        assertEquals("com.zalnolia.screenshot.updater.fileprovider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the resolver proves the URI resolves to the very bytes on disk.
        try (InputStream in = app.getContentResolver().openInputStream(intent.getData())) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
        // Exactly one activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void click(AlertDialog dialog, int which) throws Exception {
        // The step afterwards runs whatever the click posted before the caller asserts.
        dialog.getButton(which).performClick();
        step();
    }

    /** Runs the main looper while the updater's background steps finish (about 20 s of app time at most). */
    private static void await(BooleanSupplier done) throws Exception {
        assertTrue("timed out", BackgroundWork.await(done, 200, 100, BackgroundWork.named("updater-io")));
    }

    private static void step() throws InterruptedException {
        // Advances 100 ms of looper time, then gives each updater-io thread up to 10 ms of real
        // time; join returns early if the thread ends, and a thread still running is left to go
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("updater-io")) {
                t.join(10);
            }
        }
    }

    private static void joinConfigFetch() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("config-fetch")) {
                // Waits up to 15 s for each config-fetch thread to end; if none is alive, nothing
                // waits.
                t.join(15000);
            }
        }
    }

    private static void send(HttpExchange ex, byte[] body, CountDownLatch hold) throws IOException {
        // The full length is declared first, so the client knows the total and can show a
        // percentage while only half has arrived.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            // With hold set, 200000 bytes split at 100000; without it, half is the whole body and
            // the second write sends 0 bytes.
            int half = hold == null ? body.length : body.length / 2;
            out.write(body, 0, half);
            // The flush pushes the first half out before the wait.
            out.flush();
            try {
                if (hold != null) {
                    // A timeout just ends the wait; the rest is sent either way.
                    hold.await(20, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the catch cleared.
                Thread.currentThread().interrupt();
            }
            out.write(body, half, body.length - half);
        }
    }

    /** A new process: the test sandbox keeps AppUpdater's singleton and its static list between tests. */
    private static void resetUpdater() throws Exception {
        // The existing singleton object is kept and its state overwritten, since getInstance keeps
        // returning that object.
        AppUpdater updater = AppUpdater.getInstance();
        Constructor<AppUpdater> create = AppUpdater.class.getDeclaredConstructor();
        create.setAccessible(true);
        // A fresh instance supplies the default value of each field.
        AppUpdater fresh = create.newInstance();
        for (Field f : AppUpdater.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (Modifier.isStatic(f.getModifiers())) {
                // Static lists are emptied in place rather than replaced.
                if (f.get(null) instanceof List) {
                    ((List) f.get(null)).clear();
                }
            } else if (!f.getName().matches("config|appContext|bound")) {
                // Reached only for instance fields other than config, appContext and bound, which
                // keep their running values.
                f.set(updater, f.get(fresh));
            }
        }
    }
}
