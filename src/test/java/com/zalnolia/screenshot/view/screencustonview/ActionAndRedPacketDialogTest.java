/*
 * Exercises two dialogs on a Robolectric activity. The show helper builds a RedPacketDialog for
 * one notification, checks its message text, taps open and expects the dialog closed; the test
 * then reads what that tap started. A notification's des decides the path. A web address opens an
 * ACTION_VIEW intent. Other text is copied to the clipboard and the payment app is launched if
 * installed, else a toast is shown. Only a successful launch writes the show record under
 * msg:<id>, which isShow weighs against day_show_count. ActionDialog is checked to route each
 * button to its listener method and close.
 */
package com.zalnolia.screenshot.view.screencustonview;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.commonsdk.statistics.common.MLog;
import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.domain.Notification;
import com.zalnolia.screenshot.domain.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import res.AppConfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ActionDialog: each button tells the listener and closes it. RedPacketDialog: a link opens in the
 * browser; a code is copied and Alipay opened; its notification shows at most its daily count. */
@RunWith(RobolectricTestRunner.class)
public class ActionAndRedPacketDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private RedPacketDialog show(Activity host, Notification n) {
        RedPacketDialog dialog = new RedPacketDialog(host);
        dialog.showNotification(n);
        assertEquals(n.getMessage(), ((TextView) dialog.findViewById(R.id.red_packet_message)).getText().toString());
        dialog.findViewById(R.id.red_packet_open).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void opensTheLinkOrCopiesTheCodeIntoAlipayAndCountsIt() {
        // Drops any SettingsStore kept from an earlier test, so the records read here are this
        // test's only; it is dropped again at the end.
        SettingsStore.instance = null;
        // Turns on the analytics library's debug logging, which the MobclickAgent log check below
        // relies on; turned off again at the end.
        MLog.DEBUG = true;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        // des is a web address, so opening it starts a browser view of exactly that address.
        show(host, gson.fromJson("{\"id\":7,\"msg\":\"领红包\",\"des\":\"https://example.invalid/red\"}", Notification.class));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.invalid/red", web.getDataString());

        // des is plain text, so it is treated as a code; this same notification is shown twice
        // below.
        Notification code = gson.fromJson("{\"id\":8,\"msg\":\"复制口令\",\"des\":\"CODE123\"}", Notification.class);
        show(host, code);
        assertEquals("CODE123", ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("请先安装支付宝才能领取红包哦～", ShadowToast.getTextOfLatestToast());
        // With no payment app installed nothing is recorded, so the failed attempt does not count
        // toward the daily limit.
        assertEquals("", SettingsStore.getInstance(app).getString("msg:8", ""));

        // Registers the payment app's main activity with a MAIN/LAUNCHER filter, so a launch
        // intent for its package can resolve.
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(alipay);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(alipay, launcher);
        show(host, code);
        assertEquals("com.eg.android.AlipayGphone", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // The record is a time followed by |count; one successful opening gives a count of 1.
        assertTrue(SettingsStore.getInstance(app).getString("msg:8", "").endsWith("|1"));
        // The opening is also logged as analytics event S_S_00000, which shows in the log only
        // with debug logging on.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent S_S_00000")));
        MLog.DEBUG = false;
        SettingsStore.instance = null;
    }

    @Test
    public void aShowRecordFromAnEarlierYearStartsTheDayAfresh() {
        SettingsStore.instance = null;
        Notification n = new Gson().fromJson("{\"id\":9,\"day_show_count\":1}", Notification.class);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Five shows recorded a year ago; because the year differs, the count starts again, so
        // isShow is true even though 5 exceeds the limit of 1.
        SettingsStore.getInstance(app).putString("msg:9", lastYear.getTimeInMillis() + "|5");
        assertTrue(n.isShow());
        n.persist();
        assertFalse(n.isShow()); // shown once today: the daily count is reached
        SettingsStore.instance = null;
    }

    @Test
    public void eachButtonTellsTheListenerAndCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        ActionDialog dialog = new ActionDialog(host, AppConfig.dialogTheme);
        dialog.setListener(new ActionDialog.ActionListener() {
            @Override public void onPrimary() { heard.add("first"); }
            @Override public void onSecondary() { heard.add("second"); }
        });
        // Shown again because the first click closed it.
        dialog.show();
        dialog.findViewById(R.id.first_button).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.second_button).performClick();
        assertFalse(dialog.isShowing());
        // The first button reached onPrimary and the second onSecondary, each once and in click
        // order.
        assertEquals(List.of("first", "second"), heard);
    }
}
