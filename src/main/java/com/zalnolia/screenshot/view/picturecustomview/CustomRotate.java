package com.zalnolia.screenshot.view.picturecustomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalnolia.screenshot.domain.ScreenshotStorage;

/**
 * Shows a picture fitted into the view and turns or mirrors it. The full-size picture itself is
 * transformed, so getBmBaseLayer always returns the result at the original resolution.
 */
public class CustomRotate extends View {
    // 全尺寸的底图，旋转和翻转都直接作用在它上面
    private Bitmap baseLayer;
    private final Matrix drawMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public CustomRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the picture at full size. A decode failure leaves the view empty; a picture too large
     * for memory throws OutOfMemoryError to the caller.
     */
    public void setSrcPath(String path) {
        Bitmap bitmap = ScreenshotStorage.getInstance(getContext()).loadBitmap(path);
        replaceBaseLayer(bitmap);
    }

    /**
     * Turns the picture by the given degrees, positive clockwise (the activity passes 90 or -90).
     */
    public void rotate(int degrees) {
        if (baseLayer == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transform(matrix);
    }

    /**
     * Mirrors the picture. "x" mirrors left and right, "y" mirrors top and bottom; any other value
     * does nothing.
     */
    public void flip(String axis) {
        if (baseLayer == null) {
            return;
        }
        Matrix matrix = new Matrix();
        if ("x".equals(axis)) {
            matrix.postScale(-1f, 1f);
        } else if ("y".equals(axis)) {
            matrix.postScale(1f, -1f);
        } else {
            return;
        }
        transform(matrix);
    }

    /**
     * The transformed full-size picture, or null when none was loaded.
     */
    public Bitmap getBmBaseLayer() {
        return baseLayer;
    }

    private void transform(Matrix matrix) {
        Bitmap result = Bitmap.createBitmap(baseLayer, 0, 0, baseLayer.getWidth(),
                baseLayer.getHeight(), matrix, true);
        replaceBaseLayer(result);
    }

    private void replaceBaseLayer(Bitmap bitmap) {
        if (baseLayer != null && baseLayer != bitmap && !baseLayer.isRecycled()) {
            baseLayer.recycle();
        }
        baseLayer = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (baseLayer == null || baseLayer.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int availWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fits by the tighter side, keeping the aspect, and centres the picture in the free area.
        float scale = Math.min((float) availWidth / baseLayer.getWidth(),
                (float) availHeight / baseLayer.getHeight());
        float dx = getPaddingLeft() + (availWidth - baseLayer.getWidth() * scale) / 2f;
        float dy = getPaddingTop() + (availHeight - baseLayer.getHeight() * scale) / 2f;
        drawMatrix.reset();
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(dx, dy);
        canvas.drawBitmap(baseLayer, drawMatrix, bitmapPaint);
    }
}
