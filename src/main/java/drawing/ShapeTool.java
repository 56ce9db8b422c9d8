package drawing;

import android.graphics.Canvas;

/**
 * Base of the shapes CustomPaint draws. A touch moves the shape through touchMove (preview state,
 * in view coordinates with the image offset) and ends it with touchUp (the shape is committed onto
 * the layer canvas, without the offset).
 */
public abstract class ShapeTool {

    /**
     * Draws the live preview onto the view canvas. Shapes that paint straight onto the layer while
     * moving (the eraser) keep this empty.
     */
    public void draw(Canvas c) {
    }

    /**
     * Updates the shape for a move to x, y. The canvas is the drawing layer.
     */
    public abstract void onMove(float x, float y, Canvas c);

    /**
     * Commits the finished shape onto the layer canvas. Empty for shapes already drawn in onMove.
     */
    public void drawFinal(float x, float y, Canvas c) {
    }

    public void touchMove(float x, float y, Canvas c) {
        onMove(x, y, c);
    }

    public void touchUp(float x, float y, Canvas c) {
        drawFinal(x, y, c);
    }
}
