package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Activity base class for MVCS architecture.
 */
public abstract class TBaseAppCompatActivity extends BaseFragmentActivity {
    protected Bundle savedState;

    protected boolean usingFallback;

    /**
     * rejectReason reaches onLaunchRejected only when accepted is false. The default accepted
     * state uses 0.
     */
    public static class LaunchState {
        private boolean accepted;
        private int rejectReason;

        public LaunchState(boolean accepted, int rejectReason) {
            this.accepted = accepted;
            this.rejectReason = rejectReason;
        }
    }

    @Override
    public void onBackPressed() {
        /*
         * Check the fragments from top to bottom; once a TBaseAppCompatFragment reports that it
         * handled the back key, stop here.
         */
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        // A null or empty fragment list skips straight to the subclass hook.
        if (fragments != null && fragments.size() > 0) {
            // Walks from the last fragment to the first, so the topmost fragment gets the first
            // chance to consume back.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment f = fragments.get(i);
                // Null and detached fragments are skipped. Fragments that are not
                // TBaseAppCompatFragment never consume the key.
                if (f != null && !f.isDetached()) {
                    boolean handled = false;
                    if (f instanceof TBaseAppCompatFragment) {
                        handled = ((TBaseAppCompatFragment) f).handleBackPressed();
                    }
                    if (handled) {
                        return; // terminate backward by yourself!!
                    }
                }
            }
        }

        // give subclasses a chance to intercept the back key
        if (shouldInterceptBack()) {
            // Reached only when no fragment handled back. Returning true here stops
            // super.onBackPressed() from running.
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /* enable hardware acceleration. */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Stored before either intercept hook runs, so savedState is set even when creation stops
        // early.
        this.savedState = savedInstanceState;
        // intercept onCreate.
        if (interceptCreate(savedInstanceState)) {
            // Returning true cancels the launch: the framework still needs super.onCreate(), then
            // the activity finishes without content.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        // intercept restore
        if (interceptRestore(savedInstanceState)) {
            // Runs after super.onCreate(), so a true result still leaves the activity created,
            // just without content.
            return;
        }

        // Must not return null: its accepted flag picks between building content and the rejection
        // path.
        LaunchState state = createLaunchState();
        if (state.accepted) {
            usingFallback = false;
            // onPrepare runs before setupContent, so it sees no content view yet.
            onPrepare();
            setupContent(savedInstanceState);
        } else {
            // usingFallback becomes true only on a rejected launch. If an intercept hook returned
            // early, it keeps its default of false.
            usingFallback = true;
            onLaunchRejected(state.rejectReason);
        }
    }

    /**
     * Called after super.onCreate(), if the implementation returns true, will not set up
     * content and will not call initViews().
     * 
     * @return true for canceling the remaining creation, default is false.
     */
    protected boolean interceptRestore(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Called before super.onCreate(), if the implementation returns true, will cancel this
     * operation.
     * 
     * @return true for canceling create operation, default is false.
     */
    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Setup content view.
     */
    protected void setupContent(Bundle savedInstanceState) {
        // createContentView takes priority. getLayoutId() is used only when it returns null.
        View view = createContentView();
        if (view != null) {
            setContentView(view);
        } else {
            setContentView(getLayoutId());
        }
        // initViews runs after the content view is set, so views in it can already be looked up.
        initViews(savedInstanceState);
    }

    /**
     * Called after {@link #interceptCreate(Bundle)} and {@link #interceptRestore(Bundle)} both
     * return false, and {@link #setupContent(Bundle)} will be invoked after this method.
     */
    protected void onPrepare() {
    }

    /**
     * Check whether launch accepted or not, if launch conditions are not satisfied, developers can
     * reject this launch operation.
     * 
     * @return launch state, see {@link LaunchState}.
     */
    protected LaunchState createLaunchState() {
        return new LaunchState(true, 0 /* launch accepted */);
    }

    /**
     * Called instead of setting up content when {@link #createLaunchState()} returns a rejected
     * state.
     * 
     * @param reason (this reject reason comes from {@link #createLaunchState()})
     */
    protected void onLaunchRejected(int reason) {
    }

    /**
     * Subclasses may return true to intercept the back-pressed signal.
     *
     * @return true for intercepting this back operation, default is false.
     */
    protected boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Get layout resourceId for content view, used when {@link #createContentView()} returns
     * null.
     *
     * @return layout resourceId for content view
     */
    protected abstract int getLayoutId();

    /**
     * Create content view, instead of calling setContentView(layoutId), specific developers can
     * create and add view manually in this method.
     * 
     * @return content view, null for default.
     */
    protected abstract View createContentView();

    /**
     * init and setup views.
     */
    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
