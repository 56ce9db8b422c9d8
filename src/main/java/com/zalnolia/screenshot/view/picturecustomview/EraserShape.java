/*
 * Erases along a smoothed freehand stroke. The constructor puts the given Paint in DST_OUT mode,
 * and each onMove extends the path and repaints the whole path onto the supplied canvas, clearing
 * what lies beneath it.
 */
package com.zalnolia.screenshot.view.picturecustomview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import drawing.ShapeTool;

/**
 * 橡皮擦图形类
 */
class EraserShape extends ShapeTool {

    public Path path = new Path();
    private float lastX;
    private float lastY;
    public Paint paint;


    public EraserShape(float x, float y, Paint paint) {
        this.paint = paint;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        // DST_OUT keeps destination pixels only where the source is transparent, so the stroke
        // removes existing content instead of adding colour.
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;

    }


    @Override
    public void onMove(float x, float y, Canvas c) {
        float distX = Math.abs(x - lastX);
        float distY = Math.abs(lastY - y);
        if (distX >= 4 || distY >= 4) {
            // Curves to the midpoint of the previous and current points, using the previous point
            // as control, which smooths the stroke; moves under 4 pixels on both axes add nothing.
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            this.lastX = x;
            this.lastY = y;
        }
        if (path != null)
            c.drawPath(path, paint);
    }
}
