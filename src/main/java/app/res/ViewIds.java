package app.res;

import com.zalnolia.screenshot.R;

/**
 * View ids of the long-screenshot progress popup.
 */
public abstract class ViewIds {
    public static int progress_text = R.id.progress_text;
    public static int cancel_button = R.id.cancel_button;
}
