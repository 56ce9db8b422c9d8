package com.zalnolia.screenshot;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.zalnolia.screenshot.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android would: the manifest's Application (MyApplication), then its
 * MAIN/LAUNCHER activity, and writes a PNG of the screen. Not a test (surefire's name patterns skip
 * it): run it with `mvn -q test -Dtest=StartApp`; the PNG goes to target/start.png, or to the path
 * given by -Dstart.png=..., after -Dstart.seconds=... (default 3) of the app's own time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class) // not the tests' IsolatedApplication
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("start.seconds", 3)));
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        File png = ScreenCapture.write(ScreenCapture.screen(dm.widthPixels, dm.heightPixels),
                System.getProperty("start.png", "target/start.png"));
        System.out.println("launched " + launcher.getName() + " through " + app.getClass().getName()
                + "; screen written to " + png.getAbsolutePath());
    }
}
