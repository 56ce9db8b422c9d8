package res;

import com.zalnolia.screenshot.R;

/**
 * Activity transitions and view animations. The base activity's open/exit/resume/close pairs
 * share this class with the fragments' animations.
 */
public abstract class AnimRes {
    public static int enterAnim = R.anim.fade_in;
    public static int exitAnim = R.anim.fade_out;
    public static int helpButtonAnimation = R.anim.help_button_pulse;
    public static int enterIn = R.anim.slide_in_right;
    public static int enterOut = R.anim.slide_out_left;
    public static int exitIn = R.anim.slide_in_right;
    public static int exitOut = R.anim.slide_out_left;
    public static int resumeIn = R.anim.slide_in_left;
    public static int resumeOut = R.anim.slide_out_right;
    public static int closeIn = R.anim.fade_in;
    public static int closeOut = R.anim.fade_out;
}
