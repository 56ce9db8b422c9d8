package com.zalnolia.screenshot.view.picturecustomview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import drawing.ShapeTool;

/**
 * 方框图形类
 */
class BoxShape extends ShapeTool {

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


    /**
     * Filled rectangle, the solid counterpart of RectShape. The Paint passed in is changed in
     * place.
     */
    public BoxShape(float x, float y, Paint paint, float offsetX, float offsetY) {
        this.paint = paint;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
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
        // Moves under 4 units on both axes from the start leave the rectangle unchanged.
        if (distX >= 4 || distY >= 4) {
            originX = startX;
            originY = startY;
            endX = x;
            endY = y;

            // Corners are ordered so left < right and top < bottom whatever the drag direction. If
            // x or y equals the start value, no branch matches and the previous bounds is kept.
            if (startX < x && y < startY) {
                bounds = new RectF(originX + offsetX, endY + offsetY, endX + offsetX, originY + offsetY);
            } else if (startX < x && y > startY) {
                bounds = new RectF(originX + offsetX, originY + offsetY, endX + offsetX, endY + offsetY);
            } else if (startX > x && y < startY) {
                bounds = new RectF(endX + offsetX, endY + offsetY, originX + offsetX, originY + offsetY);
            } else if (startX > x && y > startY) {
                bounds = new RectF(endX + offsetX, originY + offsetY, originX + offsetX, endY + offsetY);
            }

            path.reset();
            // bounds stays null until a branch has matched once.
            if (bounds != null)
                path.addRect(bounds, Path.Direction.CW);

        }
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

            // Same ordering as onMove, without the offsets.
            if (startX < x && y < startY) {
                bounds = new RectF(originX, endY, endX, originY);
            } else if (startX < x && y > startY) {
                bounds = new RectF(originX, originY, endX, endY);
            } else if (startX > x && y < startY) {
                bounds = new RectF(endX, endY, originX, originY);
            } else if (startX > x && y > startY) {
                bounds = new RectF(endX, originY, originX, endY);
            }

            if (bounds != null)
                c.drawRect(bounds, paint);

        }
    }


}
