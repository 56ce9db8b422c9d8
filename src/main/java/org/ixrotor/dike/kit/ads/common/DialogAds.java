/*
 * A stage that shows ad content in a full-screen dialog. show puts the holder's view inside a
 * white FrameLayout, shows the dialog and can schedule a timeout. A loaded ad is placed in that
 * same container while the dialog is showing. With autoDismiss set, a timeout reached before any
 * ad has loaded closes the dialog after the listener has been told.
 */
package org.ixrotor.dike.kit.ads.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class DialogAds extends StageTimeoutHandler {
    private FullScreenAdDialog dialog;
    private FrameLayout container;
    private boolean autoDismiss;

    public DialogAds(Activity activity, boolean autoDismiss) {
        super();
        dialog = new FullScreenAdDialog(activity, true);
        // Built from the application context rather than the activity.
        container = new FrameLayout(activity.getApplication());
        container.setBackgroundColor(Color.WHITE);
        this.autoDismiss = autoDismiss;

    }

    @Override
    public void show(AdsContentHolder contentHolder, int timeout) {
        // A null holder or a null content view leaves the dialog unshown and schedules no timeout.
        if (contentHolder == null) {
            return;
        }
        //dialog content view
        View contentView = contentHolder.getContent();
        if (contentView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The holder caches its view, so a second show with the same holder finds it already in
        // the container and leaves it there.
        if (contentView.getParent() != container) {
            container.addView(contentView, lp);
        }

        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        dialog.setContentView(container, clp);// set content view
        dialog.show();
        // A timeout of 0 or less means no timeout check is ever scheduled for this show.
        if (timeout > 0) {
            scheduleTimeout(timeout);
        }
    }

    @Override
    public void onAdLoaded(BaseAds ads) {
        super.onAdLoaded(ads);
        // An ad that loads while the dialog is closed is not placed anywhere, although adLoaded is
        // still set by the base class.
        if (ads != null && dialog.isShowing()) {
            ads.showIn(container);
        }
    }

    @Override
    public void dismiss() {
        if (dialog.isShowing()) {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached, and that exception is ignored.
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                //catch exceptions
            }
        }
    }

    @Override
    protected void checkTimeout() {
        // The base check runs first, so the timeout listener is notified before the dialog closes.
        super.checkTimeout();
        if (autoDismiss && !adLoaded) {
            dismiss();
        }
    }


}
