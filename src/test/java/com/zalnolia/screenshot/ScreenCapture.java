package com.zalnolia.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Draws every window the app shows (activities, dialogs, overlays) into one PNG, as on screen. */
public final class ScreenCapture {

    private ScreenCapture() {
    }

    @SuppressWarnings("unchecked")
    public static Bitmap screen(int width, int height) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> roots = (List<View>) global.getClass().getMethod("getWindowViews").invoke(global);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        for (View root : roots) {
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            int x = 0, y = 0;
            if (lp instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
                if ((wlp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * wlp.dimAmount), 0, 0, 0));
                }
                int h = wlp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK, v = wlp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                x = h == Gravity.CENTER_HORIZONTAL ? (width - root.getWidth()) / 2 + wlp.x
                        : h == Gravity.RIGHT || h == Gravity.END ? width - root.getWidth() - wlp.x : wlp.x;
                y = v == Gravity.CENTER_VERTICAL ? (height - root.getHeight()) / 2 + wlp.y
                        : v == Gravity.BOTTOM ? height - root.getHeight() - wlp.y : wlp.y;
            }
            canvas.save();
            canvas.translate(x, y);
            root.draw(canvas);
            canvas.restore();
        }
        return out;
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
