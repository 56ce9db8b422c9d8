/*
 * Draws a rectangle, rounded rectangle or oval chosen by shapeType over the drag from the first
 * touch point, either filled or outlined. onMove keeps the latest point past the 4-pixel threshold
 * and rebuilds path from bounds shifted horizontally by offset, and draw paints that path.
 * drawFinal paints the same shape without the offset directly onto its canvas.
 */
package com.zalnolia.screenshot.view.picturecustomview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import drawing.ShapeTool;

/**
 * 几何图形工具类
 */
class GeometryShape extends ShapeTool {

    public Path path = new Path();
    //X方向的偏移量
    private float offset;
    private float startX;
    private float startY;
    public float originX;
    public float originY;
    public float endX;
    public float endY;
    public RectF bounds;
    //图形类型：0 矩形，1 圆角矩形，2 椭圆
    public int shapeType;
    public Paint paint;
    //是否填充
    private boolean filled;


    public GeometryShape(float x, float y, Paint paint, float offset, boolean filled, int shapeType) {
        this.paint = paint;
        this.offset = offset;
        this.filled = filled;
        this.shapeType = shapeType;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // filled selects FILL or STROKE on the passed Paint, so one class covers both solid and
        // outlined shapes.
        if (this.filled) {
            this.paint.setStyle(Paint.Style.FILL);
        } else {
            this.paint.setStyle(Paint.Style.STROKE);
        }

        this.startX = x;
        this.startY = y;
    }

    /**
     * 绘制路径
     */
    @Override
    public void draw(Canvas c) {
        c.drawPath(path, paint);
    }

    @Override
    public void onMove(float x, float y, Canvas c) {
        float distX = Math.abs(x - startX);
        float distY = Math.abs(startY - y);
        if (distX >= 4 || distY >= 4) {
            originX = startX;
            originY = startY;
            endX = x;
            endY = y;
        }
        // Only the left and right edges get the offset; the top comes from the end point and the
        // bottom from the start.
        bounds = new RectF(originX + offset, endY, endX + offset, originY);
        path.reset();
        // A shapeType other than 0, 1 or 2 leaves the path empty after the reset, so draw paints
        // nothing.
        if (shapeType == 0) {
            path.addRect(bounds, Path.Direction.CW);
        } else if (shapeType == 1) {
            // Corners use a fixed 20-pixel radius on both axes, the same as in drawFinal.
            path.addRoundRect(bounds, 20f, 20f, Path.Direction.CW);
        } else if (shapeType == 2) {
            path.addOval(bounds, Path.Direction.CW);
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
        }
        // Unshifted bounds; for a shapeType outside 0 to 2 no branch runs and nothing is drawn.
        bounds = new RectF(originX, endY, endX, originY);

        if (shapeType == 0) {
            c.drawRect(bounds, paint);
        } else if (shapeType == 1) {
            c.drawRoundRect(bounds, 20f, 20f, paint);
        } else if (shapeType == 2) {
            c.drawOval(bounds, paint);
        }
    }


}
