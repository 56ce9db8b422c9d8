package com.zalnolia.screenshot.view.picturecustomview;

import android.graphics.Canvas;
import android.graphics.Paint;
import drawing.ShapeTool;

/**
 * 直线图形类
 */
class StraightLineShape extends ShapeTool {

    //X方向的偏移量
    private int offsetX;
    //Y方向的偏移量
    private int offsetY;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    public Paint paint;

    public float drawStartX;
    public float drawStartY;
    public float drawEndX;
    public float drawEndY;


    /**
     * Plain straight line from the touch-down point to the finger. The cap stays BUTT, as in
     * ArrowShape, so a line of zero length (a tap) draws nothing. The Paint passed in is changed
     * in place.
     */
    public StraightLineShape(float x, float y, Paint paint, int offsetX, int offsetY) {
        this.paint = paint;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.startX = x;
        this.startY = y;
    }

    /**
     * 按偏移量绘制
     */
    @Override
    public void draw(Canvas c) {
        // As in ArrowShape, the stored end already includes the offset and stays 0 until the
        // first move of at least 4 units.
        if (endX != 0 && endY != 0)
            c.drawLine(startX + offsetX, startY + offsetY, endX, endY, paint);
    }

    @Override
    public void onMove(float x, float y, Canvas c) {
        float distX = Math.abs(x - startX);
        float distY = Math.abs(startY - y);
        // Moves under 4 units on both axes from the start keep the previous end.
        if (distX >= 4 || distY >= 4) {
            endX = x + offsetX;
            endY = y + offsetY;
        }
    }

    @Override
    public void drawFinal(float x, float y, Canvas c) {
        float distX = Math.abs(x - startX);
        float distY = Math.abs(startY - y);
        if (distX >= 4 || distY >= 4) {
            if (endX != 0 && endY != 0) {
                // The offset is taken back out for the layer; CustomPaint replays the line from
                // these public fields.
                drawStartX = startX;
                drawStartY = startY;
                drawEndX = endX - offsetX;
                drawEndY = endY - offsetY;

                c.drawLine(drawStartX, drawStartY, drawEndX, drawEndY, paint);
            }
        }
    }

}
