/*
 * Lets the user paint an effect over a screenshot. setSourceBitmap must run first: it fits the
 * bitmap into viewWidth by viewHeight and sets up resultBitmap as a copy of it, plus resultCanvas.
 * In normal mode, drags build strokePath, which onDraw draws onto resultBitmap with DST_OUT,
 * erasing it so the layer below shows through: scaledBitmap, or mosaicBitmap when useSource is
 * false. setMosaicType writes the current result onto the active base and picks the next base
 * (blocks, blur or a stretched asset image). In previewMode, touches instead stamp tinted, rotated
 * brush images. Touch points are shifted by the centring offsets, so all drawing uses
 * scaled-bitmap pixels.
 */
package com.zalnolia.screenshot.view.picturecustomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.bitmap.effect.ImageUtils;
import app.display.util.AppPrefs;

import com.zalnolia.screenshot.activity.main.PictureProcessingActivity;
import com.zalnolia.screenshot.domain.DesImageDecoder;

import java.io.IOException;
import java.io.InputStream;

public class CustomMosaic extends View {
    /**
     * Translucent white fill used for the circle drawn into smallBitmap.
     */
    private Paint circlePaint;
    /**
     * Re-pointed at resultBitmap before each use, because overlayBitmaps and setMosaicType replace
     * that bitmap with new objects.
     */
    private Canvas resultCanvas;
    /**
     * The source fitted to the view: the bottom layer drawn each frame, and the colour source for
     * brush tints and mosaic blocks.
     */
    private Bitmap scaledBitmap;
    /**
     * Effect layer drawn under resultBitmap when useSource is false; it stays blank until
     * setMosaicType builds it.
     */
    private Bitmap mosaicBitmap;
    /**
     * Starts as a copy of scaledBitmap; strokes erase it to reveal the layer below, and brush
     * stamps draw onto it.
     */
    private Bitmap resultBitmap;
    /**
     * Holds the same object as scaledBitmap; resetResult rebuilds the result from it.
     */
    private Bitmap originalBitmap;
    private Bitmap smallBitmap;
    private Bitmap brushBitmap;
    private Paint strokePaint;
    private Path strokePath;
    /**
     * Default 25; strokes are 1.5 times this wide, and prepareBrush turns it into a brush scale.
     */
    private int strokeSize;
    /**
     * Last point taken into strokePath; in brush mode only onTouchDown sets it, so there it stays
     * at the touch-down point.
     */
    private float lastX;
    private float lastY;
    /**
     * Where the last brush stamp landed; spacing and rotation of the next stamp are measured from
     * it.
     */
    private float startX;
    private float startY;
    /**
     * Centring offsets: onDraw adds them and onTouchEvent subtracts them, so both sides agree on
     * scaled-bitmap coordinates.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Fit box for scaleBitmap, read once in initPaints; later changes to its sources do not reach
     * this view.
     */
    private int viewWidth;
    private int viewHeight;
    private int sourceWidth;
    private int sourceHeight;
    private boolean useSource;
    /**
     * ACTION_MOVE is ignored unless this is true, so only taps register while it is false.
     */
    private boolean moveEnabled;
    /**
     * Chooses brush-stamp touch handling; onDraw then skips the mosaic layer and does not apply
     * strokePath.
     */
    private boolean previewMode;
    private OnStrokeStartListener touchListener;
    private boolean smallEnabled;
    private Canvas smallCanvas;
    private int brushRadius;
    /**
     * Mosaic cell edge in pixels, set to 50 by setSourceBitmap.
     */
    private int blockSize;
    private float scaledWidth;
    private float scaledHeight;


    /**
     * Fits the bitmap inside width by height while keeping its aspect: 1080x2400 into 1080x1800
     * has box ratio 0.6 >= 0.45, so both axes use scaleY 0.75, giving 810x1800.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        float width1 = width;
        float height1 = height;
        float bitmapScale = (float) bitmap.getWidth() / bitmap.getHeight();
        float scaleX = width1 / bitmap.getWidth();
        float scaleY = height1 / bitmap.getHeight();
        Matrix matrix = new Matrix();
        if (width1 / height1 >= bitmapScale) {
            matrix.postScale(scaleY, scaleY);
        } else {
            matrix.postScale(scaleX, scaleX);
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /**
     * The bitmap is stretched to scaledBitmap's width and height, ignoring its aspect: 200x100
     * into 810x1800 uses factors 4.05 and 18.
     */
    private Bitmap scaleToSource(Bitmap bitmap) {
        float scaleX = scaledWidth / bitmap.getWidth();
        float scaleY = scaledHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

    /**
     * Fills a mutable copy of the decoded brush with the colour, then DST_OUT removes that colour
     * wherever the brush is opaque. A brush pixel of alpha 0.25 leaves 75% of the colour, so the
     * colour shows where the brush image is transparent.
     */
    private Bitmap tintBrush(InputStream inputStream, int color) {
        Bitmap brushBitmap = DesImageDecoder.getInstance("janedoe.key").decodeBitmap(inputStream);
        Bitmap newBitmap = brushBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(newBitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawPaint(paint);
        Paint paint2 = new Paint();
        paint2.setFilterBitmap(true);
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(brushBitmap, 0.0F, 0.0F, paint2);
        return newBitmap;
    }

    /**
     * The strict bounds keep row 0 and column 0 transparent as well as points off the bitmap. On
     * IOException, brushBitmap keeps whatever it held before.
     */
    private void prepareBrush(float toX, float toY) {
        int color = Color.TRANSPARENT;
        if (toX < 1.0F * scaledBitmap.getWidth() && toX > 1.0f * 0 &&
                1.0F * toY > 1.0F * 0 && 1.0F * toY < 1.0F * scaledBitmap.getHeight()) {
            color = scaledBitmap.getPixel((int) toX, (int) toY);
        }
        try {
            brushBitmap = tintBrush(getResources().getAssets().open("brush.png"), color);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Matrix matrix = new Matrix();
        float scale;
        // Scale from strokeSize: 50 gives 1.5, 25 gives 1.0, 10 gives 0.9 and 0 gives 0.75.
        if (strokeSize > 25) {
            scale = 1.0F + strokeSize / 100.0F;
        } else if (strokeSize < 25) {
            if (0 == strokeSize) {
                scale = 3.0F / 4.0F;
            } else {
                scale = 1.0F - strokeSize / 100.0F;
            }
        } else {
            scale = 1.0F;
        }
        matrix.postScale(scale, scale);
        // The brush is freshly decoded on each call, so this scale never stacks on an earlier one.
        brushBitmap = Bitmap.createBitmap(brushBitmap, 0, 0, brushBitmap.getWidth(),
                brushBitmap.getHeight(), matrix, true);
    }

    /**
     * Fills each blockSize cell with the scaledBitmap colour at its top-left corner; an 810-wide
     * image with 50-pixel blocks gets ceil(16.2) = 17 columns, the last one 10 pixels wide.
     * Returns null before a source is set.
     */
    private Bitmap getMosaic() {
        if (sourceWidth > 0 && sourceHeight > 0) {
            Bitmap mosaicBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mosaicBitmap);
            int columns = (int) Math.ceil(1.0F * sourceWidth / blockSize);
            int rows = (int) Math.ceil(1.0F * sourceHeight / blockSize);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            for (int col = 0; col < columns; col++) {
                for (int row = 0; row < rows; row++) {
                    int left = col * blockSize;
                    int top = row * blockSize;
                    int right = left + blockSize;
                    if (right > sourceWidth) {
                        right = sourceWidth;
                    }
                    int bottom = top + blockSize;
                    if (bottom > sourceHeight) {
                        bottom = sourceHeight;
                    }
                    int color = scaledBitmap.getPixel(left, top);
                    // Each rectangle reaches 25 pixels above and to the left of its cell and is
                    // drawn after the cells it overlaps. Every colour therefore shows as a block
                    // shifted up and left by half a block, and the first row and column appear 25
                    // pixels wide.
                    Rect rect = new Rect(left - 25, top - 25, right, bottom);
                    paint.setColor(color);
                    canvas.drawRect(rect, paint);
                }
            }
            canvas.save();
            return mosaicBitmap;
        } else {
            return null;
        }
    }

    /**
     * Direction from the first point to the second, in degrees, with y pointing down. Diff (10,
     * -10) takes the diff_x > 0, diff_y < 0 branch: 360 - 45 = 315. Vertical moves give 90 or -90,
     * and equal points give -90.
     */
    private float computeAngle(float fromX, float fromY, float toX, float toY) {
        float diff_x = toX - fromX;
        float diff_y = toY - fromY;
        double angle;
        if (diff_x != 0) {
            float tangent = Math.abs(diff_y / diff_x);
            if (diff_x > 0) {
                if (diff_y >= 0) {
                    angle = Math.atan(tangent);
                } else {
                    angle = 2 * Math.PI - Math.atan(tangent);
                }
            } else {
                if (diff_y >= 0) {
                    angle = Math.PI - Math.atan(tangent);
                } else {
                    angle = Math.PI + Math.atan(tangent);
                }
            }
        } else {
            if (diff_y > 0) {
                angle = Math.PI / 2;
            } else {
                angle = -Math.PI / 2;
            }
        }
        return (float) (angle * 180 / Math.PI);
    }

    /**
     * Blurs the current resultBitmap through ImageUtils; setMosaicType has just written the
     * strokes into it, so they are blurred too.
     */
    private Bitmap getGlass() {
        if (sourceWidth > 0 && sourceHeight > 0 && resultBitmap != null) {
            return ImageUtils.blur(resultBitmap);
        }
        return null;
    }

    /**
     * Decodes the asset through DesImageDecoder and stretches it to the scaled size, with no
     * regard for its aspect.
     */
    private Bitmap getHeart() {
        if (sourceWidth > 0 && sourceHeight > 0) {
            Bitmap bitmap = null;
            try {
                bitmap = DesImageDecoder.getInstance("janedoe.key").decodeBitmap(getResources().getAssets().open("cherry.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmap = scaleToSource(bitmap);
            return bitmap;
        }
        return null;
    }

    /**
     * Resets the bitmaps and flags, and reads the fit box from AppPrefs and the static
     * PictureProcessingActivity field.
     */
    private void initPaints() {
        scaledBitmap = null;
        resultBitmap = null;
        mosaicBitmap = null;
        originalBitmap = null;

        useSource = true;
        moveEnabled = false;
        previewMode = false;

        viewWidth = AppPrefs.getScreenWidth();
        viewHeight = PictureProcessingActivity.viewScreenTop;
        strokePaint = new Paint();
        strokeSize = 25;
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
        // DST_OUT means only the paint's alpha matters: stroked pixels of resultBitmap become
        // transparent, whatever the colour.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        strokePaint.setColor(0xFFc0c0c0);
        strokePaint.setStrokeWidth(1.5F * strokeSize);
        strokePath = new Path();

        circlePaint = new Paint();
        // Alpha 0x50 is about 31% opaque white.
        circlePaint.setColor(0x50FFFFFF);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(4);
    }

    /**
     * In brush mode a stamp lands at once; since the start and end points match, computeAngle
     * gives -90 and the brush turns -180. Otherwise a new subpath starts, using the current stroke
     * width.
     */
    private void onTouchDown(boolean diffMode, float x, float y) {
        lastX = x;
        lastY = y;
        if (diffMode) {
            startX = x;
            startY = y;
            prepareBrush(x, y);
            brushBitmap = rotateBitmap(brushBitmap, computeAngle(startX, startY, x, y) - 90);
            // resultBitmap may have been replaced since the canvas was last bound.
            resultCanvas.setBitmap(resultBitmap);
            resultCanvas.drawBitmap(brushBitmap, x - brushBitmap.getWidth() / 2,
                    y - brushBitmap.getHeight() / 2, null);
            invalidate();
        } else {
            strokePaint.setStrokeWidth(1.5F * strokeSize);
            strokePath.moveTo(x, y);
        }
    }

    /**
     * A transparent layer drawn over originalBitmap gives a clean copy of the original, so earlier
     * strokes and stamps are dropped. Needs setSourceBitmap first.
     */
    public void resetResult() {
        strokePath.reset();
        this.resultBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        resultBitmap = overlayBitmaps(this.originalBitmap, this.resultBitmap);
    }

    /**
     * Returns a new bitmap the size of bmp1 with bmp2 centred on top; a null bmp1 gives null. In
     * this class both are usually the same size, so the offsets are 0.
     */
    public Bitmap overlayBitmaps(Bitmap bmp1, Bitmap bmp2) {
        if (bmp1 == null) {
            return null;
        }
        int bmp1Width = bmp1.getWidth();
        int bmp1Height = bmp1.getHeight();
        int bmp2Width = bmp2.getWidth();
        int bmp2Height = bmp2.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(bmp1Width, bmp1Height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bmp1, 0, 0, null);
        int left = (bmp1Width - bmp2Width) / 2;
        int top = (bmp1Height - bmp2Height) / 2;
        canvas.drawBitmap(bmp2, left, top, null);
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Flattens the result onto the active base. Path segments added since the last onDraw are not
     * in resultBitmap yet, so they are missing.
     */
    public Bitmap getBitmap() {
        if (useSource) {
            return overlayBitmaps(scaledBitmap, resultBitmap);
        } else {
            return overlayBitmaps(mosaicBitmap, resultBitmap);
        }
    }

    public interface OnStrokeStartListener {
        void onStrokeStart();
    }

    private void onTouchMove(boolean diffMode, float toX, float toY) {
        float dx = Math.abs(toX - lastX);
        float dy = Math.abs(lastY - toY);
        if (diffMode) {
            // Stamps only if the finger moved at least 4 pixels on both axes from lastX/lastY and
            // more than 75 pixels on either axis from the last stamp.
            if (dx >= 4.0f && dy >= 4.0f && (Math.abs(toX - startX) > 75.0f || Math.abs(toY - startY) > 75.0f)) {
                prepareBrush(toX, toY);
                brushBitmap = rotateBitmap(brushBitmap, computeAngle(startX, startY, toX, toY) + 90);
                resultCanvas.setBitmap(resultBitmap);
                resultCanvas.drawBitmap(brushBitmap, toX - brushBitmap.getWidth() / 2,
                        toY - brushBitmap.getHeight() / 2, null);
                invalidate();
                startX = toX;
                startY = toY;
            }
        } else {
            if (dx >= 4.0f || dy >= 4.0f) {
                // The previous point is the control and the midpoint is the end, which smooths
                // corners. A move under 4 pixels on both axes leaves lastX/lastY as they were, so
                // small moves add up until one passes.
                strokePath.quadTo(lastX, lastY, (toX + lastX) / 2, (toY + lastY) / 2);
                lastX = toX;
                lastY = toY;
            }
            if (smallEnabled) {
                if (smallCanvas != null) {
                    Paint paint = new Paint();
                    // Clears the whole layer first, so only the circle at the current finger
                    // position shows.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    smallCanvas.drawPaint(paint);
                }
                smallCanvas.drawCircle(toX, toY, brushRadius, circlePaint);
            }
            // Triggers onDraw, which writes the updated path into resultBitmap.
            invalidate();
        }
    }

    /**
     * Only flips the flag and returns the argument; setMosaicType also overwrites it.
     */
    public boolean setUseSource(boolean useSource) {
        this.useSource = useSource;
        return useSource;
    }

    public boolean setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
        return moveEnabled;
    }

    /**
     * The current result is first written onto the base chosen by the old useSource, so earlier
     * strokes become pixels of resultBitmap before the path is cleared. Then -1 selects the
     * original image, 0 blocks, 1 blur, 2 the asset image and 3 brush mode. Any other value only
     * does the write and the path reset.
     */
    public void setMosaicType(int mosaicType) {

        if (useSource) {
            resultBitmap = overlayBitmaps(scaledBitmap, resultBitmap);
        } else {
            resultBitmap = overlayBitmaps(mosaicBitmap, resultBitmap);
        }

        strokePath.reset();

        switch (mosaicType) {
            case -1: {
                previewMode = false;
                useSource = true;
                break;
            }

            case 0: {
                useSource = false;
                previewMode = false;
                mosaicBitmap = getMosaic();
                break;
            }

            case 1: {
                useSource = false;
                previewMode = false;
                mosaicBitmap = getGlass();
                break;
            }

            case 2: {
                useSource = false;
                previewMode = false;
                mosaicBitmap = getHeart();
                break;
            }

            case 3: {
                useSource = false;
                previewMode = true;
                break;
            }
        }


    }

    /**
     * Rotates about the centre; Bitmap.createBitmap enlarges the output to hold the turned
     * corners. For 0 degrees, a null bitmap or OutOfMemoryError, the input comes back as it was.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                if (bitmap != b2) {
                    bitmap = b2;
                }
            } catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
    }

    /**
     * Must run before drawing, touch handling or setSmallBitmap, because it creates scaledBitmap,
     * resultBitmap and resultCanvas. A second call replaces all of them but keeps strokePath.
     * Returns the fitted bitmap.
     */
    public Bitmap setSourceBitmap(Bitmap bitmap) {
        scaledBitmap = scaleBitmap(bitmap, viewWidth, viewHeight);

        scaledWidth = scaledBitmap.getWidth();
        scaledHeight = scaledBitmap.getHeight();


        originalBitmap = scaledBitmap;
        // Centres the fitted image in the box; 810 wide in a 1080-wide box gives offsetX 135.
        offsetX = (viewWidth - originalBitmap.getWidth()) / 2;
        offsetY = (viewHeight - scaledBitmap.getHeight()) / 2;

        resultBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // A transparent layer drawn over scaledBitmap yields a separate copy, so erasing it never
        // touches scaledBitmap.
        resultBitmap = overlayBitmaps(scaledBitmap, resultBitmap);

        sourceWidth = scaledBitmap.getWidth();
        sourceHeight = scaledBitmap.getHeight();
        blockSize = 50;

        mosaicBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        resultCanvas = new Canvas();

        // Clears no flags and adds anti-aliasing and bitmap filtering to every paint used on this
        // canvas.
        resultCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;
    }

    /**
     * Layers from bottom to top: base, mosaic layer (when useSource is false), result and circle
     * layer. strokePath is then written into resultBitmap after it has been drawn, so new erasing
     * shows on the next frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (scaledBitmap == null) {
            return;
        }
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(scaledBitmap, matrix, paint);
        if (previewMode) {
            canvas.drawBitmap(resultBitmap, matrix, paint);
        } else {
            if (!useSource) {
                canvas.drawBitmap(mosaicBitmap, matrix, paint);
            }
            canvas.drawBitmap(resultBitmap, matrix, paint);
            if (smallEnabled) {
                canvas.drawBitmap(smallBitmap, matrix, paint);
            }
            resultCanvas.setBitmap(resultBitmap);
            resultCanvas.drawPath(strokePath, strokePaint);
        }
    }

    /**
     * touchListener is called without a null check, so setTouchListener must come before the first
     * touch. Up and multi-pointer actions fall through, and returning true keeps the rest of the
     * gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float touchX = event.getX();
        float touchY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchListener.onStrokeStart();
                onTouchDown(previewMode, touchX - offsetX, touchY - offsetY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (moveEnabled) {
                    onTouchMove(previewMode, touchX - offsetX, touchY - offsetY);
                }

                break;
        }
        return true;
    }

    /**
     * Segments onDraw has already written stay in resultBitmap, and any not yet drawn are lost.
     * The new width applies from the next touch down, and to brush scale from the next stamp.
     */
    public int setStrokeSize(int size) {
        strokePath.reset();
        strokeSize = size;
        return size;
    }

    public boolean setSmallEnabled(boolean smallEnabled) {
        this.smallEnabled = smallEnabled;
        return smallEnabled;
    }

    /**
     * Recycles any previous layer and creates a transparent one the size of scaledBitmap, with the
     * circle at its centre; onTouchMove later moves the circle to the finger.
     */
    public void setSmallBitmap(int radius) {
        if (smallBitmap != null) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
        brushRadius = radius;
        smallBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        smallCanvas = new Canvas(smallBitmap);
        smallCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        smallCanvas.drawCircle(smallBitmap.getWidth() / 2, smallBitmap.getHeight() / 2, radius,
                circlePaint);
    }

    /**
     * Sets smallEnabled to false and sets up paints and the fit box; no bitmap exists until
     * setSourceBitmap.
     */
    public CustomMosaic(Context context, AttributeSet attrs) {
        super(context, attrs);
        smallEnabled = false;
        initPaints();
    }

    public void setTouchListener(OnStrokeStartListener touchListener) {
        this.touchListener = touchListener;
    }

    public OnStrokeStartListener getTouchListener() {
        return touchListener;
    }
}
