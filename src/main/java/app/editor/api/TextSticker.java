/*
 * Draws a block of text as a sticker on the host, with a dashed border and two corner handles on
 * an overlay canvas, and lets touch drag, rotate, scale or remove it. prepareText renders the text
 * once into an offscreen bitmap, and a single matrix then places that bitmap. draw maps the text
 * rectangle's corners through the matrix and stores them. onTouch hit-tests and pivots on those
 * stored corners, so touch handling works from the geometry of the last draw. A touch mode chosen
 * on ACTION_DOWN decides what later moves do, and ACTION_UP reports a removal (action 1) or a tap
 * (action 2) to listeners.
 */
package app.editor.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import app.bitmap.effect.GeometryUtils;
import res.DrawableRes;

public class TextSticker extends TouchItemBase
{
    private String text;
    private final RectF textBounds;
    private final RectF mappedBounds;
    private float lastX;
    private float lastY;
    private final Matrix matrix;
    /**
     * Scale applied through the rotate handle so far. It is kept within 0.5 to 2.0 and returns to
     * 1 when the position is reset.
     */
    private float scale;
    /**
     * Four corners, clockwise from top-left, as x,y pairs, then the center, in the text bitmap's
     * own coordinates. draw maps them into mappedCorners.
     */
    private final float[] baseCorners = new float[10];
    private final float[] mappedCorners = new float[10];
    /**
     * 0 idle, 1 dragging, 2 rotating and scaling, 3 remove handle pressed, 4 body pressed but not
     * yet dragged.
     */
    private int touchMode = 0;
    private final RectF rotateHandleBounds;
    private final RectF removeHandleBounds;
    private int dirtyFlags;
    private final Bitmap rotateHandle;
    private final Bitmap removeHandle;
    private final Paint borderPaint;
    private final Path borderPath;
    private final Paint textPaint;
    private final Canvas textCanvas;
    private Bitmap textBitmap;
    private int alpha;
    private final Paint bitmapPaint;
    private final Paint.FontMetrics fontMetrics;

    public TextSticker(ItemHost host)
    {
        super(host);
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setTextSize(100.0f);
        // Metrics are read once at text size 100, so they match textPaint only while its size
        // stays 100.
        this.fontMetrics = this.textPaint.getFontMetrics();
        this.borderPaint = new Paint();
        this.borderPaint.setColor(Color.BLACK);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(4.0f);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setFilterBitmap(true);
        this.textBounds = new RectF();
        this.mappedBounds = new RectF();
        this.matrix = new Matrix();
        this.rotateHandle = BitmapFactory.decodeResource(getHost().getContext().getResources(), DrawableRes.rotateHandle);
        // Handle bounds are squares sized by the bitmap width. draw recenters them on the corners
        // each frame.
        this.rotateHandleBounds = new RectF(0, 0, rotateHandle.getWidth(), rotateHandle.getWidth());
        this.removeHandle = BitmapFactory.decodeResource(getHost().getContext().getResources(), DrawableRes.removeHandle);
        this.removeHandleBounds = new RectF(0, 0, removeHandle.getWidth(), removeHandle.getWidth());
        this.textCanvas = new Canvas();
        this.borderPath = new Path();
        // -1 sets every bit, so the first prepareText both builds the bitmap and centers the
        // sticker. Only the constructor ever sets bit 2.
        this.dirtyFlags = -1;
        this.scale = 1.0f;
        this.alpha = 255;
        // Registration with the host comes last, once every field is set up.
        host.attachItem(this);
    }

    // Bit 1: text bitmap must be rebuilt, bit 2: position must be reset
    private boolean isClean()
    {
        // Only bits 1 and 2 are tested, so the other bits left set by the initial -1 never matter.
        return (dirtyFlags & 1) == 0 && ((dirtyFlags & 2) == 0);
    }

    private boolean prepareText(int canvasWidth, int canvasHeight)
    {
        // A clean sticker returns at once, so measuring and rendering happen only after setText or
        // setTextColor.
        if (isClean())
        {
            return true;
        }

        // Null or empty text makes draw paint nothing, not even the border or handles; clearing
        // the text is how removal hides the sticker.
        if (TextUtils.isEmpty(text))
        {
            return false;
        }

        float width = 0;
        float height = 0;

        if (1 == (dirtyFlags & 1))
        {
            // split drops trailing empty strings, so "a\n" counts as one line while "\na" counts
            // as two.
            final String [] lines = text.split("\n");
            int lineCount = 0;
            for (final String line : lines)
            {
                final float lineWidth = textPaint.measureText(line);
                if (lineWidth > width)
                {
                    width = lineWidth;
                }
                ++lineCount;
            }

            final float lineHeight = fontMetrics.bottom - fontMetrics.top;
            // Example: a line height of 120 and three lines give a bitmap 360 pixels tall, as wide
            // as the widest line.
            height = (lineHeight * lineCount);

            if (null != textBitmap)
            {
                textBitmap.recycle();
            }

            // Text of line breaks alone splits into no lines; a bitmap needs at least one pixel.
            textBitmap = Bitmap.createBitmap(Math.max(1, Math.round(width)), Math.max(1, Math.round(height)), Bitmap.Config.ARGB_8888);
            textCanvas.setBitmap(textBitmap);

            // FontMetrics.top is negative, so the first baseline sits at its absolute value and
            // the tallest glyphs start at y = 0.
            float y = 0 + Math.abs(fontMetrics.top);
            for (final String line : lines)
            {
                textCanvas.drawText(line, 0, y, textPaint);
                y += lineHeight;
            }

            baseCorners[0] = 0; baseCorners[1] = 0;
            baseCorners[2] = width; baseCorners[3] = 0;
            baseCorners[4] = width; baseCorners[5] = height;
            baseCorners[6] = 0; baseCorners[7] = height;
            baseCorners[8] = width / 2f; baseCorners[9] = height / 2f;

            textBounds.set(0, 0, width, height);
            dirtyFlags &= ~1;
        }

        if (2 == (dirtyFlags & 2))
        {
            // This also drops rotation and scale. width and height are the values measured just
            // above, so it depends on bit 1 being handled in the same call, as on the first draw.
            matrix.reset();
            // Center the sticker on the canvas
            float x = (canvasWidth - width) / 2;
            // Example: a 400x240 bitmap on a 1080x1920 canvas is translated to (340, 840).
            float y = (canvasHeight - height) / 2;
            matrix.postTranslate(x, y);

            scale = 1.0f;
            dirtyFlags &= ~2;
        }

        return true;
    }

    @Override
    public boolean onTouch(MotionEvent event)
    {
        final int action = event.getActionMasked();
        final float x = event.getX();
        final float y = event.getY();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // The rotate handle is tested first, then the remove handle, then the body, so the
                // earlier target wins where areas overlap. A down that hits none of them leaves
                // touchMode unchanged.
                if (GeometryUtils.shrinkRect(rotateHandleBounds, -10, -10).contains(x, y))
                {
                    // Rotate/scale handle
                    touchMode = 2;
                }
                else if (GeometryUtils.shrinkRect(removeHandleBounds, -10, -10).contains(x, y))
                {
                    // Remove handle
                    touchMode = 3;
                }
                else if (GeometryUtils.containsPoint(mappedCorners, new PointF(x, y)))
                {
                    // Sticker body
                    touchMode = 4;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (4 == touchMode) // Start dragging once the finger moved past a small threshold
                {
                    final float deltaX = x - lastX;
                    final float deltaY = y - lastY;
                    // Example: a move of (1, 1) is about 1.41 pixels and is ignored. A move of (3,
                    // 0) passes, and the whole offset since ACTION_DOWN is applied at once so the
                    // sticker catches up with the finger.
                    if (Math.sqrt(deltaX * deltaX + deltaY * deltaY) > 2.0)
                    {
                        matrix.postTranslate(deltaX, deltaY);
                        getHost().invalidate();
                        lastX = x;
                        lastY = y;
                        touchMode = 1;
                        getHost().invalidate();
                    }
                }
                else if (1 == touchMode) // Moving sticker
                {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    matrix.postTranslate(dx, dy);
                    getHost().invalidate();
                    lastX = x;
                    lastY = y;
                    getHost().invalidate();
                }
                else if (2 == touchMode) // Rotating and scaling around the sticker center
                {
                    float angle = rotationDelta(x, y);
                    // The center of the mapped bounding box is the same point as the mapped center
                    // in mappedCorners[8..9], so rotation and scaling share one pivot.
                    matrix.postRotate(angle, mappedBounds.centerX(), mappedBounds.centerY());

                    // Under translate, rotate and uniform scale, all four corners stay equally far
                    // from the center. Corner 0's distance therefore also measures the rotate
                    // handle's corner.
                    float delta = distanceFromCenter(mappedCorners[0], mappedCorners[1]);
                    float afterDelta = distanceFromCenter(event.getX(), event.getY());
                    float scaleDelta = delta - afterDelta;
                    double l = Math.sqrt((scaleDelta * scaleDelta));

                    if (l > 0)
                    {
                        // Example: corner at 100 and finger at 150 give a factor of 1.5. From
                        // scale 1.0 this makes 1.5 and is applied; from 1.5 it would make 2.25 and
                        // is skipped, while the rotation above still applies.
                        float scale = (afterDelta / delta);
                        float newScale = this.scale * scale;
                        if ((newScale >= 0.5f) && (newScale <= 2.0f))
                        {
                            matrix.postScale(scale, scale, mappedCorners[8], mappedCorners[9]);
                            this.scale = newScale;
                        }
                    }

                    // Storing the point makes the next rotation delta incremental, not measured
                    // from ACTION_DOWN.
                    lastX = x;
                    lastY = y;
                    getHost().invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_UP:
                boolean invalidate = false;
                if (3 == touchMode)
                {
                    // Listeners get action 1 with a null message and null data once the text is
                    // cleared.
                    setText("");
                    notifyListeners(1,
                            null,
                            null);
                    invalidate = true;
                }
                else if (4 == touchMode)
                {
                    // A press on the body that never passed the drag threshold counts as a tap.
                    notifyListeners(2,
                            null,
                            null);
                }

                touchMode = 0;
                if (invalidate)
                {
                    getHost().invalidate();
                }
                break;
        }

        // Returns false after ACTION_UP, after ACTION_CANCEL, and after a down that hit nothing
        // while idle.
        return touchMode != 0;
    }

    private float rotationDelta(float x, float y)
    {
        float before = angleFromCenter(lastX, lastY);
        float after = angleFromCenter(x, y);
        // Crossing the ±180 degree line yields, for example, -358 instead of 2, which rotates the
        // sticker to the same place.
        return after - before;
    }

    @Override
    public void draw(Canvas canvas, Canvas overlayCanvas, int canvasWidth, int canvasHeight)
    {
        if (!prepareText(canvasWidth, canvasHeight))
        {
            return;
        }

        // The sticker's alpha applies only to the text. It is set back to 255 before the handles
        // are drawn, so they stay opaque.
        bitmapPaint.setAlpha(alpha);
        canvas.drawBitmap(textBitmap, matrix, bitmapPaint);
        // The corners are mapped with the matrix just used for drawing and kept for onTouch's hit
        // tests and pivots.
        matrix.mapPoints(mappedCorners, baseCorners);
        matrix.mapRect(mappedBounds, textBounds);
        borderPath.reset();
        borderPath.moveTo(mappedCorners[0], mappedCorners[1]);
        borderPath.lineTo(mappedCorners[2], mappedCorners[3]);
        borderPath.lineTo(mappedCorners[4], mappedCorners[5]);
        borderPath.lineTo(mappedCorners[6], mappedCorners[7]);
        borderPath.lineTo(mappedCorners[0], mappedCorners[1]);
        overlayCanvas.drawPath(borderPath, borderPaint);
        bitmapPaint.setAlpha(255);
        // The remove handle centers on the top-left corner and the rotate handle on the
        // bottom-right. These bounds are what ACTION_DOWN tests.
        GeometryUtils.setCenter(removeHandleBounds, mappedCorners[0], mappedCorners[1]);
        overlayCanvas.drawBitmap(removeHandle, new Rect(0, 0, removeHandle.getWidth(), removeHandle.getHeight()), removeHandleBounds, bitmapPaint);
        GeometryUtils.setCenter(rotateHandleBounds, mappedCorners[4], mappedCorners[5]);
        overlayCanvas.drawBitmap(rotateHandle, new Rect(0, 0, rotateHandle.getWidth(), rotateHandle.getHeight()), rotateHandleBounds, bitmapPaint);
    }

    private float distanceFromCenter(float x, float y)
    {
        float dx = x - this.mappedCorners[8];
        float dy = y - this.mappedCorners[9];
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    private float angleFromCenter(float x, float y)
    {
        // With y growing downward, angles increase clockwise, the same direction as positive
        // postRotate.
        double ang = Math.atan2(y - this.mappedBounds.centerY(), x - this.mappedBounds.centerX());
        return (float) Math.toDegrees(ang);
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        // Null is ignored. Text equal to the current text causes no rebuild or redraw.
        if (text == null)
        {
            return;
        }

        if (!text.equals(this.text))
        {
            this.text = text;
            this.dirtyFlags |= 1;
            getHost().invalidate();
        }
    }


    public void setAlpha(int percent)
    {
        // Takes a percentage from 0 to 100. Example: 50 times 2.55 is about 127.5, which the cast
        // truncates to 127.
        this.alpha = (int)((percent) * 2.55f);
        getHost().invalidate();
    }

    public void setTextColor(int textColor)
    {
        this.textPaint.setColor(textColor);
        // The colour is baked into the text bitmap, so even an unchanged colour forces a rebuild.
        this.dirtyFlags |= 1;
        getHost().invalidate();
    }
}
