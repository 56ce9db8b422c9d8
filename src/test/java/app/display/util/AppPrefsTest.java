/*
 * Writes two settings through AppPrefs, then mimics a process restart: the shared-preferences
 * cache is cleared and a new MyApplication is attached to the same base context and created, so
 * the values read back must come from disk.
 */
package app.display.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zalnolia.screenshot.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Settings written through AppPrefs outlive the process. */
@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void settingIsReadBackByANewApplication() throws Exception {
        AppPrefs.setImageFormat("JPG");
        AppPrefs.setUserAgreePrivacy(true);

        // the process restarts: nothing kept in memory, a new Application reads what is on disk
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        MyApplication fresh = new MyApplication();
        // Application.attach is not public, so it is called by reflection to give the new
        // application its base context before onCreate runs.
        ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach", ClassParameter.from(Context.class, base));
        fresh.onCreate();

        // onCreate must have replaced what getInstance returns.
        assertNotSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        assertEquals("JPG", AppPrefs.getImageFormat());
        assertTrue(AppPrefs.isUserAgreePrivacy());
    }
}
