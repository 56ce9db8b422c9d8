/*
 * An image view that tints its drawable with a color filter chosen from the current drawable
 * state, and can draw a centered text label below the image. Colors come from ClickImageAttrs XML
 * attributes or from setters. Each color setter refreshes the drawable state, and every drawable
 * state change runs updateTextColor and then applyStateColors. onDraw shifts the image up with
 * negative top padding when both a drawable and text exist, then draws the text in currentColor.
 * setState stores a state that replaces a neutral computed state on the next applyStateColors.
 */
package com.melsabex.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.bitmap.effect.Logger;
import z0.ClickImageAttrs;

public class ClickImageView extends AppCompatImageView {
    public static int stateSelected = android.R.attr.state_selected;
    public static int statePressed = android.R.attr.state_pressed;
    public static int stateFocused = android.R.attr.state_focused;
    public static int stateEnabled = android.R.attr.state_enabled;
    public static int stateActivated = android.R.attr.state_activated;
    public static int stateWindowFocused = android.R.attr.state_window_focused;
    public static int stateAccelerated = android.R.attr.state_accelerated;

    /**
     * Sentinel meaning no override state is set; applyStateColors compares overrideState against
     * -1.
     */
    public static int noState = -1;
    /**
     * Any color equal to transparent counts as unset, so a fully transparent tint cannot be
     * configured through these fields.
     */
    public static int unsetColor = Color.TRANSPARENT;

    private Paint textPaint;
    private CharSequence text;
    private Rect textBounds;
    private ColorStateList textColorList;

    private int textSize;
    /**
     * Last text color resolved from textColorList; it starts at 0 and is copied into the paint on
     * each draw.
     */
    private int currentColor;
    private int drawablePadding;

    private int normalColor = unsetColor;
    private int disabledColor = unsetColor;
    private int clickedColor;
    private int selectedColor;
    private int overrideState = noState;

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * With null attrs, only the paint and bounds are created: textSize stays 0 and no color list
     * is set, so currentColor stays 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    ClickImageAttrs.ClickImageView);

            clickedColor = typedArray
                    .getColor(ClickImageAttrs.ClickImageView_clickedColor, unsetColor);
            selectedColor = typedArray.getColor(
                    ClickImageAttrs.ClickImageView_selectedColor, unsetColor);
            disabledColor = typedArray.getColor(
                    ClickImageAttrs.ClickImageView_disabledColor, unsetColor);
            normalColor = typedArray.getColor(ClickImageAttrs.ClickImageView_normalColor,
                    unsetColor);

            ColorStateList textColorList = typedArray
                    .getColorStateList(ClickImageAttrs.ClickImageView_textColor);

            // Falls back to 50 pixels when the attribute is absent.
            textSize = typedArray.getDimensionPixelSize(
                    ClickImageAttrs.ClickImageView_textSize, 50);
            text = typedArray.getText(ClickImageAttrs.ClickImageView_text);
            drawablePadding = typedArray.getDimensionPixelSize(ClickImageAttrs.ClickImageView_drawablePadding,0);

            typedArray.recycle();

            // Missing text color defaults to red; setTextColor also resolves currentColor
            // immediately.
            setTextColor(textColorList == null ? ColorStateList.valueOf(Color.RED) : textColorList);
        }

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // This black is overwritten by currentColor at the start of every text draw.
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);

        textBounds = new Rect();
    }

    /**
     * disabledColor is not counted, so a view with only a disabled color never gets any filter
     * from applyStateColors.
     */
    private boolean hasCustomColors() {
        return unsetColor != selectedColor
                || unsetColor != clickedColor || unsetColor != normalColor;
    }

    private void updateTextColor() {
        if (textColorList == null) {
            return;
        }

        // Resolves against the current drawable state with 0 as fallback, and invalidates only on
        // a real change to avoid needless redraws.
        int color = textColorList.getColorForState(getDrawableState(), 0);
        if (color != currentColor) {
            currentColor = color;
            invalidate();
        }
    }

    public void clearDrawableFilter(){
        Drawable drawable = getDrawable();
        if (null != drawable) {
            drawable.clearColorFilter();
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTextColor();
        applyStateColors();
    }

    public void applyStateColors() {
        int[] states = getDrawableState();
        StringBuilder sb = new StringBuilder();
        // The loop keeps the last entry that is not state_accelerated; state stays -1 for an empty
        // array or one holding only that flag.
        int state = -1;
        for (int i = 0; i < states.length; i++) {
            sb.append("["+i+"]="+states[i]);
            if (stateAccelerated != states[i]) {
                state = states[i];
            }
        }
        Logger.logLine( ">>states=" + sb.toString());
        // The state log is built on every call, even when no custom colors exist.
        if (!hasCustomColors()) {
            return;
        }

        // Example: overrideState is state_selected and the last entry is state_enabled, so state
        // becomes state_selected and the selected tint applies even though the view is not
        // selected.
        if (-1 != overrideState && (stateEnabled == state || stateWindowFocused == state || -1 == state)) {
            state = overrideState;
        }

        // This branch does not clear the filter, so a previous tint stays if disabledColor is
        // unset.
        if (!isEnabled()) {
            if (unsetColor != disabledColor) {
                setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
            }
        } else if (unsetColor != selectedColor
                && (stateSelected == state || stateActivated == state)) {
            clearDrawableFilter();
            Logger.logError("isSelected");
            setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        } else if (stateFocused == state) {
            Logger.logError("isFocused");
        } else if (unsetColor != clickedColor && statePressed == state) {
            Logger.logError("pressed");
            clearDrawableFilter();
            setColorFilter(clickedColor, PorterDuff.Mode.SRC_ATOP);
        }else{
            Logger.logError("other");
            clearDrawableFilter();
            if(unsetColor!=normalColor){
                setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public String getText() {
        return text == null ? "" : text.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Whitespace-only text counts as no text.
        boolean hasText = (text != null && text.toString().trim().length() > 0);

        Drawable drawable = getDrawable();
        Logger.logLine("++++"+getScrollY());
        int drawableHeight = 0;
        if (null != drawable && hasText) {
            drawableHeight = drawable.getBounds().height();
            // Example: drawablePadding 20 and drawable height 60 give top padding -70, lifting the
            // image to leave room for text below.
            setPadding(0, -(drawablePadding/2+drawableHeight), 0, 0);
        }

        super.onDraw(canvas);

        if ( hasText) {
            canvas.save();
            textPaint.setColor(currentColor);
            textPaint.getTextBounds(text.toString(), 0, text.length(), textBounds);

            // Example: height 200, text bounds height 30, padding 20 give baseline 100+30+10=140
            // with a drawable. Without one the text uses half height, giving 100+15+10=125.
            int textHeight = drawableHeight!=0?textBounds.height():textBounds.height() / 2;
            canvas.drawText(
                    text.toString(),
                    getWidth() / 2 - textBounds.width() / 2,
                    getHeight() / 2 + textHeight+drawablePadding/2, textPaint);
            canvas.restore();
        }
    }


    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
    }

    /**
     * Each color setter calls refreshDrawableState, which runs drawableStateChanged, so the new
     * color is applied at once.
     */
    public void setClickedColor(int clickedColor) {
        this.clickedColor = clickedColor;
        refreshDrawableState();
    }

    public void setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
        refreshDrawableState();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        refreshDrawableState();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        refreshDrawableState();
    }

    /**
     * Passing false leaves any current filter in place.
     */
    public void setSelectedState(boolean isSelected) {
        if (isSelected) {
            setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(ColorStateList colors) {
        textColorList = colors;
        updateTextColor();
    }

    /**
     * The size is always stored, but the paint is updated only once readAttributes has created it.
     * There is no invalidate, so the change shows on the next draw.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        if (null != textPaint) {
            textPaint.setTextSize(textSize);
        }
    }

    public void setText(int id){
        this.text = getResources().getString(id);
        invalidate();
    }

    /**
     * Takes effect on the next onDraw; nothing here triggers a redraw.
     */
    public void setDrawablePadding(int drawablePadding){
        this.drawablePadding = drawablePadding;
    }

    /**
     * Only stored; it is used the next time applyStateColors runs.
     */
    public void setState(int state){
        this.overrideState = state;
    }

}
