/*
 * Static int fields, each holding one R.drawable id for the editors, the gallery and the floating
 * window. The fields are not final, so a reassignment is seen by every later reader. Several names
 * share one drawable.
 */
package res;

import com.zalnolia.screenshot.R;

/**
 * Drawable ids of the editors, the gallery, the floating window and the image loader. The frame
 * images and the sticker handles are PNGs, as their users decode them as bitmaps.
 */
public abstract class DrawableRes {
    public static int imageDefault = R.drawable.image_default;
    public static int imageFailed = R.drawable.image_failed;
    /**
     * defaultImage and imagePlaceholder hold the same id as imageDefault, so any of the three
     * gives the same picture.
     */
    public static int defaultImage = R.drawable.image_default;
    public static int imagePlaceholder = R.drawable.image_default;
    public static int selectableMark = R.drawable.state_selectable;
    public static int selectedMark = R.drawable.state_selected;

    /**
     * Undo and redo each have an enabled and a disabled icon.
     */
    public static int ic_undo_enabled = R.drawable.ic_undo_enabled;
    public static int ic_undo_disabled = R.drawable.ic_undo_disabled;
    public static int ic_redo_enabled = R.drawable.ic_redo_enabled;
    public static int ic_redo_disabled = R.drawable.ic_redo_disabled;

    /**
     * Normal and selected icons for each mosaic tool button: brush, effect and size.
     */
    public static int mosaic_brush_normal = R.drawable.mosaic_brush_normal;
    public static int mosaic_brush_selected = R.drawable.mosaic_brush_selected;
    public static int mosaic_effect_normal = R.drawable.mosaic_effect_normal;
    public static int mosaic_effect_selected = R.drawable.mosaic_effect_selected;
    public static int mosaic_size_normal = R.drawable.mosaic_size_normal;
    public static int mosaic_size_selected = R.drawable.mosaic_size_selected;

    /**
     * Normal and selected icons for the font size and input buttons.
     */
    public static int font_size_normal = R.drawable.font_size_normal;
    public static int font_size_selected = R.drawable.font_size_selected;
    public static int font_input_selected = R.drawable.font_input_selected;
    public static int font_input_normal = R.drawable.font_input_normal;
    public static int rotateHandle = R.drawable.sticker_rotate;
    public static int removeHandle = R.drawable.sticker_remove;

    /**
     * Top and bottom frame images, each numbered 0 to 4; the same number in both sets picks a top
     * and a bottom image.
     */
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

    /**
     * Arrow drawables: one shown while dragging and one for each screen edge.
     */
    public static int arrow_dragging = R.drawable.arrow_dragging;
    public static int arrow_left_edge = R.drawable.arrow_left_edge;
    public static int arrow_right_edge = R.drawable.arrow_right_edge;
}
