/*
 * Shows a source bitmap with attached touch items drawn over it, scaled to fit the view and
 * centred. setSourceBitmap allocates two blank bitmaps of the source's size and binds one canvas
 * to each. Each onDraw copies the source into processedBitmap, clears overlayBitmap, lets every
 * item draw into both, then paints the two bitmaps through one fit-centre matrix. onTouchEvent
 * sends touches through the inverse of that matrix, so items receive bitmap pixel coordinates.
 * Nothing is drawn until setSourceBitmap has received a non-null bitmap.
 */
package com.zalnolia.screenshot.view.bitmapeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import app.editor.api.ItemHost;
import app.editor.api.TouchItem;

public class BitmapRenderImplDefault extends View implements ItemHost {

    /**
     * Holds TouchItem objects in attach order; onDraw walks it from the end, so the item at index
     * 0 is painted last.
     */
    private List items;
    /**
     * Fit-centre transform built by the last onDraw; before the first draw it is the identity, so
     * touches pass through unchanged.
     */
    private Matrix matrix;
    private Bitmap sourceBitmap;
    private Bitmap overlayBitmap;
    private Bitmap processedBitmap;
    /**
     * Writes into processedBitmap, and overlayCanvas into overlayBitmap, once setSourceBitmap has
     * bound them; until then they have no target.
     */
    private Canvas sourceCanvas;
    private Canvas overlayCanvas;

    public BitmapRenderImplDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFields();
    }

    private void initFields() {
        this.items = new LinkedList();
        this.matrix = new Matrix();

        this.sourceCanvas = new Canvas();
        this.overlayCanvas = new Canvas();
    }

    @Override
    public void attachItem(TouchItem item) {
        item.setHost(this);
        this.items.add(item);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((this.sourceBitmap != null) && (this.processedBitmap != null)) {
            // The source is copied in again every frame, so item drawing does not pile up across
            // frames.
            this.sourceCanvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
            // Colour 0 with CLEAR wipes the overlay to fully transparent before items draw on it.
            this.overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            int width = this.processedBitmap.getWidth();
            int height = this.processedBitmap.getHeight();
            for (int i = this.items.size() - 1; i >= 0; i--) {
                ((TouchItem) this.items.get(i)).draw(this.sourceCanvas, this.overlayCanvas, width, height);
            }
            int canvasWidth = getWidth();
            int canvasHeight = getHeight();
            int bitmapWidth = this.sourceBitmap.getWidth();
            int bitmapHeight = this.sourceBitmap.getHeight();

            float vw = 1.0F * canvasWidth;
            float vh = 1.0F * canvasHeight;
            float scale;
            // The side that fills the view decides the scale: a 1080x1920 view (0.5625) and a
            // 1080x2400 bitmap (0.45) take the height branch, scale = 1920/2400 = 0.8, giving
            // 864x1920.
            if (vw / vh > 1.0F * bitmapWidth / bitmapHeight) {
                scale = 1.0F * vh / bitmapHeight;
            } else {
                scale = vw / bitmapWidth;
            }

            // Centres the scaled bitmap; in the example above xoff = round((1080 - 864) / 2) = 108
            // and yoff = 0.
            float xoff = Math.round((vw - scale * bitmapWidth) * 0.5F);
            float yoff = Math.round((vh - scale * bitmapHeight) * 0.5F);
            this.matrix.reset();
            this.matrix.setScale(scale, scale);
            this.matrix.postTranslate(xoff, yoff);
            canvas.drawBitmap(this.processedBitmap, this.matrix, null);
            canvas.drawBitmap(this.overlayBitmap, this.matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        // Works on a copy, so the untouched event can still go to super.onTouchEvent.
        MotionEvent inverseEvent = MotionEvent.obtain(event);
        // invert fails for a singular matrix, such as a zero scale; the copy then keeps view
        // coordinates.
        if (this.matrix.invert(inverse)) {
            inverseEvent.transform(inverse);
        }

        boolean handled = false;
        // The item drawn on top (index 0) is asked first.
        for (int i = 0; i < this.items.size(); i++) {
            TouchItem item = (TouchItem) this.items.get(i);
            if (item.onTouch(inverseEvent)) {
                handled = true;
                break;
            }
        }

        // The copy came from obtain, so it is returned to the pool once no item needs it.
        inverseEvent.recycle();
        // When no item takes the event, normal View handling decides the result.
        return handled || super.onTouchEvent(event);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // A null bitmap leaves the old processed and overlay bitmaps in place, but onDraw then
        // draws nothing because sourceBitmap is null.
        if (bitmap != null) {
            int width = this.sourceBitmap.getWidth();
            int height = this.sourceBitmap.getHeight();
            // Both targets match the source size, so items draw in source pixel coordinates; the
            // overlay is a mutable copy of the blank processed bitmap.
            this.processedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.overlayBitmap = this.processedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.sourceCanvas.setBitmap(this.processedBitmap);
            this.overlayCanvas.setBitmap(this.overlayBitmap);
        }
    }

    /**
     * Holds the source plus item drawing as of the last onDraw; overlay content is kept separate
     * and not included.
     */
    public Bitmap getProcessedBitmap() {
        return this.processedBitmap;
    }

    public View getView() {
        return this;
    }
}
