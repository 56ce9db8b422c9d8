/*
 * Item that takes touch events and draws onto a main canvas and an overlay canvas.
 */
package app.editor.api;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface TouchItem
{
    public void setHost(ItemHost host);

    public boolean onTouch(MotionEvent event);

    public void draw(Canvas canvas, Canvas overlayCanvas, int canvasWidth, int canvasHeight);
}
