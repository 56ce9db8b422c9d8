/*
 * Shows a picture scaled to fit the screen area and lets the user draw shapes over it on a
 * separate transparent layer bitmap of the same size. A touch down builds a shape for the selected
 * tool code, move and up events draw it onto the layer canvas, and the finished shape is appended
 * to the drawn list. Undo and redo move the newest shape between the drawn and undone lists, then
 * throw the layer away and replay every remaining drawn shape in order. setSourceBitmap must run
 * before touches, undo, redo, clear or setSmallBitmap. A CallBackListener must be set before undo,
 * redo, clear or a finished stroke, and a TouchListener before the first touch.
 */
package com.zalnolia.screenshot.view.picturecustomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalnolia.screenshot.activity.main.PictureProcessingActivity;

import drawing.ShapeTool;
import app.display.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义图片绘制View，继承自View
 * 提供绘图、涂鸦、橡皮擦、马赛克、箭头等多种功能
 */
public class CustomPaint extends View {
    // 当前的绘制的图形
    private ShapeTool currentShape = null;
    // 画布
    private Canvas shapeCanvas;
    // 画布图片
    private Bitmap shapeBitmap;
    // 小图图片
    private Bitmap smallBitmap;
    // 小图画布
    private Canvas smallCanvas;
    // 画笔对象
    private Paint paint;

    // 已绘制的形状集合
    private List drawnShapes;
    // 撤销后的形状集合
    private List undoneShapes;

    // 当前形状计数
    private int shapeCount = -1;
    // 当前使用的画笔颜色
    private int color = Color.BLACK;
    // 画笔宽度
    private int strokeSize = 10;
    // 橡皮擦宽度
    private int eraserSize = 10;

    // 透明度
    private int alpha = 100;
    private Bitmap previewBitmap = null;
    // 源图片位图
    private Bitmap sourceBitmap = null;

    // 当前使用的工具
    private int paintTool;
    // 是否正在绘制
    private boolean isDrawing = false;
    // 是否允许绘制
    private boolean drawEnabled = false;
    // 几何图形是否填充
    private boolean geometryFilled = false;
    // 几何图形类型：0 矩形，1 圆角矩形，2 椭圆
    private int geometryType = 0;
    // 线样式：0 直线，1 单箭头，2 双箭头
    private int lineStyle = 0;

    // X轴偏移量
    private int offsetX;
    // Y轴偏移量
    private int offsetY;

    private boolean isBusy = false;
    // 是否显示小图
    private boolean showSmallBitmap = false;
    // 是否可撤销
    private boolean isRevocation = false;
    // 是否可前进（重做）
    private boolean isAdvance = false;
    // 撤销时是否已无可撤销的形状
    private boolean isUndoEmpty;
    // 屏幕宽度
    private int screenWidth = AppPrefs.getScreenWidth();
    // 屏幕高度
    private int screenHeight = PictureProcessingActivity.viewScreenTop;

    /**
     * 回调接口
     * 状态变化监听
     */
    public interface CallBackListener {
        /**
         * 状态发生变化的回调
         */
        void onStateChanged();
    }

    // 回调监听器
    private CallBackListener callBackListener;
    // 触摸监听器
    private TouchListener touchListener;

    /**
     * Both history lists are raw lists that only ever receive ShapeTool objects, so undo and redo
     * cast their elements back to ShapeTool.
     */
    public CustomPaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        drawnShapes = new ArrayList();
        undoneShapes = new ArrayList();
    }

    /**
     * 缩放位图（保持宽高比）
     *
     * @param bitmap 原始位图
     * @param newWidth 目标宽度
     * @param newHeight 目标高度
     * @return 缩放后的位图
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // Fits the bitmap inside the box without distortion and scales up as well as down.
        // Example: a 1000x2000 picture (ratio 0.5) in a 1080x1920 box (ratio 0.5625) is
        // height-limited, so both axes use 1920/2000 = 0.96, giving 960x1920. A 2000x1000 picture
        // (ratio 2) is width-limited, so both axes use 1080/2000 = 0.54, giving 1080x540.
        float w = newWidth;
        float h = newHeight;
        float picRatio = bitmap.getWidth() / (float) bitmap.getHeight();
        float sw = w / bitmap.getWidth();
        float sh = h / bitmap.getHeight();
        Matrix matrix = new Matrix();

        if (w / h >= picRatio) {
            matrix.postScale(sh, sh);
        } else {
            matrix.postScale(sw, sw);
        }

        // The final true turns on bilinear filtering, which smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 根据当前工具创建对应的形状对象
     *
     * @param x X坐标
     * @param y Y坐标
     */
    private void createShape(float x, float y) {
        // Builds a fresh Paint for each shape, so a stored shape keeps the color, alpha and width
        // it started with, and later setter calls never alter shapes already drawn. Alpha is a
        // percentage scaled to 0–255: 100 gives 255, and 50 gives 127 because 127.5 is truncated.
        // An unmatched tool code leaves currentShape null, and the move and up handlers then
        // ignore the gesture. The x and y given here are already in layer coordinates.
        switch (paintTool) {
            case 0: // 涂鸦工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new PenShape(x, y, paint, offsetX, offsetY);

                break;
            // The eraser gets only a width, from eraserSize rather than strokeSize.
            case 1: // 橡皮擦工具
                paint = new Paint();
                paint.setStrokeWidth(eraserSize);
                currentShape = new EraserShape(x, y, paint);

                break;
            case 2: // 矩形工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new RectShape(x, y, paint, offsetX, offsetY);

                break;
            case 3: // 圆角矩形工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new RoundRectShape(x, y, paint, offsetX, offsetY);

                break;
            // The line style is fixed when the shape is created, and replayLineOrGeometry later
            // reads it back from the shape.
            case 30: // 直线工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new LineShape(x, y, paint, offsetX, lineStyle);

                break;
            case 4: // 椭圆工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new OvalShape(x, y, paint, offsetX, offsetY);

                break;
            case 5: // 方框工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new BoxShape(x, y, paint, offsetX, offsetY);

                break;
            case 10: // 箭头工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new ArrowShape(x, y, paint, offsetX, offsetY);

                break;
            case 6: // 圆角方框工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new RoundBoxShape(x, y, paint, offsetX, offsetY);

                break;
            case 7: // 椭圆形2工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new FilledOvalShape(x, y, paint, offsetX, offsetY);

                break;
            case 8: // 直线2工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new StraightLineShape(x, y, paint, offsetX, offsetY);

                break;
            case 9: // 马赛克工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new MosaicShape(x, y, paint, offsetX, offsetY);

                break;
            // The fill flag and geometry type are copied into the shape at touch down, so the
            // replay uses the type the shape was created with.
            case 20: // 几何图形工具
                paint = new Paint();
                paint.setColor(color);
                paint.setAlpha((int) (alpha * 2.55));
                paint.setStrokeWidth(strokeSize);
                currentShape = new GeometryShape(x, y, paint, offsetX, geometryFilled, geometryType);

                break;
        }
    }

    /**
     * 重做操作
     * 从撤销集合中恢复最后一个形状
     */
    public void redo() {
        // With nothing to redo, the method clears the redo flag, notifies the listener and leaves
        // the layer untouched.
        if (undoneShapes.size() < 1) {
            isAdvance = false;
            callBackListener.onStateChanged();
            return;
        }

        // Redraws from scratch: the old layer is recycled and replaced by a blank one at the
        // source size.
        if (shapeBitmap != null) {
            shapeBitmap.recycle();
            shapeBitmap = null;
        }
        shapeBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Retargeting the shared canvas means later touch drawing also goes onto the new layer.
        shapeCanvas.setBitmap(shapeBitmap);

        if (undoneShapes != null && undoneShapes.size() > 0) {
            // Takes the most recently undone shape, so undo and redo behave as a stack.
            ShapeTool shape = (ShapeTool) undoneShapes.get(undoneShapes.size() - 1);
            drawnShapes.add(shape);
            undoneShapes.remove(shape);

            // Replays every drawn shape in list order, so later shapes and eraser strokes land on
            // top of earlier ones, as they did when first drawn.
            for (ShapeTool tool : (List<ShapeTool>) drawnShapes) {
                if (tool instanceof PenShape) {
                    PenShape penShape = (PenShape) tool;
                    shapeCanvas.drawPath(penShape.curvePath, penShape.paint);
                }

                if (tool instanceof EraserShape) {
                    EraserShape eraserShape = (EraserShape) tool;
                    shapeCanvas.drawPath(eraserShape.path, eraserShape.paint);
                }

                if (tool instanceof RectShape) {
                    RectShape rectShape = (RectShape) tool;
                    if (rectShape.bounds != null)
                        shapeCanvas.drawRect(rectShape.bounds, rectShape.paint);
                }

                if (tool instanceof RoundRectShape) {
                    RoundRectShape roundRectShape = (RoundRectShape) tool;
                    if (roundRectShape.bounds != null)
                        shapeCanvas.drawRoundRect(roundRectShape.bounds, 20.0f, 20.0f, roundRectShape.paint);
                }

                if (tool instanceof OvalShape) {
                    OvalShape ovalShape = (OvalShape) tool;
                    if (ovalShape.bounds != null)
                        shapeCanvas.drawOval(ovalShape.bounds, ovalShape.paint);
                }

                if (tool instanceof BoxShape) {
                    BoxShape boxShape = (BoxShape) tool;
                    if (boxShape.bounds != null)
                        shapeCanvas.drawRect(boxShape.bounds, boxShape.paint);
                }

                if (tool instanceof RoundBoxShape) {
                    RoundBoxShape roundBoxShape = (RoundBoxShape) tool;
                    if (roundBoxShape.bounds != null)
                        shapeCanvas.drawRoundRect(roundBoxShape.bounds, 20.0f, 20.0f, roundBoxShape.paint);
                }

                if (tool instanceof FilledOvalShape) {
                    FilledOvalShape filledOvalShape = (FilledOvalShape) tool;
                    if (filledOvalShape.bounds != null)
                        shapeCanvas.drawOval(filledOvalShape.bounds, filledOvalShape.paint);
                }

                if (tool instanceof StraightLineShape) {
                    StraightLineShape straightLineShape = (StraightLineShape) tool;
                    shapeCanvas.drawLine(straightLineShape.drawStartX, straightLineShape.drawStartY,
                            straightLineShape.drawEndX, straightLineShape.drawEndY, straightLineShape.paint);
                }

                if (tool instanceof MosaicShape) {
                    MosaicShape mosaicShape = (MosaicShape) tool;
                    mosaicShape.drawMosaic(shapeCanvas, mosaicShape.paint, (int) mosaicShape.drawStartX,
                            (int) mosaicShape.drawStartY, (int) mosaicShape.drawEndX,
                            (int) mosaicShape.drawEndY);
                }

                if (tool instanceof ArrowShape) {
                    ArrowShape arrowShape = (ArrowShape) tool;
                    arrowShape.drawArrow(shapeCanvas, arrowShape.paint, (int) arrowShape.drawStartX,
                            (int) arrowShape.drawStartY, (int) arrowShape.drawEndX,
                            (int) arrowShape.drawEndY);
                }

                // Lines and geometry shapes are replayed by the shared helper, so both undo and
                // redo render them the same way.
                replayLineOrGeometry(tool);

                invalidate();
            }
        } else {
            isAdvance = false;
            callBackListener.onStateChanged();
        }
    }

    /**
     * 清空所有绘制内容
     */
    public void clear() {
        // Empties both histories and then calls undo. Undo rebuilds a blank layer, finds nothing
        // to pop, sets isUndoEmpty, clears the undo flag and notifies the listener.
        if (drawnShapes != null) {
            drawnShapes.clear();
        }

        if (undoneShapes != null) {
            undoneShapes.clear();
        }

        undo();
        invalidate();
    }

    /**
     * 合并两个位图
     *
     * @param background 背景位图
     * @param foreground 前景位图
     * @return 合并后的位图
     */
    public Bitmap mergeBitmaps(Bitmap background, Bitmap foreground) {
        // 如果背景位图为空，则不能合并
        if (background == null) {
            // With no background there is nothing to draw onto, so the result is null.
            return null;
        }

        int bgw = background.getWidth();
        int bgh = background.getHeight();
        int fgw = foreground.getWidth();
        int fgh = foreground.getHeight();
        // The result always has the background's size. The foreground is centered on it, so a
        // layer the same size as the background lands at (0,0). A 1000x500 background with an
        // 800x400 foreground puts the foreground at (100,50).
        Bitmap newbmp = Bitmap.createBitmap(bgw, bgh, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        cv.drawBitmap(background, 0, 0, null);
        cv.drawBitmap(foreground, (bgw - fgw) / 2, (bgh - fgh) / 2, null);
        cv.save();
        cv.restore();
        return newbmp;
    }

    /**
     * 判断撤销时是否已无可撤销的形状
     *
     * @return true为空，false不为空
     */
    public boolean isUndoEmpty() {
        // Set to true only when undo or clear finds no drawn shape, and set back to false when an
        // undo pops one. Drawing a new shape does not reset it.
        return isUndoEmpty;
    }

    /**
     * 设置是否允许绘制
     *
     * @param drawEnabled 是否允许绘制
     * @return 是否允许绘制
     */
    public boolean setDrawEnabled(boolean drawEnabled) {
        // When disabled, move and up events draw nothing, but a shape started by a touch down is
        // still appended to the history on touch up.
        this.drawEnabled = drawEnabled;
        return drawEnabled;
    }

    /**
     * Draws a finished line or geometry shape again onto the rebuilt layer, for undo and redo.
     */
    private void replayLineOrGeometry(ShapeTool tool) {
        // Line style 0 draws a plain segment, 1 a single arrow and 2 a double arrow; any other
        // value draws nothing. Endpoints are truncated to int for the arrow helpers.
        if (tool instanceof LineShape) {
            LineShape lineShape = (LineShape) tool;
            if (lineShape.lineStyle == 0) {
                shapeCanvas.drawLine(lineShape.drawStartX, lineShape.drawStartY,
                        lineShape.drawEndX, lineShape.drawEndY, lineShape.paint);
            } else if (lineShape.lineStyle == 1) {
                lineShape.drawArrowHead(shapeCanvas, lineShape.paint, (int) lineShape.drawStartX,
                        (int) lineShape.drawStartY, (int) lineShape.drawEndX, (int) lineShape.drawEndY);
            } else if (lineShape.lineStyle == 2) {
                lineShape.drawDoubleArrow(shapeCanvas, lineShape.paint, (int) lineShape.drawStartX,
                        (int) lineShape.drawStartY, (int) lineShape.drawEndX, (int) lineShape.drawEndY);
            }
        }

        // Geometry type 0 draws a rectangle, 1 a rectangle with 20-pixel corner radii and 2 an
        // oval. A shape with no bounds or another type is skipped.
        if (tool instanceof GeometryShape) {
            GeometryShape geometryShape = (GeometryShape) tool;
            if (geometryShape.bounds != null) {
                if (geometryShape.shapeType == 0) {
                    shapeCanvas.drawRect(geometryShape.bounds, geometryShape.paint);
                } else if (geometryShape.shapeType == 1) {
                    shapeCanvas.drawRoundRect(geometryShape.bounds, 20.0f, 20.0f, geometryShape.paint);
                } else if (geometryShape.shapeType == 2) {
                    shapeCanvas.drawOval(geometryShape.bounds, geometryShape.paint);
                }
            }
        }
    }

    /**
     * 撤销操作
     * 将最后一个绘制的形状从集合中移除
     */
    public void undo() {
        // The layer is rebuilt blank before the emptiness check, so even an undo with nothing to
        // pop leaves an empty layer.
        if (shapeBitmap != null) {
            shapeBitmap.recycle();
            shapeBitmap = null;
        }

        shapeBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        shapeCanvas.setBitmap(shapeBitmap);

        // Moves the newest drawn shape onto the undone list, then replays what is left. Example:
        // after drawing A, B, C, an undo leaves the layer showing A and B, and a redo brings C
        // back.
        if (drawnShapes != null && drawnShapes.size() > 0) {
            isUndoEmpty = false;
            ShapeTool shape = (ShapeTool) drawnShapes.get(drawnShapes.size() - 1);
            undoneShapes.add(shape);  // 将形状从drawnShapes移动到undoneShapes
            drawnShapes.remove(shape);

            for (ShapeTool tool : (List<ShapeTool>) drawnShapes) {
                if (tool instanceof PenShape) {
                    PenShape penShape = (PenShape) tool;
                    shapeCanvas.drawPath(penShape.curvePath, penShape.paint);
                }

                if (tool instanceof EraserShape) {
                    EraserShape eraserShape = (EraserShape) tool;
                    shapeCanvas.drawPath(eraserShape.path, eraserShape.paint);
                }

                if (tool instanceof RectShape) {
                    RectShape rectShape = (RectShape) tool;
                    // Replays check bounds for null because those shapes may have been
                    // recorded without ever moving.
                    if (rectShape.bounds != null) {
                        shapeCanvas.drawRect(rectShape.bounds, rectShape.paint);
                    }
                }

                if (tool instanceof RoundRectShape) {
                    RoundRectShape roundRectShape = (RoundRectShape) tool;
                    if (roundRectShape.bounds != null) {
                        shapeCanvas.drawRoundRect(roundRectShape.bounds, 20.0f, 20.0f, roundRectShape.paint);
                    }
                }

                if (tool instanceof OvalShape) {
                    OvalShape ovalShape = (OvalShape) tool;
                    if (ovalShape.bounds != null)
                        shapeCanvas.drawOval(ovalShape.bounds, ovalShape.paint);
                }

                if (tool instanceof BoxShape) {
                    BoxShape boxShape = (BoxShape) tool;
                    if (boxShape.bounds != null) {
                        shapeCanvas.drawRect(boxShape.bounds, boxShape.paint);
                    }
                }

                if (tool instanceof RoundBoxShape) {
                    RoundBoxShape roundBoxShape = (RoundBoxShape) tool;
                    if (roundBoxShape.bounds != null) {
                        shapeCanvas.drawRoundRect(roundBoxShape.bounds, 20.0f, 20.0f, roundBoxShape.paint);
                    }
                }

                if (tool instanceof FilledOvalShape) {
                    FilledOvalShape filledOvalShape = (FilledOvalShape) tool;
                    if (filledOvalShape.bounds != null)
                        shapeCanvas.drawOval(filledOvalShape.bounds, filledOvalShape.paint);
                }

                if (tool instanceof StraightLineShape) {
                    StraightLineShape straightLineShape = (StraightLineShape) tool;
                    shapeCanvas.drawLine(straightLineShape.drawStartX, straightLineShape.drawStartY,
                            straightLineShape.drawEndX, straightLineShape.drawEndY, straightLineShape.paint);
                }

                if (tool instanceof MosaicShape) {
                    MosaicShape mosaicShape = (MosaicShape) tool;
                    mosaicShape.drawMosaic(shapeCanvas, mosaicShape.paint, (int) mosaicShape.drawStartX,
                            (int) mosaicShape.drawStartY, (int) mosaicShape.drawEndX,
                            (int) mosaicShape.drawEndY);
                }

                if (tool instanceof ArrowShape) {
                    ArrowShape arrowShape = (ArrowShape) tool;
                    arrowShape.drawArrow(shapeCanvas, arrowShape.paint, (int) arrowShape.drawStartX,
                            (int) arrowShape.drawStartY, (int) arrowShape.drawEndX,
                            (int) arrowShape.drawEndY);
                }

                replayLineOrGeometry(tool);
            }
            // A single invalidate after the whole replay is enough to show the rebuilt layer.
            invalidate();
        } else {
            // Nothing left to undo: the state is recorded and the listener is notified so callers
            // can refresh the undo control.
            isUndoEmpty = true;
            isRevocation = false;
            callBackListener.onStateChanged();
        }
    }

    /**
     * 获取合成后的位图
     * 将绘制图层与源位图合并
     *
     * @return 合并后的位图
     */
    public Bitmap getBitmap() {
        // The merged image is at the scaled source's resolution, not the resolution of the bitmap
        // first passed in.
        return mergeBitmaps(sourceBitmap, shapeBitmap);
    }

    /**
     * 设置源图片位图
     * 自动缩放到屏幕大小
     *
     * @param bitmap 源图片位图
     * @return 缩放后的位图
     */
    public Bitmap setSourceBitmap(Bitmap bitmap) {
        // The offsets center the scaled picture in the screen box. Example: a 1080x1920 box
        // holding a 1080x540 picture gives offsetX 0 and offsetY (1920-540)/2 = 690. Touch points
        // are shifted by these offsets into layer coordinates. The layer and its canvas are
        // created here to match the scaled size, and the drawn history is not touched.
        sourceBitmap = scaleBitmap(bitmap, screenWidth, screenHeight);
        offsetX = (screenWidth - sourceBitmap.getWidth()) / 2;
        offsetY = (screenHeight - sourceBitmap.getHeight()) / 2;
        shapeBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        shapeCanvas = new Canvas(shapeBitmap);
        // These flags are added to every draw on this canvas.
        shapeCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return sourceBitmap;
    }

    /**
     * 设置是否显示小图
     *
     * @param showSmallBitmap 是否显示小图
     * @return 是否显示小图
     */
    public boolean setShowSmallBitmap(boolean showSmallBitmap) {
        this.showSmallBitmap = showSmallBitmap;
        return showSmallBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();

        // Limits drawing to the picture's area. A portrait picture is clipped on both axes, from
        // offsetX to screenWidth-offsetX and to the centered rows. Any other picture keeps the
        // full screen width and only the centered rows.
        if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
            canvas.clipRect(new Rect(offsetX, (screenHeight -
                            sourceBitmap.getHeight()) / 2, screenWidth - offsetX,
                    screenHeight - (screenHeight - sourceBitmap.getHeight()) / 2));
        } else {
            canvas.clipRect(new Rect(0, (screenHeight - sourceBitmap.getHeight())
                    / 2, screenWidth, sourceBitmap.getHeight() + (screenHeight
                    - sourceBitmap.getHeight()) / 2));
        }

        int wSize = sourceBitmap.getWidth();
        int hSize = sourceBitmap.getHeight();
        int pWidth = canvas.getWidth();
        int pHeight = canvas.getHeight();
        // Centers by the view canvas size, while touches are shifted by offsets taken from the
        // screen size. The drawn layer lines up with touches only when the view's size matches
        // screenWidth and screenHeight.
        int cWidth = (pWidth - wSize) / 2;
        int cHeight = (pHeight - hSize) / 2;
        // Draw order matters: source first, then the committed layer, then the optional circle
        // overlay, then the shape still being dragged.
        canvas.drawBitmap(sourceBitmap, cWidth, cHeight, paint);
        canvas.drawBitmap(shapeBitmap, cWidth, cHeight, paint);

        // setSmallBitmap must have been called before this is turned on, because the overlay
        // bitmap is created there.
        if (showSmallBitmap) {
            canvas.drawBitmap(smallBitmap, cWidth, cHeight, paint);
        }

        // The shape being dragged is previewed straight onto the view canvas while isDrawing is
        // set, and it is cleared on touch up.
        if (this.isDrawing) {
            currentShape.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction keeps pointer-index bits, so only single-pointer down, move and up events
        // match the cases below; cancel and extra-pointer events are ignored.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchListener.onTouchDown();
                // Converts view coordinates to layer coordinates. With offsetY 690, a touch at
                // y=700 becomes y=10 on the layer.
                createShape(x - offsetX, y - offsetY);
                // Starting a new shape discards the redo history, so redo can only restore shapes
                // undone since the last touch down.
                undoneShapes = new ArrayList();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentShape != null && drawEnabled) {
                    currentShape.touchMove(x - offsetX, y - offsetY, shapeCanvas);
                    // Enables the live preview in onDraw until the gesture ends.
                    isDrawing = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentShape != null) {
                    if (drawEnabled) {
                        currentShape.touchUp(x - offsetX, y - offsetY, shapeCanvas);
                        // A finished stroke makes undo available, and the listener is told so the
                        // controls can update.
                        isRevocation = true;
                        callBackListener.onStateChanged();
                        isDrawing = false;
                    }
                    // The shape is recorded whether or not drawing was enabled, which is why
                    // replays must tolerate shapes with no bounds.
                    drawnShapes.add(currentShape);
                    // The counter starts at -1, so after n finished gestures it holds n-1. Undo,
                    // redo and clear do not change it.
                    shapeCount++;
                    currentShape = null;
                }
                break;
        }

        // Returning true for every event, including the down, makes the view keep receiving the
        // rest of the gesture.
        return true;
    }

    /**
     * 设置是否可前进（重做）
     *
     * @param isAdvance 是否可前进
     */
    public void setIsAdvance(boolean isAdvance) {
        // The listener is notified on every call, even when the value does not change.
        this.isAdvance = isAdvance;
        callBackListener.onStateChanged();
    }

    /**
     * 设置是否可撤销
     *
     * @param isRevocation 是否可撤销
     */
    public void setIsRevocation(boolean isRevocation) {
        // Like setIsAdvance, this always notifies the listener, so the listener must be set first.
        this.isRevocation = isRevocation;
        callBackListener.onStateChanged();
    }

    /**
     * 设置小图位图
     *
     * @param radius 半径
     */
    public void setSmallBitmap(int radius) {
        // Recycles any earlier overlay and builds a transparent bitmap at the scaled source's
        // size, which requires setSourceBitmap first. A filled, partly transparent white circle of
        // the given radius is drawn at its center. The overlay is shown only while showSmallBitmap
        // is true.
        if (smallBitmap != null) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
        smallBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        smallCanvas = new Canvas(smallBitmap);
        smallCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        paint.setColor(0x50FFFFFF);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4.0f);
        smallCanvas.drawCircle(smallBitmap.getWidth() / 2, smallBitmap.getHeight() / 2, radius, paint);
    }

    /**
     * 获取回调监听器
     *
     * @return 回调监听器
     */
    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    /**
     * 获取是否可前进（重做）
     *
     * @return 是否可前进
     */
    public boolean getIsAdvance() {
        // Reports only the stored flag; redo does not set it, so callers keep it current through
        // setIsAdvance.
        return this.isAdvance;
    }

    /**
     * 获取是否可撤销
     *
     * @return 是否可撤销
     */
    public boolean getIsRevocation() {
        // Set to true by each finished stroke and set to false when an undo finds nothing left.
        return this.isRevocation;
    }

    /**
     * 获取触摸监听器
     *
     * @return 触摸监听器
     */
    public TouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * 设置回调监听器
     *
     * @param callBackListener 回调监听器
     */
    public void setCallBackListener(CallBackListener callBackListener) {
        // Needed before undo, redo, clear, the setters for the undo and redo flags, or a finished
        // stroke, since all of them call it.
        this.callBackListener = callBackListener;
    }

    /**
     * 设置画笔颜色
     *
     * @param color 画笔颜色
     */
    public void setColor(int color) {
        // Takes effect from the next touch down, when createShape builds the new Paint.
        this.color = color;
    }

    /**
     * 设置当前使用的工具
     *
     * @param paintTool 当前使用的工具
     */
    public void setCurrentPaintTool(int paintTool) {
        // Codes handled by createShape: 0 pen, 1 eraser, 2 rectangle, 3 rounded rectangle, 4 oval,
        // 5 box, 6 rounded box, 7 filled oval, 8 straight line, 9 mosaic, 10 arrow, 20 geometry,
        // 30 line.
        this.paintTool = paintTool;
    }

    /**
     * 设置橡皮擦尺寸
     *
     * @param eraserSize 橡皮擦尺寸
     */
    public void setEraserSize(int eraserSize) {
        // Used only by the eraser tool. All other tools take strokeSize.
        this.eraserSize = eraserSize;
    }

    /**
     * 设置画笔宽度
     *
     * @param strokeSize 画笔宽度
     */
    public void setSize(int strokeSize) {
        // Read at the next touch down by every tool except the eraser.
        this.strokeSize = strokeSize;
    }

    /**
     * 设置触摸监听器
     *
     * @param touchListener 触摸监听器
     */
    public void setTouchListener(TouchListener touchListener) {
        // Must be set before the first touch, because every touch down calls it.
        this.touchListener = touchListener;
    }

    /**
     * 设置透明度
     *
     * @param alpha 透明度
     */
    public void setTrans(int alpha) {
        // A percentage that createShape multiplies by 2.55 to get the 0–255 paint alpha.
        this.alpha = alpha;
    }

    /**
     * 触摸事件监听接口
     * 用于处理用户触摸操作的回调
     */
    public interface TouchListener {
        /**
         * 触摸按下时触发
         */
        void onTouchDown();
    }
}
