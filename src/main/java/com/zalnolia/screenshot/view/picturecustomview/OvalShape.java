package com.zalnolia.screenshot.view.picturecustomview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import drawing.ShapeTool;

/**
 * 椭圆图形类
 */
class OvalShape extends ShapeTool {

    // Computes and draws the shape; only its Paint is switched to stroke.
    private final FilledOvalShape oval;
    public RectF bounds;
    public Paint paint;


    /**
     * Stroke oval, the outline counterpart of FilledOvalShape: a FilledOvalShape on the same Paint, which
     * is then set to stroke. The Paint passed in is changed in place.
     */
    public OvalShape(float x, float y, Paint paint, float offsetX, float offsetY) {
        this.oval = new FilledOvalShape(x, y, paint, offsetX, offsetY);
        this.paint = paint;
        // The cap goes back to BUTT: an oval has no open ends, and an oval of zero size (a tap)
        // then strokes nothing instead of a dot.
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 绘制路径
     */
    @Override
    public void draw(Canvas c) {
        oval.draw(c);
    }

    @Override
    public void onMove(float x, float y, Canvas c) {
        oval.onMove(x, y, c);
        bounds = oval.bounds;
    }

    /**
     * CustomPaint replays bounds when it undoes or redoes.
     */
    @Override
    public void drawFinal(float x, float y, Canvas c) {
        oval.drawFinal(x, y, c);
        bounds = oval.bounds;
    }
}
