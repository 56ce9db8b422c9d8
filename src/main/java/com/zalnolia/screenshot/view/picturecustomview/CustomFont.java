/*
 * Draws a background picture scaled to fit the view, and on top of it a text label rendered into a
 * bitmap that the user can drag, rotate and resize. The label bitmap (watermark) is placed by
 * markMatrix. onDraw maps cornerPoints (four corners plus centre) through that matrix into
 * mappedPoints and touchRect, and the touch code uses these to find the scale icon at the
 * bottom-right corner, the delete icon at the top-left corner and the label body. New text takes
 * effect only once textDirty is set and the view redraws: onDraw rebuilds the bitmap line by line
 * and calls setWaterMark. Touches are handled only while the view is focusable.
 */
package com.zalnolia.screenshot.view.picturecustomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnolia.screenshot.activity.main.PictureProcessingActivity;
import app.display.util.AppPrefs;

import org.ixrotor.util.android.screenshot.R;

public class CustomFont extends View {
    private Bitmap backgroundBitmap = null;
    /**
     * autoCenter makes setWaterMark replace markMatrix with a centring one. tapping marks a press
     * that began on the delete icon. resetFocusOnDraw makes the next text rebuild drop focus,
     * which hides the controls.
     */
    private boolean autoCenter = true, editing, textDirty, tapping = false,
            resetFocusOnDraw, showDrawController = true;
    private String inputText = "";
    /**
     * scale is the product of the factors applied through the scale icon, kept between 0.5 and 2.
     * offsetX and offsetY centre the fitted background in the view area.
     */
    private float lastX, lastY, touchDownX, touchDownY, viewWidth, viewHeight, scale = 1f
            , offsetX, offsetY, textSize, textWidth, scaleIconWidth, scaleIconHeight, deleteIconWidth, deleteIconHeight;
    /**
     * textAlpha is on the 0–255 scale; setTextAlpha converts a 0–100 value into it.
     */
    private int textColor = Color.BLACK, textAlpha = 255;
    private Bitmap textBitmap = null, watermark, scaleIcon, deleteIcon;
    private Canvas textCanvas;
    private Matrix markMatrix;
    private Paint textPaint, borderPaint, bitmapPaint;
    /**
     * Both arrays are x,y pairs: top-left [0,1], top-right [2,3], bottom-right [4,5], bottom-left
     * [6,7], then centre [8,9]. cornerPoints are in label-bitmap coordinates; mappedPoints are the
     * same points on screen, refreshed only in onDraw.
     */
    private float[] cornerPoints, mappedPoints;
    /**
     * viewRect is created from the measured size on the first focused touch and never updated
     * after that. touchRect is the label's on-screen bounding box, and imageRect is the bitmap's
     * own bounds.
     */
    private RectF viewRect, touchRect, imageRect;
    private TouchListener touchListener;
    private boolean rotating, dragging;
    private StickerDeleteListener deleteListener;
    private GetTextImageListener textImageListener;

    public CustomFont(Context context) {
        this(context, null);
    }

    public CustomFont(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Straight-line distance from the given point to the label's mapped centre.
     */
    private float distanceToCenter(float tx, float ty) {
        float xDiff = tx - mappedPoints[8];
        float yDiff = ty - mappedPoints[9];
        return (float) Math.sqrt(xDiff * xDiff
                + yDiff * yDiff);
    }

    /**
     * Asked for new text on a tap on the delete icon and on a short tap on the label body.
     */
    public interface GetTextImageListener {
        void onRequestText();
    }

    /**
     * Clears the text and sets both textDirty and resetFocusOnDraw, so the next draw rebuilds an
     * empty label and then drops focus. textImageListener must already be set, because it is
     * called without a null check.
     */
    private void startTextEdit() {
        editing = true;
        inputText = "";
        textDirty = true;
        resetFocusOnDraw = true;
        invalidate();
        textImageListener.onRequestText();
        if (deleteListener != null) {
            deleteListener.onDelete();
        }
    }

    private void initView() {
        editing = false;
        viewWidth = AppPrefs.getScreenWidth();

        // The usable height is the screen height minus the static
        // PictureProcessingActivity.viewHeight; background fitting and label centring both use
        // this area.
        viewHeight = AppPrefs.getScreenHeight() - PictureProcessingActivity.viewHeight;

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setStrokeWidth(4);
        bitmapPaint.setColor(textColor);

        borderPaint = new Paint(bitmapPaint);
        borderPaint.setColor(Color.BLACK);

        borderPaint.setShadowLayer(dpToPx(getContext(), 2), 0, 0, Color.parseColor("#33000000"));

        scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.font_shink);
        scaleIconWidth = scaleIcon.getWidth();
        scaleIconHeight = scaleIcon.getHeight();
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.font_delete);
        deleteIconWidth = deleteIcon.getWidth();
        deleteIconHeight = deleteIcon.getHeight();

        textCanvas = new Canvas();
        textPaint = new Paint();
        textPaint.setColor(textColor);
        // Text size scales with screen width; for example, a 1080 px wide screen gives 80 px text.
        textPaint.setTextSize(viewWidth / 13.5f);
        textPaint.setStyle(Paint.Style.FILL);
        textSize = textPaint.getTextSize();
        textWidth = textPaint.measureText(inputText);
        // For the empty starting text, textWidth is 0, so the bitmap is textSize by textSize + 15;
        // at 80 px text that is 80×95.
        textBitmap = Bitmap.createBitmap((int) (textWidth + textSize), (int) (textSize) + 15, Bitmap.Config.ARGB_8888);
        textCanvas.setBitmap(textBitmap);
        textCanvas.drawText(inputText, textSize / 2, textSize, textPaint);
        // Sets up the corner arrays and, since autoCenter starts true, a centring matrix for the
        // empty label.
        setWaterMark(textBitmap);
        //默认不获取焦点
        this.setFocusable(false);
    }


    /**
     * The hit box is an axis-aligned square the size of the icon, centred on the mapped
     * bottom-right corner, and does not turn with the label.
     */
    private boolean isOnScaleIcon(float x, float y) {
        float centerX = mappedPoints[4];
        float centerY = mappedPoints[5];

        RectF rectF = new RectF(centerX - scaleIconWidth / 2, centerY - scaleIconHeight / 2, centerX + scaleIconWidth / 2, centerY + scaleIconHeight / 2);
        if (rectF.contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isOnScaleIcon, centred on the mapped top-left corner.
     */
    private boolean isOnDeleteIcon(float x, float y) {
        float centerX = mappedPoints[0];
        float centerY = mappedPoints[1];

        RectF rectF = new RectF(centerX - deleteIconWidth / 2, centerY - deleteIconHeight / 2, centerX + deleteIconWidth / 2, centerY + deleteIconHeight / 2);
        if (rectF.contains(x, y)) {
            return true;
        }
        return false;
    }

    /**
     * While focusable, every event is consumed by returning true; otherwise events go to normal
     * View dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (!isFocusable()) {
            return super.dispatchTouchEvent(event);
        }
        if (viewRect == null) {
            viewRect = new RectF(0, 0, getMeasuredWidth(),
                    getMeasuredHeight());
        }
        final float x = event.getX();
        final float y = event.getY();
        float offX;
        float offY;
        float distanceChange;
        float newScale;
        float scaleTester1;
        float scaleTester2;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press is checked first against the scale icon, then the delete icon, then the
                // label body. Where the icons overlap the body, the icon wins.
                if (isOnScaleIcon(x, y)) {
                    rotating = true;
                    lastY = y;
                    lastX = x;
                    // Grabbing the scale icon turns autoCenter back on, so the next setWaterMark
                    // centres the label again.
                    autoCenter = true;
                } else if (isOnDeleteIcon(x, y)) {
                    tapping = true;
                } else if (touchRect.contains(x, y)) {
                    lastY = y;
                    lastX = x;
                    dragging = true;

                    touchDownX = x;
                    touchDownY = y;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (rotating) {

                    // The rotation is the change in the finger's angle about the label centre
                    // since the last move. For example, moving from 30° to 40° rotates by 10°, and
                    // crossing the ±180° line (179° to -179°) gives -358°, which looks the same as
                    // 2°.
                    float delta = getRotationDelta(event);
                    markMatrix.postRotate(delta, mappedPoints[8],
                            mappedPoints[9]);
                    // The scale factor is the finger's distance from the centre divided by the
                    // centre-to-corner distance. A corner 100 px out and a finger at 120 px give
                    // 1.2, but at scale 1.8 that would make 2.16, so the step is skipped.
                    scaleTester1 = distanceToCenter(
                            mappedPoints[0], mappedPoints[1]);
                    scaleTester2 = distanceToCenter(event.getX(), event.getY());

                    offX = scaleTester1 - scaleTester2;
                    distanceChange = (float) Math.sqrt(offX * offX);
                    if (distanceChange > 0) {
                        scaleTester1 = scaleTester2 / scaleTester1;
                        newScale = scale * scaleTester1;
                        if (newScale >= 0.5f && newScale <= 2f) {
                            markMatrix.postScale(scaleTester1, scaleTester1,
                                    mappedPoints[8], mappedPoints[9]);
                            scale = newScale;
                        }
                    }

                    invalidate();
                    lastX = x;
                    lastY = y;
                } else if (dragging) {
                    // lastX and lastY only advance when a move is applied, so moves of 2 px or
                    // less add up until they pass the threshold.
                    offX = x - lastX;
                    offY = y - lastY;
                    rotating = false;

                    // 移动距离超过2且中心点仍在视图内才平移
                    if (Math.sqrt(offX * offX + offY * offY) > 2d && isInsideView(offX, offY)) {
                        markMatrix.postTranslate(offX, offY);

                        postInvalidate();
                        lastX = x;
                        lastY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                // Text editing starts only if both the press and the release are on the delete
                // icon.
                if (isOnDeleteIcon(x, y) && tapping) {
                    startTextEdit();
                }

                // A release within 4 px of the press point on each axis, with the press inside the
                // label, counts as a tap and asks for new text.
                float xDiff = x - touchDownX;
                float yDiff = y - touchDownY;
                if (touchRect.contains(touchDownX, touchDownY) &&
                        xDiff > -4 && xDiff < 4 &&
                        yDiff > -4 && yDiff < 4) {
                    textImageListener.onRequestText();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                lastX = 0;
                lastY = 0;
                rotating = false;
                dragging = false;
                tapping = false;
                break;
        }

        return true;
    }

    /**
     * Draws the view with the border and icons hidden onto a #515151 canvas, then crops it by the
     * background offsets. For example, a 1080×1800 view with offsets 0 and 100 gives a 1080×1700
     * canvas, cropped from y 100 with height 1600.
     */
    public Bitmap getBitmap() {
        Bitmap bmp = Bitmap.createBitmap(getWidth() - (int) offsetX, getHeight() - (int) offsetY,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(0xff515151);
        showDrawController = false;
        this.draw(canvas);
        showDrawController = true;
        canvas.save();
        return Bitmap.createBitmap(bmp, Math.abs((int) offsetX), Math.abs((int) offsetY), bmp.getWidth() - (int) offsetX, bmp.getHeight() - (int) offsetY);
    }

    /**
     * Gets the text image listener.
     *
     * @return The GetTextImageListener instance
     */
    public GetTextImageListener getGetTextImageListener() {
        return textImageListener;
    }

    /**
     * Gets the text inputted by the user.
     *
     * @return The user input.
     */
    public String getInputText() {
        return inputText;
    }

    /**
     * Returns the live matrix itself, so changes made by the caller move the drawn label.
     */
    public Matrix getMarkMatrix() {
        return markMatrix;
    }

    /**
     * Gets a touch listener instance.
     *
     * @return The TouchListener
     */
    public TouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a background, a label bitmap and a matrix all exist.
        if (watermark == null || backgroundBitmap == null) {
            return;
        }

        if (markMatrix == null) {
            return;
        }


        if (textDirty) {
            if (textBitmap != null)
                textBitmap = null;

            String text = inputText;
            // String.split drops trailing empty parts, so "a\n" gives one line, while "" gives one
            // empty line.
            String[] parts = text.split("\n");
            float maxWidth = 0;
            int count = 0;
            for (String s : parts) {
                float w = textPaint.measureText(s);
                if (w > maxWidth) {
                    maxWidth = w;
                }
                count++;
            }

            // The width is the widest line plus textSize, which leaves half of textSize as padding
            // on each side. The height is the line count times 4/3 of textSize; for example, 80 px
            // text with two lines, the widest 300 px, gives 380×212.
            textBitmap = Bitmap.createBitmap((int) (maxWidth + textSize), (int) (textSize + textSize / 3) * count, Bitmap.Config.ARGB_8888);
            textCanvas.setBitmap(textBitmap);

            float currentY = textSize;
            float x = textSize / 2;
            for (String s : parts) {
                textCanvas.drawText(s, x, currentY,
                        textPaint);
                currentY += textSize + textSize / 3;
            }

            // setWaterMark resets scale to 1 and makes the view focusable. It re-centres the label
            // only when autoCenter is set, and otherwise keeps the current rotation and position.
            setWaterMark(textBitmap);

            // This must come after setWaterMark, which has just turned focus on.
            if (resetFocusOnDraw) {
                setFocusable(false);
                resetFocusOnDraw = false;
            }
            textDirty = false;
        }

        Paint paint = new Paint();
        Matrix backgroundMatrix = new Matrix();
        backgroundMatrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(backgroundBitmap, backgroundMatrix, paint);

        // These mapped values are what the hit tests and drag checks read on the next touch.
        markMatrix.mapPoints(mappedPoints, cornerPoints);
        markMatrix.mapRect(touchRect, imageRect);

        canvas.drawBitmap(watermark, markMatrix, bitmapPaint);

        // The border joins the four mapped corners in order; the scale icon sits on the
        // bottom-right corner and the delete icon on the top-left.
        if (showDrawController && isFocusable()) {

            canvas.drawLine(mappedPoints[0], mappedPoints[1], mappedPoints[2],
                    mappedPoints[3], borderPaint);

            canvas.drawLine(mappedPoints[2], mappedPoints[3], mappedPoints[4],
                    mappedPoints[5], borderPaint);

            canvas.drawLine(mappedPoints[4], mappedPoints[5], mappedPoints[6],
                    mappedPoints[7], borderPaint);

            canvas.drawLine(mappedPoints[6], mappedPoints[7], mappedPoints[0],
                    mappedPoints[1], borderPaint);

            canvas.drawBitmap(scaleIcon, mappedPoints[4] - scaleIconWidth / 2, mappedPoints[5] - scaleIconHeight / 2, borderPaint);
            canvas.drawBitmap(deleteIcon, mappedPoints[0] - deleteIconWidth / 2, mappedPoints[1] - deleteIconHeight / 2, borderPaint);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // The redraw makes the border and icons appear or disappear as soon as focus changes.
        postInvalidate();
    }

    /**
     * Sets the input text.
     *
     * @param text The string to set.
     */

    public String setInputText(String text) {
        // This does not mark the text dirty, so the label bitmap keeps the old text until
        // setTextDirty(true) is called and the view redraws.
        inputText = text;
        return inputText;
    }

    public void setGetTextImageListener(GetTextImageListener listener) {
        this.textImageListener = listener;
    }


    public void setOnStickerDeleteListener(StickerDeleteListener listener) {
        deleteListener = listener;
    }

    public void setShowDrawController(boolean showDrawController) {
        this.showDrawController = showDrawController;
    }

    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public Bitmap setBackgroundBitmap(Bitmap backgroundBitmap) {
        // For example, a 1080×1500 area and a 720×1280 picture scale by height (1500/1280), giving
        // about 844×1500, so offsetX is about 118 and offsetY is 0.
        this.backgroundBitmap = scaleBitmapToFit(backgroundBitmap, (int) viewWidth, (int) viewHeight);
        offsetX = (viewWidth - this.backgroundBitmap.getWidth()) / 2;
        offsetY = (viewHeight - this.backgroundBitmap.getHeight()) / 2;
        return this.backgroundBitmap;
    }

    public void setWaterMark(@NonNull Bitmap watermark) {
        this.watermark = watermark;
        // Resetting scale makes the 0.5–2 limit relative to each newly built label bitmap.
        scale = 1f;
        setFocusable(true);
        try {
            float minX, minY, maxX, maxY;

            minX = minY = 0;
            maxX = this.watermark.getWidth();
            maxY = this.watermark.getHeight();

            cornerPoints = new float[]{minX, minY, maxX, minY, maxX, maxY,
                    minX, maxY, (minX + maxX) / 2, (minY + maxY) / 2};
            imageRect = new RectF(minX, minY, maxX, maxY);
            mappedPoints = new float[cornerPoints.length];

            touchRect = new RectF();
            if (autoCenter) {
                markMatrix = new Matrix();
                // This centres the label in the usable area; for example, a 380 px wide label in
                // 1080 px starts at x 350.
                float xPadd = (viewWidth - this.watermark.getWidth()) / 2f;
                float yPadd = (viewHeight - this.watermark.getHeight()) / 2f;
                markMatrix.postTranslate(xPadd, yPadd);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        postInvalidate();
    }

    public boolean setAutoCenter(boolean autoCenter) {
        // Takes effect at the next setWaterMark.
        this.autoCenter = autoCenter;
        return autoCenter;
    }

    /**
     * Sets whether the the view should be put into non-focusable mode on it's
     * next invalidate.
     *
     * @param resetFocusOnDraw True to reset focus state, false to not.
     */
    public boolean setResetFocusOnDraw(boolean resetFocusOnDraw) {
        this.resetFocusOnDraw = resetFocusOnDraw;
        return resetFocusOnDraw;
    }

    public void setTextAlpha(int alpha) {
        // The input is a percentage: 50 gives 127 (127.5 truncated) and 100 gives 255. The text
        // paint's alpha reaches the label only when the bitmap is next rebuilt.
        textAlpha = (int) (alpha * 2.55);
        textPaint.setAlpha(textAlpha);
        borderPaint.setAlpha(textAlpha);
    }

    public boolean setTextDirty(boolean textDirty) {
        // This takes effect on the next onDraw, which needs a label, a background and a matrix to
        // be set.
        this.textDirty = textDirty;
        return textDirty;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        textPaint.setColor(textColor);
        // The border lines and icons use the same colour as the text.
        borderPaint.setColor(textColor);
        // setColor also sets the alpha, so the chosen transparency is put back.
        textPaint.setAlpha(textAlpha);
        borderPaint.setAlpha(textAlpha);
    }

    private float getRotationDelta(MotionEvent event) {
        float angle1 = getAngleFromCenter(lastX, lastY);
        float angle2 = getAngleFromCenter(event.getX(), event.getY());

        return (angle2 - angle1);
    }

    /**
     * Returns the point's angle around the label centre in degrees, in the range -180 to 180.
     */
    private float getAngleFromCenter(float centerX, float centerY) {
        double delta_x = (centerX - mappedPoints[8]);
        double delta_y = (centerY - mappedPoints[9]);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public boolean isEditing() {
        return editing;
    }

    public interface TouchListener {
    }

    /**
     * Scales uniformly so the whole source fits: by height when the target is relatively wider
     * than the source, otherwise by width. Smaller sources are scaled up too.
     */
    private Bitmap scaleBitmapToFit(Bitmap source, int width, int height) {
        float dw = width;
        float dh = height;
        float src_aspect = (float) source.getWidth() /
                (float) source.getHeight();
        float scaleX = dw / source.getWidth();
        float scaleY = dh / source.getHeight();
        Matrix m = new Matrix();
        if (dw / dh >= src_aspect) {
            m.postScale(scaleY, scaleY);
        } else {
            m.postScale(scaleX, scaleX);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), m, true);
    }

    public interface StickerDeleteListener {
        void onDelete();
    }

    public static int dpToPx(Context context,float dpValue) {
        if(context == null) return 0;
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; for example, 2 dp at density 2.75 is 5.5, which
        // becomes 6.
        return (int) (dpValue * density + 0.5f);
    }

    private boolean isInsideView(float offX, float offY) {
        // Tests where the label centre would land after applying the offset, so the centre can
        // never be dragged out of the view.
        float px = offX + mappedPoints[8];
        float py = offY + mappedPoints[9];
        if (viewRect.contains(px, py)) {
            return true;
        }
        return false;
    }
}
