package res;

import com.zalnolia.screenshot.R;

/**
 * Drawable ids of the editors, the gallery, the floating window and the image loader. The frame
 * images and the sticker handles are PNGs, as their users decode them as bitmaps.
 */
public abstract class DrawableRes {
    public static int imageDefault = R.drawable.image_default;
    public static int imageFailed = R.drawable.image_failed;
    public static int defaultImage = R.drawable.image_default;
    public static int imagePlaceholder = R.drawable.image_default;
    public static int stateTwoMark = R.drawable.state_selectable;
    public static int stateThreeMark = R.drawable.state_selected;

    public static int ic_undo_enabled = R.drawable.ic_undo_enabled;
    public static int ic_undo_disabled = R.drawable.ic_undo_disabled;
    public static int ic_redo_enabled = R.drawable.ic_redo_enabled;
    public static int ic_redo_disabled = R.drawable.ic_redo_disabled;

    public static int t5 = R.drawable.t5;
    public static int t6 = R.drawable.t6;
    public static int t7 = R.drawable.t7;
    public static int t8 = R.drawable.t8;
    public static int ta_menu = R.drawable.ta_menu;
    public static int tb = R.drawable.tb;

    public static int zi1 = R.drawable.zi1;
    public static int zi1_selected = R.drawable.zi1_selected;
    public static int zi2 = R.drawable.zi2;
    public static int zi3 = R.drawable.zi3;
    public static int rotateHandle = R.drawable.sticker_rotate;
    public static int removeHandle = R.drawable.sticker_remove;

    public static int topImageId0 = R.drawable.frame_top_0;
    public static int topImageId1 = R.drawable.frame_top_1;
    public static int topImageId2 = R.drawable.frame_top_2;
    public static int topImageId3 = R.drawable.frame_top_3;
    public static int topImageId4 = R.drawable.frame_top_4;
    public static int bottomImageId0 = R.drawable.frame_bottom_0;
    public static int bottomImageId1 = R.drawable.frame_bottom_1;
    public static int bottomImageId2 = R.drawable.frame_bottom_2;
    public static int bottomImageId3 = R.drawable.frame_bottom_3;
    public static int bottomImageId4 = R.drawable.frame_bottom_4;
    public static int tabBackground = R.drawable.shell_tab_bg;

    public static int arrow_dragging = R.drawable.arrow_dragging;
    public static int arrow_left_edge = R.drawable.arrow_left_edge;
    public static int arrow_right_edge = R.drawable.arrow_right_edge;
}
