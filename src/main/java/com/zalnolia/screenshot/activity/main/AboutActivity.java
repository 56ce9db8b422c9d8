package com.zalnolia.screenshot.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.AppInfo;

import app.activity.ActivityStack;

/**
 * About page opened from the settings: shows the app's name and version. The back button and the
 * Back key return to the settings screen below it.
 */
public class AboutActivity extends MyBaseActivity {
    private RelativeLayout rootLayout;
    private TextView nameText;
    private TextView versionText;

    /**
     * The finish flag is passed to startActivity and also stored in the extras as "isFinish".
     */
    public static void start(boolean finish) {
        Bundle args = new Bundle();
        args.putBoolean("isFinish", finish);
        ActivityStack.getInstance().startActivity(AboutActivity.class, finish, args);
    }

    @Override
    public View getImmersiveView() {
        rootLayout = resolveView(rootLayout, R.id.about_root);
        return this.rootLayout;
    }

    @Override
    public int getLayoutResId() {
        // As in the settings screen, asking for the layout also sets immersiveEnabled.
        this.immersiveEnabled = true;
        return R.layout.activity_about;
    }

    @Override
    public void initContentView(Bundle bundle) {
        AppInfo appInfo = AppInfo.getInstance(MyApplication.getInstance());
        nameText = resolveView(nameText, R.id.about_name);
        nameText.setText(appInfo.getAppName());
        versionText = resolveView(versionText, R.id.about_version);
        versionText.setText(getString(R.string.about_version_text, appInfo.getVersionName()));
    }

    public void aboutClick(View view) {
        if (view.getId() == R.id.about_back) {
            finish();
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
        }
    }

    @Override
    protected String getStatisticsPageName() {
        return "about";
    }
}
