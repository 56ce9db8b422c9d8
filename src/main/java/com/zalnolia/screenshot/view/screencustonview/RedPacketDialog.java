/*
 * Shows a notification's message in a non-cancelable dialog with open and close buttons, both
 * handled by onClick, which dismisses the dialog after any click. Opening acts on the
 * notification's des value: a link starting with http is opened in a browser, and anything else is
 * copied to the clipboard while a fixed app package is launched. After that launch the
 * notification is persisted and an analytics event is recorded through MobclickAgent. Failure to
 * start either activity ends in a toast.
 */
package com.zalnolia.screenshot.view.screencustonview;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalnolia.screenshot.domain.Notification;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import res.AppConfig;
import res.IdRes;
import res.LayoutRes;

public class RedPacketDialog extends Dialog implements View.OnClickListener {
    private TextView messageView;
    private Notification notification;

    public RedPacketDialog(Context context) {
        super(context, AppConfig.dialog_theme);
    }

    /**
     * show() must come before setText because messageView is only assigned in onCreate, which the
     * Dialog base class runs during the first show.
     */
    public void showNotification(Notification notification) {
        this.notification = notification;
        // Back press and outside taps cannot close it, leaving the two buttons as the only way
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        show();
        messageView.setText(notification.getMessage());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (IdRes.red_packet_open == id) {
            if (null != notification) {
                final String link = notification.getDes();
                if (!TextUtils.isEmpty(link)) {
                    // A link starting with http also covers https, so every web address takes this
                    // branch.
                    if (link.startsWith("http") || link.startsWith("https")) { // 浏览器地址
                        try {
                            final Intent intent = new Intent();
                            intent.setData(Uri.parse(link));
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showStyledToast(getContext(),
                                    "请先安装浏览器才能领取红包哦～");
                        }
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getContext()
                                .getApplicationContext()
                                .getSystemService(
                                        Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("msg",
                                notification.getDes()));

                        try {
                            // If starting the app throws, persist and the analytics event are
                            // skipped and a toast is shown; the clipboard copy has already
                            // happened by then.
                            final Intent intent = getContext().getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                            getContext().startActivity(intent);
                            notification.persist();
                            MobclickAgent.onEvent(getContext().getApplicationContext(), "S_S_00000");
                        } catch (Exception e) {
                            ToastUtils.showStyledToast(getContext(), "请先安装支付宝才能领取红包哦～");
                        }
                    }
                }
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.dialog_red_packet);
        messageView = findViewById(IdRes.red_packet_message);
        findViewById(IdRes.red_packet_close).setOnClickListener(this);
        findViewById(IdRes.red_packet_open).setOnClickListener(this);
    }
}
