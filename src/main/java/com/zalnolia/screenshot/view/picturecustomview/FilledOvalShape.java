/*
 * Draws a filled oval spanning the drag from the first touch to the current point. onMove rebuilds
 * path from a rectangle shifted by both offsets, and draw paints that path. drawFinal paints the
 * same oval without offsets straight onto the canvas it receives. The last accepted point stays
 * readable in the public origin and end fields.
 */
package com.zalnolia.screenshot.view.picturecustomview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import drawing.ShapeTool;

/**
 * 圆形图形类
 */
class FilledOvalShape extends ShapeTool {

    public Path path = new Path();
    //X方向的偏移量
    private float offsetX;
    //Y方向的偏移量
    private float offsetY;
    private float startX;
    private float startY;
    public float originX;
    public float originY;
    public float endX;
    public float endY;
    public RectF bounds;
    public Paint paint;


    public FilledOvalShape(float x, float y, Paint paint, float offsetX, float offsetY) {
        this.paint = paint;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // FILL makes the oval solid; this setting is written into the passed Paint itself.
        this.paint.setStyle(Paint.Style.FILL);
        this.startX = x;
        this.startY = y;
    }

    /**
     * 绘制路径
     */
    @Override
    public void draw(Canvas c) {
        if (path != null)
            c.drawPath(path, paint);
    }

    @Override
    public void onMove(float x, float y, Canvas c) {
        float distX = Math.abs(x - startX);
        float distY = Math.abs(startY - y);
        // Points within 4 pixels of the start on both axes keep the previous end; before any
        // accepted move, origin and end are still 0.
        if (distX >= 4 || distY >= 4) {
            originX = startX;
            originY = startY;
            endX = x;
            endY = y;
        }
        // The top edge comes from the end point and the bottom from the start: start (10,50) and
        // end (40,20) give left 10, top 20, right 40, bottom 50 before offsets.
        bounds = new RectF(originX + offsetX, endY + offsetY, endX + offsetX, originY + offsetY);
        path.reset();
        if (bounds != null)
            path.addOval(bounds, Path.Direction.CW);
    }

    @Override
    public void drawFinal(float x, float y, Canvas c) {
        float distX = Math.abs(x - startX);
        float distY = Math.abs(startY - y);
        if (distX >= 4 || distY >= 4) {
            originX = startX;
            originY = startY;
            endX = x;
            endY = y;
        }
        // Same bounds as onMove but without offsets, so the final oval sits at the raw touch
        // coordinates.
        bounds = new RectF(originX, endY, endX, originY);
        c.drawOval(bounds, paint);
    }


}
