/*
 * Robolectric tests of the app's ads. fetchConfig serves a config whose splash and banner switches
 * both take one value, points the app at it and waits until the parsed banner id appears. The
 * first two tests then start HomeActivity and step the main looper with idle. They time the splash
 * countdown, the banner's arrival and the splash shown again after a long stay in the background,
 * or check that none of these appear. The third test drives the ad kit classes directly.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.zalnolia.screenshot.BackgroundWork;
import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.ScreenCapture;
import com.zalnolia.screenshot.activity.main.HomeActivity;
import com.zalnolia.screenshot.activity.main.TestActvity;
import com.zalnolia.screenshot.application.IsolatedApplication;
import com.zalnolia.screenshot.application.MyApplication;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.ixrotor.dike.kit.ads.common.AdsContentHolder;
import org.ixrotor.dike.kit.ads.common.AdsSpec;
import org.ixrotor.dike.kit.ads.common.BannerAds;
import org.ixrotor.dike.kit.ads.common.DialogAds;
import org.ixrotor.dike.kit.ads.common.FullScreenAdDialog;
import org.ixrotor.dike.kit.ads.impl.GdtNativeAdsImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.display.util.AppPrefs;
import app.display.util.RemoteConfig;
import res.LayoutRes;

/** Ads through the GDT stand-in, switched by the remote config this test serves. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.ads") // its clock is then the looper's, so 30 s can pass
public class AdsManagerTest {
    /**
     * Only fetchConfig starts one; the third test never does, so stopServer checks for null.
     */
    private HttpServer server;

    @Before
    public void firstStartAgreed() {
        ReflectionHelpers.setStaticField(HomeActivity.class, "lastExitTime", 0L); // a new process
        AppPrefs.setUserAgreePrivacy(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the config on this machine, points CONFIG_URL at it and lets the app fetch it. */
    void fetchConfig(String ads) throws Exception {
        // The ads argument fills both config switches: "null" turns ads on and "all" turns them
        // off in the tests below. The banner id 3 is what the wait below looks for.
        final byte[] body = ("{\"splash_ads_config\":\"" + ads + "\",\"banner_ads_config\":\"" + ads
                + "\",\"gdt_app_id\":\"1\",\"splash_ad_id\":\"2\",\"banner_ad_id\":\"3\"}").getBytes(StandardCharsets.UTF_8);
        // Loopback address and port 0 give a free local port, which is read back for the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            // Closing the exchange ends the response.
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        IsolatedApplication.setConfigUrl(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json");
        MyApplication.getInstance().requestAdsConfig();
        // Returns once the banner id reads 3, the sign that this config was parsed.
        BackgroundWork.await(() -> "3".equals(RemoteConfig.getBannerAdId()), 100, 10, BackgroundWork.named("config-fetch"));
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task due by then, in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void adsOnShowSplashBannerAndSplashAgainAfterBackground() throws Exception {
        fetchConfig("null");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The splash dialog is the latest dialog right after setup.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof FullScreenAdDialog && splash.isShowing());
        idle(500);
        assertTrue(ScreenCapture.findText("广告").isShown()); // the stand-in's ad in the splash
        // Countdown timeline: 4 at 0.5 s, 3 at 1.5 s, 1 at 3.5 s, and gone by 4.5 s.
        assertNotNull(ScreenCapture.findText("跳过 4")); // one countdown, a second a step
        idle(1000);
        assertNotNull(ScreenCapture.findText("跳过 3"));
        idle(2000);
        assertTrue(splash.isShowing());
        assertNotNull(ScreenCapture.findText("跳过 1"));
        idle(1000);
        assertFalse(splash.isShowing());

        ViewGroup container = home.get().findViewById(R.id.content_container);
        // The container is still empty right after the splash, 4.5 s in.
        assertEquals(0, container.getChildCount());
        idle(20000); // the banner comes 20 s after the screen starts
        // One child at 24.5 s.
        assertEquals(1, container.getChildCount());
        assertTrue(ScreenCapture.findText("广告").isShown());

        home.pause().stop();
        // 10 s in the background.
        idle(10000);
        home.restart().resume();
        assertSame(splash, ShadowDialog.getLatestDialog()); // back within 30 s: no splash
        home.pause().stop();
        // 31 s is past the 30 s limit, so a new splash dialog must be shown.
        idle(31000);
        home.restart().resume();
        assertNotSame(splash, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenAdDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adsOffShowNone() throws Exception {
        // "all" switches ads off; a placeholder dialog still opens and must close.
        fetchConfig("all");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog placeholder = ShadowDialog.getLatestDialog();
        // 21 s covers the splash time and the 20 s banner delay, so absence here means no ad came.
        idle(21000);
        assertFalse(placeholder.isShowing());
        assertEquals(0, ((ViewGroup) home.get().findViewById(R.id.content_container)).getChildCount());
        home.pause().stop();
        idle(31000);
        home.restart().resume();
        // No new dialog after 31 s away.
        assertSame(placeholder, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adKitKeepsTheBannerContextShowsAStageTwiceAndInitsEachType() {
        Context app = RuntimeEnvironment.getApplication();
        BannerAds.BannerAdsBuilder banner = (BannerAds.BannerAdsBuilder) new GdtNativeAdsImpl().getBuilder();
        // The builder passes the context it was given to the built banner as the same object.
        assertSame(app, ReflectionHelpers.getField(banner.context(app).build(), "context"));

        DialogAds stage = new DialogAds(Robolectric.buildActivity(TestActvity.class).setup().get(), false);
        AdsContentHolder holder = new AdsContentHolder(app) {
            @Override
            protected int getContentLayoutId() {
                return LayoutRes.splash_place_holder;
            }
        };
        // Show, dismiss, then show again with the same holder; the second show must bring the
        // dialog back.
        stage.show(holder, 0);
        stage.dismiss();
        stage.show(holder, 0); // the same placeholder again
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Each probe records its own class, and new Probe() { } makes a distinct anonymous class
        // each time.
        final List<Class> inited = new ArrayList<>();
        class Probe extends AdsSpec {
            @Override
            protected boolean onInit() {
                inited.add(getClass());
                return true;
            }

            @Override
            protected void onDestroy() { }

            @Override
            protected void onLoad() { }

            @Override
            protected Object onCreateBuilder() {
                return null;
            }

            @Override
            protected void onShowIn(ViewGroup container) { }
        }
        // One load per probe gives two onInit calls, one for each type.
        new Probe() { }.load();
        new Probe() { }.load();
        assertEquals(2, inited.size());
    }
}
