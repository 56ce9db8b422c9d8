/*
 * Draws a straight line with an arrowhead at each end, dragged out from a first touch point. The
 * constructor fixes the start and styles the given Paint. onMove records the end point already
 * shifted by the offsets, and draw paints that shifted preview. drawFinal removes the offsets
 * again, saves the endpoints in the public draw fields and paints onto the canvas it is given.
 * Both drawing paths go through drawArrow, which calls computeArrowPoints to place the corners of
 * each head.
 */
package com.zalnolia.screenshot.view.picturecustomview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import drawing.ShapeTool;

/**
 * 箭头图形类
 */
class ArrowShape extends ShapeTool {

    public Path path = new Path();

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
     * Changes the passed Paint object itself, so its antialias, dither and stroke settings stay on
     * that Paint for any other holder of it.
     */
    public ArrowShape(float x, float y, Paint paint, int offsetX, int offsetY) {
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
        // An end of 0 on either axis counts as not yet set, so nothing draws until onMove has
        // stored one. Only the start gets the offsets here because endX and endY already include
        // them.
        if (endX != 0 && endY != 0)
            drawArrow(c, paint, (int) (startX + offsetX), (int) (startY + offsetY), (int) (endX), (int) (endY));
    }

    @Override
    public void onMove(float x, float y, Canvas c) {
        float distX = Math.abs(x - startX);
        float distY = Math.abs(startY - y);
        // Touches under 4 pixels from the start on both axes are ignored: from start (100,100), a
        // touch at (102,103) gives distances 2 and 3 and leaves the end unchanged.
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

                drawStartX = startX;
                drawStartY = startY;
                // The stored end carries the offsets added in onMove, so they are taken off here
                // to match the unshifted start point.
                drawEndX = endX - offsetX;
                drawEndY = endY - offsetY;

                drawArrow(c, paint, (int) drawStartX, (int) drawStartY, (int) (drawEndX), (int) (drawEndY));

            }
        }
    }

    //绘制双箭头
    public void drawArrow(Canvas g2, Paint paint, int sx, int sy, int ex, int ey) {
        // 箭头点线与直线的夹角
        double arrowAngle = Math.atan(0.4375);
        // 箭头两线长度
        double arrowLineLength = Math.sqrt(76.25);

        // Direction vector from start to end; its negation is used for the start head so that head
        // points outward.
        int dx = ex - sx;
        int dy = ey - sy;

        // 结束箭头两端点
        double[] location1 = computeArrowPoints(dx, dy, arrowAngle, true, arrowLineLength);
        double[] location2 = computeArrowPoints(dx, dy, -arrowAngle, true, arrowLineLength);
        // 开始箭头两端点
        double[] location3 = computeArrowPoints(-dx, -dy, -arrowAngle, true, arrowLineLength);
        double[] location4 = computeArrowPoints(-dx, -dy, arrowAngle, true, arrowLineLength);

        // Subtracting the rotated, rescaled vector from each tip steps back along the line, giving
        // the two corners of each head on either side of it.
        double pfx1 = ex - location1[0];
        double pfy1 = ey - location1[1];
        double pfx2 = ex - location2[0];
        double pfy2 = ey - location2[1];
        double pfx3 = sx - location3[0];
        double pfy3 = sy - location3[1];
        double pfx4 = sx - location4[0];
        double pfy4 = sy - location4[1];
        // intValue truncates toward zero, so each corner can sit up to one pixel off its exact
        // position.
        int sfx1 = new Double(pfx1).intValue();
        int sfy1 = new Double(pfy1).intValue();
        int sfx2 = new Double(pfx2).intValue();
        int sfy2 = new Double(pfy2).intValue();
        int sfx3 = new Double(pfx3).intValue();
        int sfy3 = new Double(pfy3).intValue();
        int sfx4 = new Double(pfx4).intValue();
        int sfy4 = new Double(pfy4).intValue();

        g2.drawLine(sx, sy, ex, ey, paint);

        // A head is added only when start and end differ on at least one axis. This keeps the NaN
        // points of a zero-length line out of the path.
        if (sx != ex || sy != ey) {
            // Each head is a closed triangle from the tip through its two corners; under the
            // STROKE style set in the constructor it is drawn as an outline.
            Path p = new Path();
            p.moveTo(sx, sy);
            p.lineTo(sfx3, sfy3);
            p.lineTo(sfx4, sfy4);
            p.close();

            g2.drawPath(p, paint);
        }
        if (sx != ex || sy != ey) {
            Path p = new Path();
            p.moveTo(ex, ey);
            p.lineTo(sfx1, sfy1);
            p.lineTo(sfx2, sfy2);
            p.close();

            g2.drawPath(p, paint);
        }
    }

    /**
     * 将向量旋转指定角度，并缩放到指定长度
     */
    public double[] computeArrowPoints(int dx, int dy, double angle, boolean isChLen, double newLen) {
        double x1, y1, len;
        double[] location = new double[2];
        // Standard 2D rotation of (dx, dy) by angle.
        x1 = dx * Math.cos(angle) - dy * Math.sin(angle);
        y1 = dx * Math.sin(angle) + dy * Math.cos(angle);
        // Rescales the rotated vector to newLen by dividing by its own length: dx=3, dy=4, angle 0
        // and newLen 10 give length 5 and result (6, 8). With isChLen false the array stays {0,
        // 0}.
        if (isChLen) {
            len = Math.sqrt(x1 * x1 + y1 * y1);
            location[0] = x1 / len * newLen;
            location[1] = y1 / len * newLen;
        }
        return location;
    }

}
