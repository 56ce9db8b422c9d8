package com.zalnolia.screenshot.view.picturecustomview;

import android.graphics.Canvas;
import android.graphics.Paint;
import drawing.ShapeTool;

/**
 * 马赛克图形类
 */
class MosaicShape extends ShapeTool {

    /**
     * Smallest cell side in pixels, used when the stroke width is thinner.
     */
    private static final int MIN_CELL = 8;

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
     * Mosaic over the dragged rectangle. The shape has no access to the picture, so the mosaic is
     * a checkerboard of square cells in the paint colour. The Paint passed in is changed in place.
     */
    public MosaicShape(float x, float y, Paint paint, int offsetX, int offsetY) {
        this.paint = paint;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.startX = x;
        this.startY = y;
    }

    /**
     * 按偏移量绘制
     */
    @Override
    public void draw(Canvas c) {
        // The stored end already includes the offset, so only the start gets it here.
        if (endX != 0 && endY != 0)
            drawMosaic(c, paint, (int) (startX + offsetX), (int) (startY + offsetY), (int) endX, (int) endY);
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
                // The offset is taken back out for the layer; CustomPaint replays the mosaic from
                // these public fields.
                drawStartX = startX;
                drawStartY = startY;
                drawEndX = endX - offsetX;
                drawEndY = endY - offsetY;

                drawMosaic(c, paint, (int) drawStartX, (int) drawStartY, (int) drawEndX, (int) drawEndY);
            }
        }
    }

    /**
     * Fills the rectangle spanned by the two corners (in any order) with square cells as wide as
     * the stroke (at least MIN_CELL). Cells alternate between the paint's alpha and half of it;
     * edge cells are cut at the rectangle.
     */
    public void drawMosaic(Canvas canvas, Paint paint, int sx, int sy, int ex, int ey) {
        int left = Math.min(sx, ex);
        int top = Math.min(sy, ey);
        int right = Math.max(sx, ex);
        int bottom = Math.max(sy, ey);
        int cell = Math.max(MIN_CELL, (int) paint.getStrokeWidth());

        // A copy keeps the caller's paint unchanged while the alpha alternates.
        Paint cellPaint = new Paint(paint);
        cellPaint.setStyle(Paint.Style.FILL);
        int alpha = paint.getAlpha();
        for (int y = top, row = 0; y < bottom; y += cell, row++) {
            for (int x = left, col = 0; x < right; x += cell, col++) {
                cellPaint.setAlpha((row + col) % 2 == 0 ? alpha : alpha / 2);
                canvas.drawRect(x, y, Math.min(x + cell, right), Math.min(y + cell, bottom), cellPaint);
            }
        }
    }

}
