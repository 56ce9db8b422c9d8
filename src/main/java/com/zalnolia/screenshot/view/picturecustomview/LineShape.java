/*
 * Draws a straight line that is plain, has an arrowhead at the end, or has one at each end, chosen
 * by lineStyle. onMove stores the end point shifted right by offsetX, and draw paints a preview
 * with the start shifted by the same amount. drawFinal removes the shift, saves the endpoints in
 * the public draw fields and paints the chosen style onto its canvas. drawArrowHead and
 * drawDoubleArrow place their head corners through computeArrowPoints. Only x is shifted; y passes
 * through unchanged.
 */
package com.zalnolia.screenshot.view.picturecustomview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import drawing.ShapeTool;

/**
 * 划线工具类
 */
class LineShape extends ShapeTool {

    public Path path = new Path();
    //X方向的偏移量
    private int offsetX;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    public Paint paint;

    public float drawStartX;
    public float drawStartY;
    public float drawEndX;
    public float drawEndY;

    //线样式：0 直线，1 单箭头，2 双箭头
    public int lineStyle;


    public LineShape(float x, float y, Paint paint, int offsetX, int lineStyle) {
        this.paint = paint;
        this.lineStyle = lineStyle;
        this.offsetX = offsetX;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        // These style settings are written into the passed Paint object, not a copy.
        this.paint.setStyle(Paint.Style.STROKE);
        this.startX = x;
        this.startY = y;


    }

    /**
     * 按偏移量绘制
     */
    @Override
    public void draw(Canvas c) {
        // An end of 0 on either axis means no move has passed the threshold yet, so nothing draws;
        // a lineStyle other than 0, 1 or 2 also draws nothing.
        if (endX != 0 && endY != 0) {
            if (lineStyle == 0) {
                c.drawLine(startX + offsetX, startY, (endX), (endY), paint);
            } else if (lineStyle == 1) {
                drawArrowHead(c, paint,(int) (startX + offsetX), (int) startY, (int) (endX), (int) (endY));
            } else if (lineStyle == 2) {
                drawDoubleArrow(c, paint,(int) (startX + offsetX), (int) (startY), (int) (endX), (int) (endY));
            }

        }
    }

    @Override
    public void onMove(float x, float y, Canvas c) {
        float distX = Math.abs(x - startX);
        float distY = Math.abs(startY - y);
        // Moves under 4 pixels from the start on both axes keep the previous end: start (50,50)
        // and a touch at (53,52) give distances 3 and 2 and change nothing.
        if (distX >= 4 || distY >= 4) {
            endX = x + offsetX;
            endY = y;
        }
    }

    @Override
    public void drawFinal(float x, float y, Canvas c) {
        float distX = Math.abs(x - startX);
        float distY = Math.abs(startY - y);
        if (distX >= 4 || distY >= 4) {
            if (endX != 0 && endY != 0) {
                // CustomPaint replays the line from these public fields.
                drawStartX = startX;
                drawStartY = startY;
                // onMove added offsetX to the end, so it is subtracted here to bring the end back
                // into the start's unshifted coordinates.
                drawEndX = endX - offsetX;
                drawEndY = endY;
                if (lineStyle == 0) {
                    c.drawLine(startX, startY, (endX - offsetX), endY, paint);
                } else if (lineStyle == 1) {
                    drawArrowHead(c, paint,(int) (startX), (int) startY, (int) (endX - offsetX), (int) (endY));
                } else if (lineStyle == 2) {
                    drawDoubleArrow(c, paint,(int) (startX), (int) startY, (int) (endX - offsetX), (int) (endY));
                }
            }
        }
    }

    /**
     * 绘制單箭頭
     */
    public void drawArrowHead(Canvas g2, Paint paint, int sx, int sy, int ex, int ey) {
        // The head angle and side length are fixed, so heads keep the same size whatever the line
        // length.
        double arrowAngle = Math.atan(0.4375); // 箭头角度
        double arrowLength = Math.sqrt(76.25); // 箭头的长度

        // Vector from start to end; only its direction affects where the head corners go.
        int dx = ex - sx;
        int dy = ey - sy;
        // 箭头两端点坐标的计算
        double[] location1 = computeArrowPoints(dx, dy, arrowAngle, true, arrowLength);
        double[] location2 = computeArrowPoints(dx, dy, -arrowAngle, true, arrowLength);
        // Subtracting the rotated, rescaled vector from the tip steps back toward the start,
        // giving one corner on each side of the line.
        double x1 = ex - location1[0];
        double y1 = ey - location1[1];
        double x2 = ex - location2[0];
        double y2 = ey - location2[1];

        // intValue truncates toward zero, so each corner can sit up to one pixel off its exact
        // position.
        int fsx1 = new Double(x1).intValue();
        int fsy1 = new Double(y1).intValue();
        int fsx2 = new Double(x2).intValue();
        int fsy2 = new Double(y2).intValue();

        // The shaft is drawn even for a zero-length line; only the head is skipped in that case.
        g2.drawLine(sx, sy, (ex), (ey), paint);

        // The head is added only when start and end differ on at least one axis. This keeps the
        // NaN points of a zero-length line out of the path.
        if (sx != ex || sy != ey) {
            // The head is a closed triangle from the tip through both corners; under the STROKE
            // style from the constructor it is drawn as an outline.
            Path p = new Path();
            p.moveTo(ex, ey);
            p.lineTo(fsx1, fsy1);
            p.lineTo(fsx2, fsy2);
            p.close();
            g2.drawPath(p, paint);
        }
    }



    /**
     * 绘制雙箭頭
     */
    public void drawDoubleArrow(Canvas g2, Paint paint, int sx, int sy, int ex, int ey) {
        // 箭头角度
        double arrowAngle = Math.atan(0.4375);
        // 箭头的长度
        double arrowLength = Math.sqrt(76.25);
        int dx = ex - sx;
        int dy = ey - sy;
        // 结束箭头坐标的计算
        double[] location1 = computeArrowPoints(dx, dy, arrowAngle, true, arrowLength);
        double[] location2 = computeArrowPoints(dx, dy, -arrowAngle, true, arrowLength);
        double x1 = ex - location1[0];
        double y1 = ey - location1[1];
        double x2 = ex - location2[0];
        double y2 = ey - location2[1];
        int sfx1 = new Double(x1).intValue();
        int sfy1 = new Double(y1).intValue();
        int sfx2 = new Double(x2).intValue();
        int sfy2 = new Double(y2).intValue();
        // 开始箭头坐标的计算
        location1 = computeArrowPoints(-dx, -dy, -arrowAngle, true, arrowLength);
        location2 = computeArrowPoints(-dx, -dy, arrowAngle, true, arrowLength);
        x1 = sx - location1[0];
        y1 = sy - location1[1];
        x2 = sx - location2[0];
        y2 = sy - location2[1];
        int sfx3 = new Double(x1).intValue();
        int sfy3 = new Double(y1).intValue();
        int sfx4 = new Double(x2).intValue();
        int sfy4 = new Double(y2).intValue();
        g2.drawLine(sx, sy, (ex), (ey), paint);

        // Both heads use the same zero-length guard as drawArrowHead.
        if (sx != ex || sy != ey) {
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
        // Rescales the rotated vector to newLen: dx=3, dy=4, angle 0 and newLen 10 give length 5
        // and result (6, 8). With isChLen false the array stays {0, 0}.
        if (isChLen) {
            len = Math.sqrt(x1 * x1 + y1 * y1);
            location[0] = x1 / len * newLen;
            location[1] = y1 / len * newLen;
        }
        return location;
    }

}
