/*
 * Shows a splash screen that either hosts a splash ad or simply waits three seconds, then opens
 * HomeActivity. When ads are enabled, the SplashAD listener callbacks decide the timing: a
 * dismissal opens home at once, no ad opens it after 1.5 s, and a presented ad hides the
 * placeholder image. Back presses are swallowed, so the splash cannot be left early.
 */
package com.zalnolia.screenshot.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.Ads;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import app.display.util.RemoteConfig;

public class LoadingActivity extends MyBaseActivity implements SplashADListener {
    private ImageView splashHolder;
    private SplashAD splashAd;
    private FrameLayout splashContainer;
    @Override
    public void initContentView(Bundle savedInstance) {
        doAction("action_splash", 17, 1, -1);
        splashContainer=resolveView(splashContainer,R.id.id_activity_loading_splash_container);
        splashHolder=resolveView(splashHolder,R.id.id_activity_loading_splash_holder);

        if (MyApplication.getInstance().isSplashAdEnabled()){
            // The last argument is the ad fetch delay in milliseconds, matching the 3000 ms wait
            // used when ads are off.
            loadSplashAd(this,splashContainer,RemoteConfig.getGdtAppId(), RemoteConfig.getSplashAdId(),this,3000);
        } else {
            finishAfterDelay(3000);
        }
    }

    private void loadSplashAd(Activity activity, ViewGroup adContainer, String adAppId, String adPosId, SplashADListener listener, int fetchDelay){
        splashAd=new SplashAD(activity,adContainer,adAppId,adPosId,listener,fetchDelay);
    }

    @Override
    public void onADDismissed() {
        finishAfterDelay(0);
    }
    @Override
    public void onNoAD(AdError error) {
        finishAfterDelay(1500);
    }
    @Override
    public void onADPresent() {
        // Hidden with INVISIBLE, so the holder still keeps its space in the layout.
        splashHolder.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onADClicked() {
    }
    @Override
    public void onADTick(long millisUntilFinished) {
    }
    @Override
    public void onADExposure() {
    }

    @Override
    public void onBackPressed() {
    }

    //屏蔽返回键和 Home 键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Despite its name, this only schedules openHome on the current thread's looper after
     * delayMillis; the activity itself is not finished here.
     */
    public void finishAfterDelay(long delayMillis){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openHome(null);
            }
        },delayMillis);
    }

    private void openHome(Ads ads) {
        HomeActivity.startHome(true,0,ads);
        // The close animation is applied only when sdkVersion, a field of the base activity,
        // exceeds 4.
        if (sdkVersion>4)applyCloseAnimation();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_loading;
    }

    @Override
    public View getImmersiveView() {
        return null;
    }

    @Override
    protected String getStatisticsPageName() {
        return "loading";
    }
}
