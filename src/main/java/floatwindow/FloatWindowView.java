/*
 * Draws a freely draggable floating window that reports a short tap as action 4 to the
 * controller's listener. onInterceptTouchEvent tracks the finger, moving the window through
 * updateWindowPosition on each move and on release, then compares the press and release points to
 * detect a tap. A Handler-driven EdgeSnapTask polls the display every three seconds while
 * attached. On each orientation change, it moves the window to the right edge at a third
 * (landscape) or a quarter (portrait) of the height. No position is saved, and setParams must
 * supply the window's layout params before the first poll runs.
 */
package floatwindow;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.bitmap.effect.Logger;
import res.IdRes;
import res.LayoutRes;

import java.lang.reflect.Field;

public class FloatWindowView extends RelativeLayout implements View.OnClickListener, FloatContainer {

    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * Static and overwritten by each constructor call, so it holds the context of the latest
     * instance.
     */
    private static Context appContext;

    /**
     * 记录小悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录小悬浮窗的高度
     */
    public static int viewHeight;
    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    /**
     * Supplied by setParams and null until then; updateWindowPosition writes x and y into it.
     */
    private WindowManager.LayoutParams layoutParams;


    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float posX;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float posY;

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float downRawX;

    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float downRawY;

    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float touchOffsetX;

    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float touchOffsetY;


    /**
     * 定时检查屏幕方向的任务
     */
    private EdgeSnapTask snapTask;
    /**
     * 用于执行定时任务
     */
    private Handler handler;
    /**
     * 悬浮窗控制器，用于获取点击回调
     */
    private final FloatWindowController controller;


    /**
     * Root of the inflated layout; mainPanel is looked up by the same id, so it is this same view.
     */
    View view;


    private RelativeLayout mainPanel;




    /**
     * 切换到横屏/竖屏时是否需要重新定位悬浮窗
     */
    private boolean landscapeSnapPending;
    /**
     * Both start true, so the first poll moves the window once for the current orientation;
     * afterwards only the flag for the other orientation stays set.
     */
    private boolean portraitSnapPending;


    /**
     * 屏幕的宽度
     */
    int screenWidth;



    /**
     * 开启定时任务，每三秒检查一次屏幕方向。
     */
    private void startSnapTimer() {

        // The Handler binds to the constructing thread's Looper.
        handler = new Handler();
        snapTask = new EdgeSnapTask();
        handler.removeCallbacks(snapTask);
        handler.postDelayed(snapTask, 0);
    }


    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateWindowPosition() {
        // Keeps the grabbed point under the finger: a finger at (500, 700) grabbed at (40, 25)
        // inside the view gives origin (460, 675).
        layoutParams.x = (int) (posX - touchOffsetX);
        layoutParams.y = (int) (posY - touchOffsetY);
        try {
            // WindowManager throws IllegalArgumentException when this view is not attached; the
            // move is then logged and dropped.
            windowManager.updateViewLayout(this, layoutParams);
        } catch (IllegalArgumentException e) {
            Logger.logLine("==:" + e);
        }

    }


    /**
     * 用于检测状态栏高度。
     *
     * @return 状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        // The field is static, so one successful lookup is shared by every instance; 0 means not
        // found yet, and the lookup is tried again.
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * Sends action 4 for a tap; it is dropped when the controller has no listener.
     */
    private void notifyTapAction() {
        FloatActionListener listener = controller.getListener();
        if (listener != null) {
            listener.onAction(4);
        }
    }

    @Override
    public FloatWindowView getContentView() {
        return this;
    }

    /**
     * 每隔三秒检查一次屏幕方向，方向变化时把悬浮窗移到屏幕右侧
     */
    private class EdgeSnapTask implements Runnable {

        /**
         * Example on 1920x1080 landscape with no earlier press (offsets 0): posX 1920 and posY 360
         * give layoutParams (1920, 360). Otherwise the offsets from the last press are subtracted
         * as well.
         */
        @Override
        public void run() {
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();


            if (width > height) {
                if (landscapeSnapPending) {
                    portraitSnapPending = true;
                    // Unlike the small view, nothing is rescaled or saved: the window always goes
                    // to the right edge.
                    posX = (windowManager.getDefaultDisplay().getWidth());
                    posY = (windowManager.getDefaultDisplay().getHeight() / 3);

                    screenWidth = windowManager.getDefaultDisplay().getWidth();
                    updateWindowPosition();
                    landscapeSnapPending = false;
                }
            } else {
                if (portraitSnapPending) {
                    landscapeSnapPending = true;
                    posX = (windowManager.getDefaultDisplay().getWidth());
                    posY = (windowManager.getDefaultDisplay().getHeight() / 4);

                    screenWidth = windowManager.getDefaultDisplay().getWidth();
                    updateWindowPosition();
                    portraitSnapPending = false;
                }
            }

            // Reposts every 3000 ms while the window is attached.
            handler.postDelayed(this, 3000);
        }
    }


    /**
     * Does nothing; taps are detected in onInterceptTouchEvent. Registering it makes mainPanel
     * clickable, so mainPanel takes the touch stream and later MOVE and UP events still pass
     * through onInterceptTouchEvent.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 设置小悬浮窗的参数
     *
     * @param params 小悬浮窗的参数
     */
    public void setParams(WindowManager.LayoutParams params) {
        // Must be the window's layout params, set before the first EdgeSnapTask run, which calls
        // updateWindowPosition.
        layoutParams = params;
    }

    public FloatWindowView(Context context, FloatWindowController controller) {
        super(context);
        appContext = context;
        this.controller = controller;


        landscapeSnapPending = true;
        portraitSnapPending = true;




        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        screenWidth = windowManager.getDefaultDisplay().getWidth();


        LayoutInflater.from(context).inflate(LayoutRes.float_window, this);
        view = findViewById(IdRes.float_window_layout);
        // viewWidth and viewHeight are static, so each new instance overwrites them for all; they
        // come from declared layout params and may be the MATCH_PARENT or WRAP_CONTENT constants.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;


        mainPanel = view.findViewById(IdRes.float_window_layout);

        mainPanel.setOnClickListener(this);


        // The first poll runs on the next pass of the message loop, so setParams has to be called
        // before control returns to it.
        startSnapTimer();
    }


    /**
     * Returns false on every event so the children keep the gesture; this method only moves the
     * window and detects taps.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY() - getStatusBarHeight();
                posX = event.getRawX();
                posY = event.getRawY() - getStatusBarHeight();


                break;

            case MotionEvent.ACTION_MOVE:


                posX = event.getRawX();
                posY = event.getRawY() - getStatusBarHeight();


                updateWindowPosition();


                break;
            case MotionEvent.ACTION_UP:
                // The window follows the finger on release too; there is no edge snap here.
                posX = event.getRawX();
                posY = event.getRawY() - getStatusBarHeight();
                updateWindowPosition();
                float differenceDownUpX = downRawX - posX;
                float differenceDownUpY = downRawY - posY;
                // 如果手指按下和抬起的位置在两个方向上都相差不到10像素，则视为点击。
                if (Math.abs(differenceDownUpX) < 10 && Math.abs(differenceDownUpY) < 10) {


                    // A tap still moves the window by the few pixels travelled before it is
                    // reported.
                    notifyTapAction();

                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check stops while the window is removed and starts again when it is shown.
        handler.removeCallbacks(snapTask);
        handler.postDelayed(snapTask, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(snapTask);
        super.onDetachedFromWindow();
    }

    @Override
    public void setMainPortionVisibility(int visibility) {
        // Hides the inflated root only; the window stays attached, so polling continues.
        view.setVisibility(visibility);
    }
}
