/*
 * Starts the ad SDK. The two-argument init wraps the context and app id into an AdsConfig and
 * delegates to the config overload. That overload sets whether the SDK may collect app install
 * status, initializes without starting, and then starts the SDK. The start result is only written
 * to the log, and destroy does nothing.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import app.bitmap.effect.Logger;

import org.ixrotor.dike.kit.ads.common.AdsConfig;
import org.ixrotor.dike.kit.ads.common.AdsInitializer;

public class GdtAdsLifeManagerImpl implements AdsInitializer {
    @Override
    public void init(Context context, String appId) {
        init(new AdsConfig.AdsConfigBuilder()
                .setContext(context)
                .setAppId(appId)
                .build());
    }

    public void init(AdsConfig config) {
        GlobalSetting.setEnableCollectAppInstallStatus(config.enabled);
        // Initialization has to come before start; start then reports its outcome through the
        // listener below.
        GDTAdSdk.initWithoutStart(config.context, config.appId);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                Logger.logLine("gdt onStartSuccess");
            }

            @Override
            public void onStartFailed(Exception e) {
                Logger.logPair("gdt onStartFailed:", e.toString());
            }
        });
    }

    public void destroy() {
    }

}
