package com.zalnolia.screenshot.view.picturecustomview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Horizontally scrolling holder of the frame editor's tab strip. The activity builds the tabs
 * (and their click listeners) itself and scrolls with smoothScrollTo; a drag scrolls the strip and
 * a tap reaches the tab under the finger.
 */
public class CustomShell extends HorizontalScrollView {

    public CustomShell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Called before each rebuild of the tabs. While the strip is wider than the screen, faded
     * edges show on the side where more tabs lie; their length is a sixteenth of the screen width.
     * The other arguments need no handling here: the strip is this view's child and the activity
     * fills it.
     */
    public void init(Activity activity, int screenWidth, LinearLayout tabStrip, RelativeLayout menuLayout) {
        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength(screenWidth / 16);
    }
}
