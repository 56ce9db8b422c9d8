package app.bitmap.effect;

import android.graphics.PointF;
import android.graphics.RectF;

public abstract class GeometryUtils {

    /**
     * 设置中心点
     * @param rect    需要设置中心的矩形
     * @param centerX x
     * @param centerY y
     */
    public static void setCenter(RectF rect, float centerX, float centerY) {
        // Keeps the width and height and only moves the rectangle.
        float w = rect.width();
        float h = rect.height();
        rect.left = centerX - w / 2;
        rect.top = centerY - h / 2;
        rect.right = rect.left + w;
        rect.bottom = rect.top + h;
    }
    
    /**
     * 判断矩形内是否包含点
     * @param points 矩形四个顶点的坐标, 按 x, y 依次排列
     */
    public static boolean containsPoint(float[] points, PointF point) {

        // Fewer than 8 coordinates cannot describe four vertices, so the result is false.
        if (points == null || points.length < 8) return false;

        float A, B, C, D, G, H;

        A = points[0];
        B = points[1];
        C = points[2];
        D = points[3];
        G = points[6];
        H = points[7];

        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.top = 0;

        // Width is the distance from the first vertex to the second, and height the distance from
        // the first to the fourth. The third vertex is never read.
        rectF.right = (float) Math.sqrt((A - C) * (A - C) + (B - D) * (B - D));
        rectF.bottom = (float) Math.sqrt((A - G) * (A - G) + (B - H) * (B - H));

        //宽
        final float AD = rectF.height();
        //长边 AB
        final float AB = (float) Math.sqrt((A - point.x) * (A - point.x) + (B - point.y) * (B - point.y));
        //长边 CD
        final float CD = (float) Math.sqrt((G - point.x) * (G - point.x) + (H - point.y) * (H - point.y));

        // 余弦定理
        double angle = (float) Math.acos((AD * AD + AB * AB - CD * CD) / (AD * 2 * AB));

        // Maps the point into a frame with the first vertex at the origin and the side to the
        // fourth vertex as the y axis. The angle comes from the law of cosines and is unsigned, so
        // x turns negative when the point and the second vertex lie on opposite sides of that side.
        final float side = ((G - A) * (point.y - B) - (H - B) * (point.x - A)) * ((G - A) * (D - B) - (H - B) * (C - A));
        PointF newPoint = new PointF();
        newPoint.x = (float) Math.sin(angle) * AB * (side < 0 ? -1 : 1);
        newPoint.y = (float) Math.cos(angle) * AB;

        //判断点是否在矩形内
        return rectF.contains(newPoint.x, newPoint.y);
    }

    /**
     * left top right bottom 分别缩小dx,dy
     */
    public static RectF shrinkRect(RectF rect, float x, float y) {
        // Works on a copy, so the argument is unchanged. Positive values shrink the copy and
        // negative values grow it.
        RectF rectF = new RectF(rect);
        rectF.inset(x, y);
        return rectF;
    }
}
