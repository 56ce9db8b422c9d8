/*
 * Drives PermissionManager's one-at-a-time permission requests on TestActvity screens under
 * Robolectric. request hands items to the singleton with a callback that collects whatever
 * onPermissionsDenied receives. answer plays the system permission screen: it takes the next
 * started activity, the platform's permission-request intent, and returns grant or denial results
 * to the screen. click presses a shown button by its text. Each helper idles the main looper 200
 * ms so posted work runs before the next step. After a refusal the manager shows a rationale
 * dialog when the system would ask again, otherwise a settings dialog, and it reports only once
 * the user finally gives up.
 */
package org.ixrotor.android.lib.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.zalnolia.screenshot.ScreenCapture;
import com.zalnolia.screenshot.activity.main.TestActvity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A screen's permission request: one permission at a time, rationale, settings, report. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    /**
     * Answers the permission request the screen has open, as the system's permission screen would,
     * and returns the permission asked.
     */
    public static String answer(Activity screen, boolean grant) {
        // Robolectric records a permission request as a started activity carrying the platform's
        // request-permissions intent.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) {
            // Granting in the shadow keeps later permission checks in line with the result
            // returned.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, one entry for each asked name.
        Arrays.fill(results, grant ? 0 : -1);
        // Delivered as the result of that request intent, so it reaches whichever requester
        // started it.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
        // Permissions are asked one at a time, so the first name is the one being asked.
        return names[0];
    }

    static void idle() {
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void click(String text) throws Exception {
        ScreenCapture.findText(text).performClick();
        idle();
    }

    @Test
    public void asksInTurnShowsRationaleOrSettingsAndReports() throws Exception {
        ActivityController<TestActvity> screen = Robolectric.buildActivity(TestActvity.class).setup();
        Activity activity = screen.get();
        final List<PermissionItem> reported = new ArrayList<>();
        // The label and purpose appear in the rationale text, as 【相机】 and 拍照功能 in the check below.
        PermissionItem camera = new PermissionItem("android.permission.CAMERA", "相机", true, "拍照");
        PermissionItem location = new PermissionItem("android.permission.ACCESS_COARSE_LOCATION", "获取位置", true, "个性化推荐");
        request(reported, camera, location);
        // Only camera gets a rationale; location keeps the default false, which leads to the
        // settings dialog instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        // Items are asked in list order, camera first.
        assertEquals("android.permission.CAMERA", answer(activity, false));
        // refused, the system would ask again: the rationale, whose 授权 asks again
        assertNotNull(ScreenCapture.findText("截屏精灵需要【相机】权限,用于拍照功能"));
        click("授权");
        assertEquals("android.permission.CAMERA", answer(activity, true));
        // refused for good: the settings dialog, whose 去授权 opens the app's settings
        assertEquals("android.permission.ACCESS_COARSE_LOCATION", answer(activity, false));
        click("去授权");
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        screen.pause().stop().restart().start().resume(); // back from settings: asked again
        assertEquals("android.permission.ACCESS_COARSE_LOCATION", answer(activity, false));
        // Nothing is reported while the request is still going.
        assertTrue(reported.isEmpty());
        click("残忍拒绝");
        // The callback gets both items, the granted camera included; their states tell them apart:
        // 1 for camera, granted on its second ask, and 2 for location, refused.
        assertEquals(Arrays.asList(camera, location), reported);
        assertEquals(1, camera.getState());
        assertEquals(2, location.getState());
        // The request's fragment is removed once it finishes.
        assertEquals(0, activity.getFragmentManager().getFragments().size());
    }

    /** Asks for the items from the newest screen; the callback adds what it is told to reported. */
    static void request(final List<PermissionItem> reported, PermissionItem... items) {
        PermissionManager.getInstance().requestPermissions(new ArrayList<>(Arrays.asList(items)),
                new PermissionCallback.SimplePermissionCallback() {
                    @Override
                    public String getRequestReason() {
                        return null;
                    }

                    @Override
                    public void onPermissionsDenied(List<PermissionItem> items) {
                        reported.addAll(items);
                    }
                });
        idle();
    }

    @Test
    public void aSecondScreenLeavesTheFirstRequestWholeAndARecreatedScreenCarriesOn() throws Exception {
        ActivityController<TestActvity> first = Robolectric.buildActivity(TestActvity.class).setup();
        List<PermissionItem> firstReport = new ArrayList<>();
        List<PermissionItem> secondReport = new ArrayList<>();
        PermissionItem camera = new PermissionItem("android.permission.CAMERA", "相机", true, "拍照");
        // Made while the first screen is the newest.
        request(firstReport, camera);
        ActivityController<TestActvity> second = Robolectric.buildActivity(TestActvity.class).setup();
        // This second request, made while the first is still open, starts nothing: its screen gets
        // no fragment, no further permission screen opens and its callback is never called.
        request(secondReport, new PermissionItem("android.permission.ACCESS_COARSE_LOCATION", "获取位置", true, "个性化推荐"));
        // Answered on the first screen, which still holds the open request.
        assertEquals("android.permission.CAMERA", answer(first.get(), true));
        assertEquals(Collections.singletonList(camera), firstReport);
        assertTrue(secondReport.isEmpty());
        assertEquals(0, second.get().getFragmentManager().getFragments().size());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // rotated while asking: the screen is built again with the request's fragment
        request(secondReport, camera);
        // recreate swaps in a new activity instance, so second.get() below reads the rebuilt
        // screen.
        second.recreate();
        idle();
        assertEquals(1, second.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void settingsThatCannotOpenReportTheRefusal() throws Exception {
        Activity activity = Robolectric.buildActivity(TestActvity.class).setup().get();
        List<PermissionItem> reported = new ArrayList<>();
        PermissionItem location = new PermissionItem("android.permission.ACCESS_COARSE_LOCATION", "获取位置", true, "个性化推荐");
        request(reported, location);
        // Refused with no rationale set, so the settings dialog shows.
        answer(activity, false);
        // With activity checking on, starting an intent that no activity resolves throws instead
        // of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no settings screen
        click("去授权");
        // The failed settings launch ends the request: the refusal is reported and the fragment
        // removed.
        assertEquals(Collections.singletonList(location), reported);
        assertEquals(0, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void buttonsSetOnAShownDialogReachTheirListener() throws Exception {
        Activity activity = Robolectric.buildActivity(TestActvity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        PermissionDialog dialog = new PermissionDialog(activity);
        // Set before show; the setButton call after show replaces this listener, so 1 is never
        // added.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "授权", (d, which) -> clicks.add(1));
        dialog.show();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "去授权", (d, which) -> clicks.add(2));
        // The callback receives clicks on buttons added by addButton, with which set to that
        // button's id; the positive click does not reach it.
        dialog.setCallback((d, which) -> clicks.add(which));
        dialog.addButton(DialogInterface.BUTTON_NEGATIVE, "残忍拒绝");
        click("去授权");
        click("残忍拒绝");
        assertEquals(Arrays.asList(2, DialogInterface.BUTTON_NEGATIVE), clicks);

        // an app label written in the manifest as text, not as a resource
        Application app = RuntimeEnvironment.getApplication();
        // With labelRes 0, the name has to come from nonLocalizedLabel.
        app.getApplicationInfo().labelRes = 0;
        app.getApplicationInfo().nonLocalizedLabel = "截图";
        // getAppName then returns the name that init read from this ApplicationInfo.
        PermissionManager.getInstance().init(app);
        assertEquals("截图", PermissionManager.getInstance().getAppName());
    }
}
