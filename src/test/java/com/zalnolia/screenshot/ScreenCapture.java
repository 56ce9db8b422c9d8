/*
 * Reads the window manager's root views by reflection, orders them bottom to top by window type,
 * and draws each at its gravity position onto a black bitmap, so screen gives an image of all
 * shown windows and write saves it as a PNG. findText searches the same list from the top down for
 * a TextView with exactly the given text.
 */
package com.zalnolia.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Draws every window the app shows (activities, dialogs, overlays) into one PNG, as on screen. */
public final class ScreenCapture {

    private ScreenCapture() {
    }

    public static Bitmap screen(int width, int height) throws Exception {
        List<View> roots = windows();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Black shows wherever no window covers the screen.
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            // Hidden windows and windows not yet laid out are skipped.
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            int x = 0, y = 0;
            if (lp instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
                // A dimming window darkens everything drawn before it, that is, the windows below;
                // a dimAmount of 0.6 gives alpha 153.
                if ((wlp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * wlp.dimAmount), 0, 0, 0));
                }
                // With a width of 320, a root 200 px wide and an x of 10, horizontal centre gives
                // (320 - 200) / 2 + 10 = 70, right gives 320 - 200 - 10 = 110, and any other
                // gravity gives 10; the vertical case follows the same pattern.
                int h = wlp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK, v = wlp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                x = h == Gravity.CENTER_HORIZONTAL ? (width - root.getWidth()) / 2 + wlp.x
                        : h == Gravity.RIGHT || h == Gravity.END ? width - root.getWidth() - wlp.x : wlp.x;
                y = v == Gravity.CENTER_VERTICAL ? (height - root.getHeight()) / 2 + wlp.y
                        : v == Gravity.BOTTOM ? height - root.getHeight() - wlp.y : wlp.y;
            }
            // save and restore keep each window's translation from carrying into the next.
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        return out;
    }

    /**
     * The view showing exactly this text in the topmost window that has one, or null.
     */
    public static View findText(String text) throws Exception {
        List<View> roots = windows();
        // roots is ordered bottom to top, so walking it backwards finds the topmost match first.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = findText(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The window roots from bottom to top. WindowManagerGlobal lists them in the order they were
     * added; on screen an activity's own window lies under its dialogs (even those shown during
     * onCreate, before the activity's window is added), and system windows lie over the app's.
     */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        // The list is copied so that sorting leaves the window manager's own list alone; List.sort
        // is stable, so windows in one layer keep the order they were added in.
        List<View> roots = new ArrayList<>((List<View>) global.getClass().getMethod("getWindowViews").invoke(global));
        roots.sort(Comparator.comparingInt(ScreenCapture::layer));
        return roots;
    }

    private static int layer(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        // A root without window params counts as type 0, which is neither the base application
        // type nor a system type, so it lands in the middle layer.
        int type = lp instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) lp).type : 0;
        return type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0
                : type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? 1 : 2;
    }

    public static File write(Bitmap bitmap, String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }
}
