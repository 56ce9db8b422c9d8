package com.zalnolia.screenshot.view.picturecustomview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import drawing.ShapeTool;

/**
 * 圆角方框图形类
 */
class RoundBoxShape extends ShapeTool {

    // Computes and draws the shape; only its Paint is switched to fill.
    private final RoundRectShape outline;
    public RectF bounds;
    public Paint paint;


    /**
     * Filled round rectangle, the solid counterpart of RoundRectShape: a RoundRectShape on the same
     * Paint, which is then set to fill. The Paint passed in is changed in place.
     */
    public RoundBoxShape(float x, float y, Paint paint, float offsetX, float offsetY) {
        this.outline = new RoundRectShape(x, y, paint, offsetX, offsetY);
        this.paint = paint;
        this.paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绘制路径
     */
    @Override
    public void draw(Canvas c) {
        outline.draw(c);
    }

    @Override
    public void onMove(float x, float y, Canvas c) {
        outline.onMove(x, y, c);
        bounds = outline.bounds;
    }

    @Override
    public void drawFinal(float x, float y, Canvas c) {
        outline.drawFinal(x, y, c);
        bounds = outline.bounds;
    }
}
