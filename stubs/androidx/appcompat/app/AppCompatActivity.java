package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

/**
 * Stands in for androidx.appcompat.app.AppCompatActivity: a framework Activity whose support
 * fragment manager wraps the framework one.
 */
public class AppCompatActivity extends Activity {

    /**
     * The manager of this activity's fragments (the framework fragment manager underneath).
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
