/*
 * Draws an edge-docked floating handle that a user can drag, tap open into a right or left panel,
 * or use to send actions to the host. Touches are watched in onInterceptTouchEvent, which turns
 * raw screen coordinates into posX/posY, moves the window through updateWindowPosition, snaps it
 * to the nearer edge on release and saves the origin after a drag. The position lives in a small
 * "state,x,y" text file under the temp directory; the constructor reads it with loadWindowPosition
 * and rescales it when the saved orientation differs. A Handler-driven EdgeSnapTask polls the
 * display every three seconds while attached and rescales posX/posY once per rotation. Button
 * clicks become action codes sent to the controller's listener, and setWindowParams must supply
 * the window's layout params before any move.
 */
package floatwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.bitmap.effect.DeviceUtils;
import app.bitmap.effect.Logger;
import app.display.util.AppStrings;
import com.zalnolia.screenshot.activity.main.HomeActivity;
import app.activity.ActivityStack;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

class FloatWindowSmallView extends RelativeLayout implements View.OnClickListener, FloatContainer {

    /**
     * 记录小悬浮窗的宽度
     */
    public int viewWidth;

    /**
     * 记录小悬浮窗的高度
     */
    public int viewHeight;

    /**
     * 屏幕的宽度
     */
    int screenWidth;

    /**
     * 屏幕的高度
     */
    int screenHeight;

    /**
     * 记录系统状态栏的高度
     */
    private int statusBarHeight;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;

    /**
     * 小悬浮窗的参数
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
     * Root of the inflated layout; its declared width and height become viewWidth and viewHeight,
     * and setMainPortionVisibility toggles it.
     */
    View view;


    /**
     * Panel opened by a tap on the right half of the screen; while it or sidePanel is visible,
     * dragging is blocked.
     */
    private RelativeLayout mainPanel;
    private Button settingsButton;
    private Button homeButton;
    private ImageView closeButton;

    /**
     * Panel opened by a tap on the left half; its buttons send the same actions as the matching
     * main-panel buttons.
     */
    private RelativeLayout sidePanel;
    private Button sideHomeButton;
    private Button sideSettingsButton;
    private Button sideOpenButton;
    private Button sideMenuButton;

    private Button menuButton;
    /**
     * Collapsed handle: hidden while a panel is open, and its image shows dragging or which edge
     * it is docked to.
     */
    public ImageView arrowIcon;
    private ImageView expandIcon;

    /**
     * 切换到横屏/竖屏时是否需要重新计算悬浮窗位置
     */
    private boolean landscapeSnapPending;
    /**
     * After construction and after each rotation, exactly one of the two flags is true: the one
     * for the orientation the window is not in. EdgeSnapTask therefore rescales once per turn.
     */
    private boolean portraitSnapPending;

    private Context context;

    /**
     * 记录是否移动了
     */
    private boolean moved = false;


    /**
     * Replaced with a new Intent on each openHomeActivity call.
     */
    private Intent intent;

    /**
     * 开启定时任务，每三秒检查一次屏幕方向。
     */
    private void startSnapTimer() {

        // A new Handler binds to the calling thread's Looper, so the view must be built on a
        // thread that has one.
        handler = new Handler();
        snapTask = new EdgeSnapTask();
        // The first check runs on the next pass of the message loop; onAttachedToWindow removes
        // and reposts the same task, so only one copy stays queued.
        handler.removeCallbacks(snapTask);
        handler.postDelayed(snapTask, 0);
    }

    /**
     * 保存悬浮窗的位置
     *
     * @param state 保存时的屏幕方向：0为竖屏，1为横屏，-1为拖动后保存
     * @param x 悬浮窗x方向的位置
     * @param y 悬浮窗y方向的位置
     */
    private void saveWindowPosition(int state, int x, int y) {
        // Text is "state,x,y"; e.g. a drag that leaves the window origin at (1000, 480) writes
        // "-1,1000,480", which loadWindowPosition splits on commas.
        String fileContent = String.valueOf(state) + "," + String.valueOf(x) + "," + String.valueOf(y);
        Logger.logPair("DEBUG_TAG_UPDATE_FLOAT_WINDOW_POSITION", fileContent);

        String dir = AppStrings.ScreenshotPaths.tempDir;
        new File(dir).mkdirs();//创建临时文件夹 如果没有
        // Same path as loadWindowPosition builds, so the two must stay in step.
        String filePath = dir + "traffic.txt";
        File file = new File(filePath);
        if (!file.exists()) file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();//创建文件出现异常
        }

        try {
            // A new FileOutputStream truncates the file, so each save replaces the last. Failures
            // are only printed, and the in-memory position is kept.
            FileOutputStream fileout = new FileOutputStream(file);
            byte[] buffer = fileContent.getBytes("UTF-8");
            fileout.write(buffer);
            fileout.close();//关闭流
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();//文件未找到
        } catch (IOException e) {
            e.printStackTrace();//写入出现异常
        }

    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateWindowPosition() {
        // Subtracting the grab offset keeps the grabbed point under the finger: a finger at (600,
        // 900) with a grab at (20, 30) inside the view gives window origin (580, 870).
        layoutParams.x = (int) (posX - touchOffsetX);
        layoutParams.y = (int) (posY - touchOffsetY);


        Logger.logPair("DEBUG_TAG_UPDATE_FLOAT_WINDOW_POSITION", "mParams.x=" + layoutParams.x + ",mParams.y=" + layoutParams.y);
        try {
            // WindowManager throws IllegalArgumentException when this view is not attached to it;
            // the move is then logged and dropped.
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
        // 0 means not yet read. A successful lookup is cached in the field. A failed lookup leaves
        // 0, so it is retried on the next call and 0 is subtracted meanwhile.
        if (statusBarHeight == 0) {
            try {
                // Reads the platform's internal status_bar_height dimension id by reflection, then
                // resolves it to pixels through this view's resources.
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
     * 收起主面板并打开主界面。
     */
    private void openHomeActivity() {
        // Collapses the main panel back to the handle before launching the activity.
        arrowIcon.setVisibility(View.VISIBLE);
        mainPanel.setVisibility(View.GONE);

        intent = new Intent();
        // NEW_TASK lets startActivity work when context is not an Activity, which the platform
        // otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("index", 1);
        intent.putExtra("isFinish", true);
        // The activity is named by string here but by class literal in onClick; renaming it means
        // updating both.
        intent.setClassName(context, "com.zalnolia.screenshot.activity.main.HomeActivity");
        context.startActivity(intent);

    }

    /**
     * Reports action 3 to the controller's listener; nothing is sent when no listener is set.
     */
    private void notifyHideAction() {
        FloatActionListener listener = controller.getListener();
        if (listener != null) {
            listener.onAction(3);
        }
    }

    /**
     * Reports 2 when openMainUi is true and 1 otherwise; with no listener the click is dropped.
     */
    private void notifyToggleAction(boolean openMainUi) {
        FloatActionListener listener = controller.getListener();
        if (listener != null) {
            listener.onAction(openMainUi ? 2 : 1);
        }
    }

    /**
     * Returns this view itself, the same object that updateWindowPosition passes to
     * updateViewLayout.
     */
    @Override
    public FloatWindowSmallView getContentView() {
        return this;
    }

    /**
     * 每隔三秒检查一次屏幕方向，方向变化时按比例换算悬浮窗位置
     */
    private class EdgeSnapTask implements Runnable {

        /**
         * Example: portrait 1080x1920 with posX 540 and posY 480 turns landscape 1920x1080. The
         * old width is the new height, so posX/height = 540/1080 = 0.5 becomes 0.5*1920 = 960, and
         * posY/width = 480/1920 = 0.25 becomes 0.25*1080 = 270.
         */
        @Override
        public void run() {
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();


            // The branch that fires arms the opposite flag and clears its own, so later polls in
            // the same orientation do nothing.
            if (width > height) {
                if (landscapeSnapPending) {
                    portraitSnapPending = true;
                    float a = (posX / windowManager.getDefaultDisplay().getHeight());
                    float b = (posY / windowManager.getDefaultDisplay().getWidth());
                    float c = a * windowManager.getDefaultDisplay().getWidth();
                    float d = b * windowManager.getDefaultDisplay().getHeight();

                    posX = c;
                    posY = d;
                    // Refreshing screenWidth makes the edge choice in onInterceptTouchEvent use
                    // the new half-width.
                    screenWidth = windowManager.getDefaultDisplay().getWidth();
                    updateWindowPosition();
                    landscapeSnapPending = false;
                    // State 1 marks a landscape save, so loadWindowPosition rescales it only when
                    // starting in portrait.
                    saveWindowPosition(1, (int) posX, (int) posY);
                }
            } else {
                if (portraitSnapPending) {
                    landscapeSnapPending = true;
                    float a = (posX / windowManager.getDefaultDisplay().getHeight());
                    float b = (posY / windowManager.getDefaultDisplay().getWidth());
                    float c = a * windowManager.getDefaultDisplay().getWidth();
                    float d = b * windowManager.getDefaultDisplay().getHeight();

                    posX = c;
                    posY = d;
                    screenWidth = windowManager.getDefaultDisplay().getWidth();
                    updateWindowPosition();
                    portraitSnapPending = false;
                    // State 0 marks a portrait save, rescaled by loadWindowPosition only when
                    // starting in landscape.
                    saveWindowPosition(0, (int) posX, (int) posY);
                }
            }

            // Reposts itself every 3000 ms; onDetachedFromWindow removes the pending copy to stop
            // the loop.
            handler.postDelayed(this, 3000);
        }
    }

    /**
     * 设置小悬浮窗的参数
     *
     * @param params 小悬浮窗的参数
     */
    public void setWindowParams(WindowManager.LayoutParams params) {
        // Must be the params the window was added with, set before the first drag or rotation.
        // updateWindowPosition writes x and y into them and hands them back to updateViewLayout.
        layoutParams = params;
    }

    /**
     * 读取保存的小悬浮窗坐标
     */
    public String[] loadWindowPosition() {
        // Always returns three strings: {state, x, y}. A missing or unreadable file leaves content
        // empty.
        String filePath = AppStrings.ScreenshotPaths.tempDir + "traffic.txt";
        String content = "";
        try {
            // Reads the whole file in one read, with the buffer sized by available().
            FileInputStream in = new FileInputStream(filePath);
            // 获取文件的字节数
            int length = in.available();
            // 创建byte数组
            byte[] buffer = new byte[length];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            content = new String(buffer, "UTF-8");
            in.close();
        } catch (IOException e) {
        }
        Logger.logPair("DEBUG_TAG_UPDATE_FLOAT_WINDOW_POSITION", "FloatWindowSmallView：" + content);
        String[] position = null;

        if (!TextUtils.isEmpty(content))
            position = content.split(",");


        // With fewer than two fields, the default is the right edge at a quarter of the height,
        // e.g. {"1080", "480"} on a 1080x1920 portrait screen.
        if (position == null || position.length < 2) {
            position = new String[]{String.valueOf(windowManager.getDefaultDisplay().getWidth()), String.valueOf(windowManager.getDefaultDisplay().getHeight() / 4)};
        }
        // A two-field value gains state -1 in front, e.g. {"-1", "1080", "480"}; -1 matches
        // neither orientation test below, so it is never rescaled.
        if (position.length == 2)
            position = new String[]{"-1", position[0], position[1]};

        // An unparsable state falls back to 0, so it is treated as a portrait save.
        int lastScreenState = 0;
        try {
            lastScreenState = Integer.parseInt(position[0]);
        } catch (Exception e) {
        }

        // Only a save from the other orientation is rescaled: state 0 on a landscape screen, or
        // state 1 on a portrait one.
        if (windowManager.getDefaultDisplay().getWidth() > windowManager.getDefaultDisplay().getHeight()) {
            if (lastScreenState == 0) {
                position = scaleToScreen(position);
            }
        } else {
            if (lastScreenState == 1) {
                position = scaleToScreen(position);
            }
        }
        return position;
    }


    /**
     * Same proportional swap as EdgeSnapTask, but on strings: on landscape 1920x1080, saved x 540
     * and y 480 give 540/1080*1920 = 960 and 480/1920*1080 = 270. It writes into the given array
     * and returns it, and throws NumberFormatException if a field is not a number.
     */
    private String[] scaleToScreen(String[] position) {
        float a = (Float.parseFloat(position[1]) / windowManager.getDefaultDisplay().getHeight());
        float b = (Float.parseFloat(position[2]) / windowManager.getDefaultDisplay().getWidth());
        int c = (int) (a * windowManager.getDefaultDisplay().getWidth());
        int d = (int) (b * windowManager.getDefaultDisplay().getHeight());
        position[1] = String.valueOf(c);
        position[2] = String.valueOf(d);
        return position;
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == IdRes.arrow_icon || v.getId() == IdRes.close_icon) {
            // 点击由onInterceptTouchEvent处理
        } else if (v.getId() == IdRes.home_button || v.getId() == IdRes.side_home_button) {
            // Home buttons on either panel send 1; open buttons send 2, and menu buttons send 3.
            notifyToggleAction(false);
        } else if (v.getId() == IdRes.settings_button || v.getId() == IdRes.side_settings_button) {
            // Any running HomeActivity is finished first, before openHomeActivity starts it again.
            ActivityStack.getInstance().finishActivity(HomeActivity.class);
            openHomeActivity();
        } else if (v.getId() == IdRes.main_open_button || v.getId() == IdRes.side_open_button) {
            notifyToggleAction(true);
        } else if (v.getId() == IdRes.menu_button || v.getId() == IdRes.side_menu_button) {
            notifyHideAction();
        }
    }


    public FloatWindowSmallView(Context context, FloatWindowController controller) {
        super(context);
        this.context = context;
        this.controller = controller;

        // loadWindowPosition already gives the position in the current orientation, so the timer
        // rescales only after a turn to the other one.
        if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) {
            landscapeSnapPending = false;
            portraitSnapPending = true;
        } else {
            landscapeSnapPending = true;
            portraitSnapPending = false;
        }

        // windowManager must be set before loadWindowPosition, which reads the display size
        // through it.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        String[] position = loadWindowPosition();
        // Integer.parseInt throws on a saved value that is not an integer, which would fail
        // construction.
        posX = Integer.parseInt(position[1]);
        posY = Integer.parseInt(position[2]);


        // A device check picks between two layouts. Both must hold every id looked up below except
        // menu_button, the only lookup tested for null.
        int layoutId = (DeviceUtils.isHuaweiIdeaHub()) ? LayoutRes.float_window_small_ideahub : LayoutRes.float_window_small;
        LayoutInflater.from(context).inflate(layoutId, this);
        view = findViewById(IdRes.small_window_layout);
        // Width and height come from the layout's declared params, so they may be the MATCH_PARENT
        // or WRAP_CONTENT constants rather than pixels.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        closeButton = view.findViewById(IdRes.close_icon);
        closeButton.setOnClickListener(this);
        arrowIcon = view.findViewById(IdRes.arrow_icon);
        arrowIcon.setOnClickListener(this);

        mainPanel = view.findViewById(IdRes.main_panel);
        homeButton = findViewById(IdRes.home_button);
        settingsButton = findViewById(IdRes.settings_button);
        menuButton = view.findViewById(IdRes.menu_button);
        homeButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        findViewById(IdRes.main_open_button).setOnClickListener(this);
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }

        expandIcon = view.findViewById(IdRes.expand_icon);
        expandIcon.setOnClickListener(this);

        sidePanel = view.findViewById(IdRes.side_panel);
        sideHomeButton = view.findViewById(IdRes.side_home_button);
        sideSettingsButton = view.findViewById(IdRes.side_settings_button);
        sideOpenButton = view.findViewById(IdRes.side_open_button);
        sideMenuButton = view.findViewById(IdRes.side_menu_button);
        sideHomeButton.setOnClickListener(this);
        sideSettingsButton.setOnClickListener(this);
        sideOpenButton.setOnClickListener(this);
        sideMenuButton.setOnClickListener(this);

        // The timer starts here and is reposted by onAttachedToWindow when the view is added to a
        // window.
        startSnapTimer();
    }

    /**
     * Only watches the gesture: returning false leaves each event to the child views, so the
     * buttons' click listeners still run.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on every press, so only a drag in this gesture leads to a save on release.
                moved = false;
                // getX/getY are relative to this view, giving the grab offset that is later
                // subtracted from raw screen positions.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                // Screen Y is shifted up by the status bar height before it is used for
                // layoutParams.y.
                downRawY = event.getRawY() - getStatusBarHeight();
                posX = event.getRawX();
                posY = event.getRawY() - getStatusBarHeight();


                break;

            case MotionEvent.ACTION_MOVE:


                // Returning here leaves moved false, so no save follows on release.
                if (mainPanel.getVisibility() != View.GONE || sidePanel.getVisibility() != View.GONE) {
                    //如果mainpanel或sidePanel不在最小状态 悬浮窗不允许移动
                    return false;
                }


                posX = event.getRawX();
                posY = event.getRawY() - getStatusBarHeight();


                // The dragging image stays until release sets an edge image.
                arrowIcon.setImageResource(DrawableRes.arrow_dragging);
                updateWindowPosition();


                moved = true;
                break;
            case MotionEvent.ACTION_UP:


                // When collapsed, the window snaps to the nearer edge. After the offset is
                // subtracted, x is screenWidth - touchOffsetX on the right or -touchOffsetX on the
                // left.
                if (mainPanel.getVisibility() == View.GONE && sidePanel.getVisibility() == View.GONE) {
                    int arrowDrawable;

                    if (event.getRawX() > screenWidth / 2) {
                        posX = screenWidth;
                        arrowDrawable = DrawableRes.arrow_right_edge;
                    } else {
                        posX = 0;
                        arrowDrawable = DrawableRes.arrow_left_edge;
                    }


                    posY = event.getRawY() - getStatusBarHeight();
                    arrowIcon.setImageResource(arrowDrawable);
                    updateWindowPosition();
                }


                // posY is reassigned whether or not the snap ran, so the tap check below always
                // compares against the release point.
                posY = event.getRawY() - getStatusBarHeight();

                float differenceDownUpY = downRawY - posY;

                // Travel under 10 px in both directions counts as a tap.
                if (differenceDownUpY > -10 && differenceDownUpY < 10 && Math.abs(downRawX - event.getRawX()) < 10) {

                    // The half where the finger lifts decides the panel: the right half opens or
                    // closes mainPanel, the left half opens or closes sidePanel.
                    if (event.getRawX() > screenWidth / 2) {
                        if (mainPanel.getVisibility() == View.GONE) {

                            arrowIcon.setVisibility(View.GONE);
                            mainPanel.setVisibility(View.VISIBLE);

                        } else {

                            arrowIcon.setVisibility(View.VISIBLE);
                            mainPanel.setVisibility(View.GONE);
                            // Adding touchOffsetX makes layoutParams.x exactly screenWidth, e.g.
                            // 1080 on a 1080-wide screen, unlike the drag snap, which gives
                            // screenWidth - touchOffsetX.
                            posX = (screenWidth + touchOffsetX);
                            arrowIcon.setImageResource(DrawableRes.arrow_right_edge);
                            posY = event.getRawY() - getStatusBarHeight();
                            updateWindowPosition();

                        }
                    } else {//屏幕左侧
                        if (sidePanel.getVisibility() == View.GONE) {//小的时候   点击后展开
                            arrowIcon.setVisibility(View.GONE);
                            sidePanel.setVisibility(View.VISIBLE);

                        } else {
                            arrowIcon.setVisibility(View.VISIBLE);
                            sidePanel.setVisibility(View.GONE);
                            // posX 0 gives layoutParams.x = -touchOffsetX, the same left position
                            // as the drag snap.
                            posX = 0;
                            arrowIcon.setImageResource(DrawableRes.arrow_left_edge);
                            posY = event.getRawY() - getStatusBarHeight();
                            updateWindowPosition();

                        }

                    }

                }

                if (moved) {
                    // Saves the window origin with state -1, which loadWindowPosition never
                    // rescales; taps alone do not save.
                    saveWindowPosition(-1, (int) (posX - touchOffsetX), (int) (posY - touchOffsetY));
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
        Logger.logLine(">>>>>>>>>setMainPortionVisibility");
        // Hides or shows the inflated root inside this view; the view stays attached, so the
        // orientation timer keeps running.
        view.setVisibility(visibility);
    }
}
