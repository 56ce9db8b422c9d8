package com.zalnolia.screenshot.activity.main;

import android.graphics.Bitmap;

import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.view.picturecustomview.CustomPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.display.util.AppStrings;
import res.IdRes;
import res.R;

import static com.zalnolia.screenshot.activity.main.EditorRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paint editor, opened from the hub on a grey 320x200 PNG (shown at y 107 in the 320x414 view). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturePaintActivityTest {

    private static final int GREY = 0xffc8c8c8, RED = 0xffd44736, HALF_BLUE = 0xff7cb6d6;

    private PicturePaintActivity paint;
    private CustomPaint view;
    private File in;

    private void open() throws Exception {
        Bitmap src = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        src.eraseColor(GREY);
        in = png(src);
        paint = EditorRun.open(in, IdRes.process_paint, PicturePaintActivity.class);
        view = paint.findViewById(R.id.iv_paint);
    }

    /** A horizontal stroke across the picture at its row y. */
    private void stroke(int y) {
        drag(view, 20, 107 + y, 300, 107 + y);
    }

    private int at(int x, int y) {
        return view.getBitmap().getPixel(x, y);
    }

    @Test
    public void penEraserUndoRedoClearAndSave() throws Exception {
        open();
        SettingsStore.getInstance(app()).setCompiled(false);
        click(paint, R.id.ll_btpen);
        seek(paint, R.id.sb_size, 0.8f);
        click(paint, R.id.ll_btcolor, R.id.bt_black);
        stroke(50);
        click(paint, R.id.ll_btpen);
        seek(paint, R.id.sb_size, 0.2f);
        seek(paint, R.id.sb_transparency, 0.5f);
        click(paint, R.id.ll_btcolor, R.id.bt_white);
        stroke(150);
        // 40 px of opaque red, 10 px of blue at half opacity over the grey
        assertEquals(RED, at(160, 68));
        assertEquals(GREY, at(160, 75));
        assertEquals(HALF_BLUE, at(160, 150));
        assertEquals(GREY, at(160, 158));

        click(paint, R.id.ll_bt_eraser);
        drag(view, 160, 127, 160, 187);
        assertEquals(GREY, at(160, 50));
        assertEquals(RED, at(100, 50));

        click(paint, R.id.ll_btundo);
        assertEquals(RED, at(160, 50));
        click(paint, R.id.ll_btundo);
        assertEquals(GREY, at(160, 150));
        click(paint, R.id.ll_btrevocation);
        assertEquals(HALF_BLUE, at(160, 150));
        click(paint, R.id.ll_btrevocation);
        assertEquals(GREY, at(160, 50));

        // redo right after a new stroke has nothing to redo; one undo takes the stroke back
        click(paint, R.id.ll_btpen);
        stroke(100);
        click(paint, R.id.ll_btrevocation);
        assertEquals(HALF_BLUE, at(160, 100));
        click(paint, R.id.ll_btundo);
        assertEquals(GREY, at(160, 100));
        assertEquals(RED, at(100, 50));

        click(paint, R.id.iv_clearpaint);
        assertEquals(GREY, at(100, 50));
        assertEquals(GREY, at(160, 150));
        click(paint, R.id.btSave);
        assertEquals(AppStrings.DialogStrings.unchangedMessage, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        click(paint, R.id.ll_btpen);
        stroke(50);
        // a write that fails keeps the drawing on screen
        saveFails(() -> click(paint, R.id.btSave));
        assertEquals(AppStrings.ScreenshotPaths.failedMessage, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        click(paint, R.id.btSave);
        String out = hubPath();
        assertNotEquals(in.getPath(), out);
        Bitmap saved = load(out);
        assertEquals(HALF_BLUE, saved.getPixel(160, 50));
        assertEquals(GREY, saved.getPixel(160, 150));
        assertTrue(SettingsStore.getInstance(app()).isCompiled());
        assertEquals(GREY, load(in.getPath()).getPixel(160, 50));
    }

    @Test
    public void eachShapeButtonDrawsItsShape() throws Exception {
        open();
        // drag from (60,30) to (260,190) of the picture; probes: centre, corner, left edge high,
        // just inside the oval's top left, left edge middle, on the diagonal, behind the start
        int[][] probes = {{160, 110}, {60, 30}, {60, 60}, {84, 60}, {62, 110}, {110, 70}, {55, 26}};
        Object[][] shapes = {
                {R.id.bt_arrow, ".xx.x.."}, {R.id.bt_oblong, "..x.x.."}, {R.id.bt_triangle, "...xx.."},
                {R.id.bt_pentacle, "xxxxxx."}, {R.id.bt_hexagon, "x.xxxx."}, {R.id.bt_polygon, "x..xxx."},
                {R.id.bt_rectangle, "xx...x."}, {R.id.bt_ellipse, "xx...xx"}, {R.id.bt_circle, "xxxxxx."}};
        for (Object[] shape : shapes) {
            click(paint, R.id.iv_clearpaint, R.id.ll_btgraph, (Integer) shape[0]);
            drag(view, 60, 137, 260, 297);
            StringBuilder seen = new StringBuilder();
            for (int[] p : probes) {
                seen.append(at(p[0], p[1]) == GREY ? '.' : 'x');
            }
            assertEquals(paint.getResources().getResourceEntryName((Integer) shape[0]), shape[1], seen.toString());
        }
        // the mosaic box is a checkerboard of stroke-wide cells at full and half opacity
        assertNotEquals(at(65, 35), at(75, 35));
        assertEquals(at(65, 35), at(75, 45));
        // a level arrow (bt_ellipse) keeps its heads, which reach past both ends of its line
        click(paint, R.id.iv_clearpaint, R.id.ll_btgraph, R.id.bt_ellipse);
        drag(view, 60, 207, 260, 207);
        assertNotEquals(GREY, at(57, 100));
        assertNotEquals(GREY, at(263, 100));
        // a tap leaves a rectangle with no bounds in the history; undo and redo replay past it
        click(paint, R.id.ll_btgraph, R.id.bt_arrow);
        drag(view, 100, 200, 100, 200);
        drag(view, 60, 137, 260, 297);
        click(paint, R.id.ll_btundo, R.id.ll_btrevocation);
        assertNotEquals(GREY, at(60, 110));
    }

    @Test
    public void lineAndGeometryShapesStayThroughUndoAndRedo() throws Exception {
        open();
        // the view's straight-line (30) and rectangle (20) tools, then a pen stroke undone and redone
        click(paint, R.id.ll_btpen);
        view.setCurrentPaintTool(30);
        stroke(50);
        view.setCurrentPaintTool(20);
        drag(view, 60, 137, 260, 297);
        click(paint, R.id.ll_btpen);
        stroke(150);
        for (int id : new int[]{R.id.ll_btundo, R.id.ll_btrevocation}) {
            click(paint, id);
            assertNotEquals(GREY, at(160, 50));
            assertNotEquals(GREY, at(60, 110));
        }
        assertNotEquals(GREY, at(160, 150));
    }

    @Test
    public void backReturnsToTheHubOnTheUnchangedPicture() throws Exception {
        open();
        SettingsStore.getInstance(app()).setCompiled(false);
        stroke(50);
        click(paint, R.id.iv_back);
        assertEquals(in.getPath(), hubPath());
        assertEquals(GREY, load(in.getPath()).getPixel(160, 50));
        assertFalse(SettingsStore.getInstance(app()).isCompiled());
        assertEquals(0, new File(AppStrings.ScreenshotPaths.tempDir, "path.txt").length());
    }
}
