/*
 * Records a freehand stroke as two smoothed paths built in step. strokePath is shifted by both
 * offsets and painted by draw; curvePath uses raw touch coordinates and is painted by drawFinal.
 * Each onMove past the 4-pixel threshold appends the same quadratic segment to both paths.
 */
package com.zalnolia.screenshot.view.picturecustomview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import drawing.ShapeTool;

/**
 * 画笔图形类
 */
class PenShape extends ShapeTool {
    private Path strokePath = new Path();
    public Path curvePath = new Path();

    //X方向的偏移量
    private float offsetX;
    //Y方向的偏移量
    private float offsetY;
    private float lastX;
    private float lastY;
    public Paint paint;


    public PenShape(float x, float y, Paint paint, float offsetX, float offsetY) {
        this.paint = paint;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);

        //先移动到所点击的位置
        strokePath.moveTo(offsetX + x, offsetY + y);
        curvePath.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;


    }

    /**
     * 绘制带偏移量的路径
     */
    @Override
    public void draw(Canvas c) {
        if (strokePath != null)
            c.drawPath(strokePath, paint);
    }

    /**
     * Kept as fields, but only onMove reads them, right after computing them.
     */
    float distX;
    float distY;

    @Override
    public void onMove(float x, float y, Canvas c) {


        distX = Math.abs(x - lastX);
        distY = Math.abs(lastY - y);
        if (distX >= 4 || distY >= 4) {
            // The control point is the previous touch and the curve ends halfway to the new one,
            // which rounds corners; the next accepted move continues from that midpoint.
            strokePath.quadTo(lastX + offsetX, lastY + offsetY, (x + lastX) / 2 + offsetX, (y + lastY) / 2 + offsetY);
            curvePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            this.lastX = x;
            this.lastY = y;
        }
    }

    @Override
    public void drawFinal(float x, float y, Canvas c) {

        if (curvePath != null)
            c.drawPath(curvePath, paint);
    }


}
