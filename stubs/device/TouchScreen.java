package device;

import android.accessibilityservice.GestureDescription;
import android.graphics.PathMeasure;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.util.List;

/**
 * Stand-in for the device's touch screen as the system drives it for an accessibility service's
 * dispatchGesture. Robolectric only records the gesture; perform() plays its first stroke into the
 * application window (apps' windows lie at the screen's origin under Robolectric) as the system
 * injects it: a finger down at the stroke's start, moves along its path every SAMPLE_INTERVAL ms
 * and up at its end, each event stamped with its time on the stroke. The events are delivered at
 * once on the calling (main) thread; what follows from them (a fling) runs as the main looper's
 * clock goes on.
 */
public final class TouchScreen {

    private static final long SAMPLE_INTERVAL = 10;

    private TouchScreen() {
    }

    public static void perform(GestureDescription gesture) {
        GestureDescription.StrokeDescription stroke = gesture.getStroke(0);
        View window = applicationWindow();
        if (window == null) {
            return;
        }
        PathMeasure measure = new PathMeasure(stroke.getPath(), false);
        long duration = Math.max(stroke.getDuration(), 1);
        long downTime = SystemClock.uptimeMillis() + stroke.getStartTime();
        float[] point = new float[2];
        for (long t = 0; ; t = Math.min(t + SAMPLE_INTERVAL, duration)) {
            measure.getPosTan(measure.getLength() * t / duration, point, null);
            int action = t == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            send(window, downTime, downTime + t, action, point[0], point[1]);
            if (t == duration) {
                send(window, downTime, downTime + t, MotionEvent.ACTION_UP, point[0], point[1]);
                break;
            }
        }
    }

    private static void send(View window, long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The newest shown application window.
     */
    private static View applicationWindow() {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) root.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    && root.getVisibility() == View.VISIBLE) {
                return root;
            }
        }
        return null;
    }
}
