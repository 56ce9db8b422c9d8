/*
 * Checks that a TBaseAppCompatActivity whose interceptCreate returns true is already finishing
 * once onCreate has run.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Screens on the mvcs activity base. */
@RunWith(RobolectricTestRunner.class)
public class TBaseAppCompatActivityTest {

    /** A screen that cancels its own creation through the hook. */
    public static class Cancelling extends TBaseAppCompatActivity {
        /**
         * Returning true is the hook's way to cancel creation.
         */
        @Override
        protected boolean interceptCreate(Bundle savedInstanceState) {
            return true;
        }

        @Override
        protected int getLayoutId() {
            // No layout id and no content view; the test only checks whether the screen is
            // finishing after create.
            return 0;
        }

        @Override
        protected View createContentView() {
            return null;
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
        }
    }

    @Test
    public void interceptedCreateFinishesTheScreen() {
        // Only create is driven, with no start or resume, so finish must have been called during
        // onCreate.
        assertTrue(Robolectric.buildActivity(Cancelling.class).create().get().isFinishing());
    }
}
