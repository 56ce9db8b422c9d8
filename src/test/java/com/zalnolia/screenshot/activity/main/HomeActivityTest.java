/*
 * Drives HomeActivity through its start-up paths and main interactions on Robolectric's paused
 * main looper, advancing time explicitly with idle. Each test first resets the static exit time so
 * the start counts as a first enter, and makes AsyncTasks run inline. Settings come in through
 * RemoteConfig.update and AppPrefs before the activity is built. Results are read from shown
 * dialogs, view state, fragments and the queue of started intents, which each nextStarted call
 * consumes. The shared helpers startAgreed and swipe are used by several tests to reach a built
 * home screen and to page through it.
 */
package com.zalnolia.screenshot.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.ScreenCapture;
import com.zalnolia.screenshot.domain.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import org.ixrotor.dike.kit.ads.common.FullScreenAdDialog;
import org.ixrotor.android.lib.permission.PermissionManagerTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import app.activity.ActivityStack;
import app.alert.DialogHost;
import app.display.util.AppPrefs;
import app.display.util.RemoteConfig;
import app.dispatch.ActionManager;

/** The start: privacy, permissions, home pages, tabs, swipe, settings, Back, gallery refresh, rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Runs before every test, so the result of a test never depends on which tests ran before it
     * in the same JVM.
     */
    @Before
    public void freshProcess() {
        // a new process: no HomeActivity has exited yet, so the next start is a "first enter"
        ReflectionHelpers.setStaticField(HomeActivity.class, "lastExitTime", 0L);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the gallery's scan, done in step
    }

    /**
     * Moves the main looper's clock forward by millis, running every posted or delayed task that
     * falls due in that span.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * After the click, 100 ms of posted work runs, so that dismissals and activity starts caused
     * by the click are visible to the next assertion.
     */
    static void click(String text) throws Exception {
        ScreenCapture.findText(text).performClick();
        idle(100);
    }

    /**
     * Removes and returns the oldest recorded start, so successive calls see successive starts; it
     * gives null once the queue is empty, which the rate-prompt test relies on.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsPrivacyOverSplashLinksOpenWebAndAgreeIsRemembered() throws Exception {
        // Loopback URLs are used so that each link's target can be checked by its exact string.
        RemoteConfig.update(Map.of("terms_url", "http://127.0.0.1/terms", "agreement_url", "http://127.0.0.1/user",
                "share_url", "http://127.0.0.1/share"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first dialog shown is the splash; the privacy dialog, shown after it, is the latest.
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        DialogHost privacy = (DialogHost) ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof FullScreenAdDialog && splash.isShowing() && privacy.isShowing());
        assertNull(home.homeViewPager); // the pages wait for consent

        TextView text = privacy.findViewById(R.id.privacy_text);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Span order matters: the first link must open the terms URL and the second the user
        // agreement in WebActivity.
        assertEquals(2, links.length);
        links[0].onClick(text);
        assertEquals("http://127.0.0.1/terms", nextStarted().getStringExtra("url"));
        links[1].onClick(text);
        Intent user = nextStarted();
        assertEquals(WebActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("http://127.0.0.1/user", user.getStringExtra("url"));

        click("同意");
        assertFalse(privacy.isShowing());
        assertTrue(AppPrefs.isUserAgreePrivacy());
        // Two fragments mean both home pages were built once consent was given.
        assertEquals(2, home.getFragmentManager().getFragments().size());
        idle(1600); // the placeholder splash goes 1.5 s after the pages, splash ads being off
        assertFalse(splash.isShowing());

        // Clearing the recorded dialogs means getLatestDialog below sees only what the second
        // start shows; the agreement stays stored in AppPrefs.
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogHost); // no privacy dialog again
    }

    @Test
    public void declineFinishesEveryScreenBeforeExit() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Decline ends in System.exit(0) right after ActivityStack.finishAll(); a screen whose
        // finish() throws, registered last, stops the flow there so the JVM lives on.
        Activity last = new Activity() {
            @Override
            public void finish() {
                throw new IllegalStateException("finishAll reached");
            }
        };
        // Registered after home, so finishAll reaches home before it throws here.
        ActivityStack.getInstance().register(last);
        try {
            click("拒绝");
            // Reached only if the click returned normally, that is, if decline never called
            // finishAll.
            throw new AssertionError("finishAll not reached");
        } catch (IllegalStateException e) {
            assertEquals("finishAll reached", e.getMessage());
        } finally {
            // Removes the throwing screen so that it cannot break finishAll in a later test.
            ActivityStack.getInstance().unregister(last);
        }
        assertTrue(home.isFinishing());
        assertFalse(AppPrefs.isUserAgreePrivacy());
    }

    @Test
    public void permissionsAreAskedWithTheirExplanationThenHomeOpens() throws Exception {
        RemoteConfig.update(Map.of("splash_ads_config", "null")); // splash ads on: location, phone state
        AppPrefs.setUserAgreePrivacy(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(100);
        assertNotNull(ScreenCapture.findText("为了给您提供更好的用户体验，请求获取位置权限"));
        click("授权");
        // Requests come one at a time, location first. After the first answer the pages are still
        // missing; they appear only after the phone-state answer.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, PermissionManagerTest.answer(home, false));
        assertNull(home.homeViewPager);
        assertEquals(Manifest.permission.READ_PHONE_STATE, PermissionManagerTest.answer(home, true));
        // neither is needed, so a refusal goes on to the home screen
        assertEquals(2, home.getFragmentManager().getFragments().size());
    }

    /**
     * With privacy already agreed no dialog appears, and 1600 ms passes the 1.5 s the placeholder
     * splash waits.
     */
    static HomeActivity startAgreed() {
        AppPrefs.setUserAgreePrivacy(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(1600);
        return home;
    }

    @Test
    public void tabsAndSwipeSwitchPagesWithTheirStylingSettingsAndBack() throws Exception {
        HomeActivity home = startAgreed();
        TextView shotText = home.findViewById(R.id.screen_shot_tab_text);
        TextView browseText = home.findViewById(R.id.browsing_tab_text);
        View browseBar = home.findViewById(R.id.picture_browsing_tab);

        // The selected tab's text turns 0xFFFAFAFA and the other's 0xFF909090; the gallery
        // underline bar shows only while page 1 is current.
        home.findViewById(R.id.browsing_tab_bg).performClick();
        assertEquals(1, home.homeViewPager.getCurrentItem());
        assertEquals(0xFFFAFAFA, browseText.getCurrentTextColor());
        assertEquals(0xFF909090, shotText.getCurrentTextColor());
        assertEquals(View.VISIBLE, browseBar.getVisibility());

        swipe(home.homeViewPager, +1); // finger to the right: back to the capture page
        assertEquals(0, home.homeViewPager.getCurrentItem());
        assertEquals(0xFFFAFAFA, shotText.getCurrentTextColor());
        assertEquals(View.GONE, browseBar.getVisibility());
        swipe(home.homeViewPager, -1);
        assertEquals(1, home.homeViewPager.getCurrentItem());
        home.findViewById(R.id.screen_shot_tab_bg).performClick();
        assertEquals(0, home.homeViewPager.getCurrentItem());

        home.findViewById(R.id.screen_shot_tab).performClick(); // the settings icon
        assertEquals(ScreenSettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // One Back press is enough to finish home; no confirmation step is checked here.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aScreenshotTakenElsewhereRefreshesTheGalleryPage() throws Exception {
        HomeActivity home = startAgreed();
        home.findViewById(R.id.browsing_tab_bg).performClick();
        idle(100);
        ListView gallery = home.findViewById(R.id.picture_list);
        // The save folder holds no pictures yet, so the list starts empty.
        assertEquals(0, gallery.getAdapter().getCount());

        File shot = new File(AppPrefs.getScreenshotSavePath(), "Screenshot_1.png");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The refresh is dispatched by action name, without the capture itself taking place.
        ActionManager.getInstance().execute("BrowsingRefreshAction", null, 17, 1, 1); // as after a capture
        idle(100);
        assertEquals(2, gallery.getAdapter().getCount()); // the day's heading and a row with the picture
        shot.delete();
    }

    @Test
    public void ratePromptComesWhenItsHoursHavePassedAndItsButtonsAct() throws Exception {
        RemoteConfig.update(Map.of("timing_settings", "24,72"));
        SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        store.setFirstRun(true);
        // 25 h ago is past the first threshold of 24 h, that is 90,000,000 ms past 86,400,000 ms.
        store.setTimingValue(System.currentTimeMillis() - 25 * 3600_000L); // first start 25 h ago
        startAgreed();
        click("去评分");
        assertEquals("market://details?id=com.zalnolia.screenshot", nextStarted().getDataString());
        assertNull(ScreenCapture.findText("去评分"));

        // A restart right after the first offer stays under the 72 h wait, so no prompt appears.
        startAgreed(); // 72 h must pass after a first offer
        assertNull(ScreenCapture.findText("去评分"));
        // Moving the stored time to 73 h ago passes the 72 h wait, so the next start offers again.
        store.setTimingValue(System.currentTimeMillis() - 73 * 3600_000L);
        startAgreed();
        click("以后再说");
        // The later button starts nothing, unlike the rate button's market link.
        assertNull(nextStarted());
        assertNull(ScreenCapture.findText("去评分"));
    }

    /**
     * A positive direction starts at 10 % of the width and moves right, a negative one starts at
     * 90 % and moves left, 10 % per step over 8 steps. With w = 1000 and direction +1 the finger
     * goes 100, 200 … 900 and lifts at 900. Events are 10 ms apart and the finger lifts at 100 ms;
     * the final 1000 ms idle lets the page settle.
     */
    static void swipe(View pager, int direction) {
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        float from = direction > 0 ? w * 0.1f : w * 0.9f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    from + direction * i * w * 0.1f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, from + direction * 0.8f * w, y, 0));
        idle(1000);
    }
}
