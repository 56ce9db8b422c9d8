/*
 * Shows a screenshot or shared image, lets the user pan and pinch-zoom it, and keeps an undo/redo
 * history of edited image paths in a text file. setupPicture loads the bitmap, appends its path to
 * the history file and sets up touch handling. Touches flow through onTouch into imageMatrix, and
 * updateImageMatrix then clamps the scale and recenters through centerImage. btClick walks the
 * history with stepIndex, passes currentPath to the editing screens, and on back either clears
 * temporary state or opens ChoiceDialog, whose onSkip and onConfirm callbacks finish the flow.
 */
package com.zalnolia.screenshot.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.view.screencustonview.ChoiceDialog;

import app.display.util.AppPrefs;
import app.display.util.AppStrings;
import app.bitmap.effect.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.activity.ActivityStack;
import res.AppConfig;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

/**
 * 图片处理
 */
public class PictureProcessingActivity extends MyBaseActivity implements
        View.OnTouchListener, ChoiceDialog.ChoiceListener {
    /**
     * Path of the image currently shown; undo and redo replace it, and the save and edit buttons
     * pass it on, so edits apply to whatever step is on screen.
     */
    private String currentPath;
    private Bitmap originalBitmap;
    /**
     * Static, so the last values measured by LayoutMeasureListener outlive this instance and can
     * be read without it.
     */
    public static int viewScreenTop = 0;
    public static int viewHeight = 0;
    private ImageView undoIcon;
    private ImageView redoIcon;

    // 撤销/重做使用的历史路径记录
    private List pathRecords;
    /**
     * History paths recorded before this screen opened; the current path is excluded. Loaded once
     * in setupPicture and never changed after, it decides whether back shows the save dialog.
     * pathRecords, by contrast, is reread from the file on every undo and includes the current
     * path.
     */
    private List recordedPaths;
    private String historyFilePath;
    private File historyFile;

    private ImageView imageView;
    private Matrix imageMatrix;
    /**
     * Snapshot of imageMatrix taken when a gesture starts; drag and zoom rebuild from it on every
     * move rather than adding to the last frame.
     */
    private Matrix savedMatrix;
    private DisplayMetrics displayMetrics;
    private final int modeNone = 0;
    /**
     * One of modeNone, modeDrag or modeZoom; it selects how ACTION_MOVE changes the matrix and
     * whether updateImageMatrix clamps the scale.
     */
    private int touchMode = modeNone;
    /**
     * Finger distance when the second pointer went down; zoom scale is measured against it.
     */
    private float lastSpacing = 1f;
    private final int modeDrag = 1;
    private final int modeZoom = 2;
    /**
     * Bounds checked against MSCALE_X in updateImageMatrix; Y follows because scaling is always
     * uniform.
     */
    private float minScale = 1f;
    private float maxScale = 10f;

    PointF startPoint;
    PointF midPoint;
    /**
     * Offset from the end of pathRecords of the next undo target. The last record is the current
     * image, so 2 points at the one before it. baseStep marks the floor that redo returns to.
     */
    private int stepIndex = 2;// 撤销记录步数
    private int baseStep = 2;// 初始记录步数
    /**
     * Bitmap shown by the latest undo; backBitmap plays the same role for redo. Each is kept so it
     * can be recycled once its replacement is on screen.
     */
    private Bitmap forwardBitmap;
    private Bitmap backBitmap;
    private RelativeLayout toolbarLayout;
    private RelativeLayout contentLayout;
    private LayoutMeasureListener layoutListener;
    private ViewTreeObserver layoutObserver;

    @Override
    protected String getStatisticsPageName() {
        return "process";
    }

    /**
     * Records the content layout's height and its top on screen once layout has produced real
     * sizes.
     */
    private class LayoutMeasureListener implements
            ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // From API 16 the listener removes itself, so it runs once. Older versions instead
            // remeasure with UNSPECIFIED specs and stay registered.
            if (sdkVersion >= 16) {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                        this);
            } else {
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                contentLayout.measure(widthMeasureSpec, heightMeasureSpec);
            }
            // location[1] is the y coordinate on screen. For example, a layout placed below a 72
            // px bar gives viewScreenTop 72.
            viewHeight = contentLayout.getHeight();
            // get the location of the view
            int[] location = new int[2];
            contentLayout.getLocationOnScreen(location);
            viewScreenTop = location[1];
        }

    }

    @Override
    public void onSkip() {
        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteTempFile();
        ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
        SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(false);
        if (!SettingsStore.getInstance(MyApplication.getInstance()).isStartLarge()) {
            ScreenshotStorage.getInstance(MyApplication.getInstance()).setEnabled(true);
        }
        finish();
        if (sdkVersion > 4) {
            applyEnterAnimation();
        }
    }

    @Override
    public void onConfirm() {
        PictureSaveShareActivity.start(false, currentPath);
        if (sdkVersion > 4) {
            applyCloseAnimation();
        }
    }

    @Override
    public void initContentView(Bundle savedInstanceState) {
        setupPicture();
    }

    /**
     * 初始化图片显示及历史记录
     */
    private void setupPicture() {
        imageView = resolveView(imageView, IdRes.process_image);
        Intent intent = getIntent();
        // 取截屏图片路径
        currentPath = intent.getStringExtra("ori_picture_path");
        // The extra is absent when the image comes from another app's share intent, so the path is
        // then read from EXTRA_STREAM.
        if (TextUtils.isEmpty(currentPath)) {
            // 支持通过分享方式传入图片
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                // Only these three MIME prefixes are accepted; any other type leaves currentPath
                // empty.
                if (type.startsWith("image/*") || type.startsWith("image/jpeg")
                        || type.startsWith("image/png")) {
                    readSendIntent(intent);
                }
            }
        }
        // 处理图片
        try {
            originalBitmap = ScreenshotStorage.getInstance(MyApplication.getInstance()).loadBitmap(currentPath);
        } catch (Throwable e) {
            // Catches any Throwable, out-of-memory included. finish() does not stop this method,
            // so setup carries on with originalBitmap unset, and the null checks below and in
            // centerImage allow for that.
            Logger.logPrint(AppStrings.HintStrings.hintText);
            System.gc();
            finish();
            if (sdkVersion > 4) {
                applyEnterAnimation();
            }
        }
        // 适应主流机型
        try {
            // Scales to the stored screen size so the bitmap fits the display; a failure is
            // handled the same way as a failed load.
            originalBitmap = ScreenshotStorage.getInstance(MyApplication.getInstance()).scaleBitmap(originalBitmap,
                    AppPrefs.getScreenWidth(), AppPrefs.getScreenHeight());
        } catch (Throwable e) {
            Logger.logPrint(AppStrings.HintStrings.hintText);
            System.gc();
            finish();
            if (sdkVersion > 4) {
                applyEnterAnimation();
            }
        }
        // Created before the null check so btClick and onKeyDown can read its size even when no
        // bitmap was loaded.
        recordedPaths = new ArrayList();
        if (originalBitmap != null) {
            // 显示图片
            imageView.setImageBitmap(originalBitmap);
            // 保存历史记录路径
            historyFilePath = AppStrings.ScreenshotPaths.tempDir + "path.txt";
            File tempFile = new File(AppStrings.ScreenshotPaths.tempDir);
            historyFile = new File(historyFilePath);
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            // First run: the file holds only the current path, so recordedPaths stays empty and
            // undo starts disabled.
            if (!historyFile.exists()) {
                try {
                    historyFile.createNewFile(); // 创建文件
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    FileOutputStream outputStream = new FileOutputStream(
                            historyFile);
                    outputStream.write(this.currentPath.getBytes());// 写入新记录
                    outputStream.write("\r\n".getBytes());// 写分隔符"换行"
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An existing file is read line by line into recordedPaths and then rewritten with
                // the current path appended. Three old entries plus the new one become four lines,
                // the last being currentPath, which is why undo starts at stepIndex 2.
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(
                            historyFile));
                    String str = null;
                    while ((str = reader.readLine()) != null) {
                        recordedPaths.add(str);
                    }
                    reader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // 输出流收集数据
                    FileOutputStream outputStream = new FileOutputStream(
                            historyFile);
                    // Rewriting the file in full keeps the CRLF separator after every entry, so
                    // readLine splits them back exactly.
                    for (int i = 0; i < recordedPaths.size(); i++) {
                        outputStream.write(((String) recordedPaths.get(i))
                                .getBytes());// 写入旧记录
                        outputStream.write("\r\n".getBytes());// 写分隔符"换行"
                    }
                    outputStream.write(this.currentPath.getBytes());// 写入新记录
                    outputStream.write("\r\n".getBytes());// 写分隔符"换行"
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        contentLayout = resolveView(contentLayout,
                IdRes.process_content);
        layoutObserver = contentLayout.getViewTreeObserver();
        layoutListener = new LayoutMeasureListener();
        // Sizes are not known yet in onCreate, so measuring waits for the first global layout.
        layoutObserver.addOnGlobalLayoutListener(layoutListener);

        imageMatrix = new Matrix();
        savedMatrix = new Matrix();
        startPoint = new PointF();
        midPoint = new PointF();
        displayMetrics = new DisplayMetrics();
        imageView.setOnTouchListener(this);
        // The screen size filled in here is the bound centerImage centers against, so it must be
        // read before centerImage runs.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        centerImage(true, true);
        imageView.setImageMatrix(imageMatrix);
        undoIcon = resolveView(undoIcon, IdRes.process_undo_icon);
        redoIcon = resolveView(redoIcon, IdRes.process_redo_icon);
        // 有无图片路径来控制图标显示
        if (recordedPaths.size() > 0) {
            undoIcon.setImageResource(DrawableRes.ic_undo_enabled);
        } else {
            undoIcon.setImageResource(DrawableRes.ic_undo_disabled);
        }
        // Redo always starts disabled, since nothing has been undone yet.
        redoIcon.setImageResource(DrawableRes.ic_redo_disabled);
    }

    @Override
    protected boolean handleImmersiveCreate(Bundle savedInstanceState) {
        // Keeps the screen on and hides the system bars; a swipe shows them only briefly. The base
        // class's result is returned unchanged.
        boolean isInitImmersive = super
                .handleImmersiveCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WindowInsetsControllerCompat windowInsetsController = WindowCompat
                .getInsetsController(getWindow(), getWindow().getDecorView());
        // false requests light status-bar icons, for use on a dark background.
        windowInsetsController.setAppearanceLightStatusBars(false);
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        return isInitImmersive;
    }

    /**
     * 重新计算Matrix, 将图片摆在可视区域中心
     */
    protected void centerImage(boolean horizontal, boolean vertical) {
        // Works on a copy to find the image's mapped bounds, then adds only the correcting
        // translation to imageMatrix.
        Matrix tempMatrix = new Matrix();
        tempMatrix.set(imageMatrix);
        float deltaX = 0.0f;
        float deltaY = 0.0f;

        // 获取原图的实际宽高
        float originalWidth = 0f;
        float originalHeight = 0f;
        if (originalBitmap != null) {
            originalWidth = originalBitmap.getWidth();
            originalHeight = originalBitmap.getHeight();
        }
        // 获取当前矩阵映射后的矩形
        RectF rect = new RectF(0.0f, 0.0f, originalWidth, originalHeight);

        // The mapped rect gives the image's on-screen bounds after the current scale and
        // translation.
        tempMatrix.mapRect(rect);
        float imageHeight = rect.height();
        float imageWidth = rect.width();

        // 垂直方向最新位移
        if (vertical) {
            int screenHeight = displayMetrics.heightPixels;
            // 当图片高度小于屏幕高度时，将图片垂直居中
            if (imageHeight < screenHeight) {
                // Screen height 1920, image height 1000, top 100: deltaY = 460 - 100 = 360, which
                // moves the top to 460.
                deltaY = (screenHeight - imageHeight) / 2 - rect.top;
            } else if (rect.top > 0) {
                // 图片顶部离屏幕顶部有一段距离，需要将图片往上平移。
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                // 当图片被往上平移时，图片底部离view的底部有一段距离，需要将图片往下平移。
                deltaY = imageView.getHeight() - rect.bottom;
            }
        }

        // 水平方向最新位移
        if (horizontal) {
            int screenWidth = displayMetrics.widthPixels;
            // 当图片宽度小于屏幕宽度时，将图片水平居中
            if (imageWidth < screenWidth) {
                // When wider than the screen, the image is only pulled back until its edge meets
                // the screen edge, leaving a zoomed image free to pan.
                deltaX = (screenWidth - imageWidth) / 2 - rect.left;
            } else if (rect.left > 0) {
                // 图片左边离屏幕左边有一段距离，需要将图片往左平移。
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                // 图片右边离屏幕右边有一段距离，需要将图片往右平移。
                deltaX = screenWidth - rect.right;
            }
        }

        imageMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 按钮点击处理
     */
    public void btClick(View v) {
        // Dispatches the toolbar buttons by view id.
        int id = v.getId();
        if (id == IdRes.process_back) {
            // Any earlier history means edits may be pending, so the user is asked to save or
            // discard.
            if (recordedPaths.size() > 0) {
                showSaveDialog();
            } else {
                ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteTempFile();
                ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
                SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(false);
                if (!SettingsStore.getInstance(MyApplication.getInstance()).isStartLarge()) {
                    ScreenshotStorage.getInstance(MyApplication.getInstance()).setEnabled(true);
                }
                finish();
                if (sdkVersion > 4) {
                    applyEnterAnimation();
                }
            }
        } else if (id == IdRes.process_undo) {
            // Rereads the file on every undo so pathRecords matches what is on disk, including
            // entries added by the edit screens.
            loadPathRecords();
            // 加载上一个图片
            // The previous bitmap may be the one shown, so it is recycled only once another
            // replaces it.
            Bitmap previousBitmap = null;
            // previousBitmap is taken only when a step is available; otherwise forwardBitmap stays
            // as it is.
            if (forwardBitmap != null && pathRecords.size() >= stepIndex) {
                previousBitmap = forwardBitmap;
                forwardBitmap = null;
            }
            // Records [a, b, c] with c shown: stepIndex 2 loads b and becomes 3; the next undo
            // loads a and becomes 4; the one after fails the 3 >= 4 check and disables undo.
            if (pathRecords.size() >= stepIndex) {
                forwardBitmap = ScreenshotStorage.getInstance(MyApplication.getInstance()).loadBitmap(
                        (String) pathRecords
                                .get(pathRecords.size() - stepIndex));
                if (forwardBitmap != null) {
                    forwardBitmap = ScreenshotStorage.getInstance(MyApplication.getInstance()).scaleBitmap(forwardBitmap,
                            AppPrefs.getScreenWidth(), AppPrefs.getScreenHeight());
                }

                if (forwardBitmap != null) {
                    imageView.setImageBitmap(forwardBitmap);
                    if (previousBitmap != null) {
                        previousBitmap.recycle();
                    }
                    currentPath = (String) pathRecords
                            .get(pathRecords.size() - stepIndex);
                }
                // stepIndex advances even if the bitmap did not load, so that record is stepped
                // over.
                stepIndex++;
                redoIcon.setImageResource(DrawableRes.ic_redo_enabled);
            } else {
                // With no older step left the image counts as unchanged, so save shows the
                // unchanged message.
                SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(false);
                undoIcon.setImageResource(DrawableRes.ic_undo_disabled);
            }
        } else if (id == IdRes.process_redo) {
            Bitmap previousBitmap = null;
            // Redo relies on pathRecords loaded by an earlier undo; stepIndex above baseStep only
            // happens after one.
            if (backBitmap != null && baseStep < stepIndex) {
                previousBitmap = backBitmap;
                backBitmap = null;
            }
            // After undoing to a in [a, b, c], stepIndex is 4, so size - (4 - 2) = 1 loads b and
            // stepIndex becomes 3; the next redo loads index 2, c, and returns to 2.
            if (baseStep < stepIndex) {
                // Redo marks the image as changed so save is allowed.
                SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(true);
                backBitmap = ScreenshotStorage.getInstance(MyApplication.getInstance()).loadBitmap(
                        (String) pathRecords.get(pathRecords.size()
                                - (stepIndex - baseStep)));
                if (backBitmap != null) {
                    backBitmap = ScreenshotStorage.getInstance(MyApplication.getInstance()).scaleBitmap(backBitmap,
                            AppPrefs.getScreenWidth(), AppPrefs.getScreenHeight());
                }

                if (backBitmap != null) {
                    imageView.setImageBitmap(backBitmap);
                    if (previousBitmap != null) {
                        previousBitmap.recycle();
                    }
                    currentPath = (String) pathRecords.get(pathRecords.size()
                            - (stepIndex - baseStep));
                }
                stepIndex--;
                undoIcon.setImageResource(DrawableRes.ic_undo_enabled);
            } else {
                redoIcon.setImageResource(DrawableRes.ic_redo_disabled);
            }
        } else if (id == IdRes.process_save) {// 保存
            // Saving only proceeds when the compiled flag is set; the flag is cleared after the
            // save screen is opened.
            if (SettingsStore.getInstance(MyApplication.getInstance()).isCompiled()) {
                PictureSaveShareActivity.start(false, currentPath);
                if (sdkVersion > 4) {
                    applyCloseAnimation();
                }
                SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(false);
            } else {
                ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.unchangedMessage);
            }
        } else if (id == IdRes.process_cut) {// 裁剪
            // Each editing screen gets the path on display, so undo and redo choose what is
            // edited.
            PictureCutActivity.start(true, currentPath);
            if (sdkVersion > 4) {
                applyExitAnimation();
            }
        } else if (id == IdRes.process_rotate) {// 旋转
            PictureRotaActivity.start(true, currentPath);
            if (sdkVersion > 4) {
                applyExitAnimation();
            }
        } else if (id == IdRes.process_paint) {// 画笔
            PicturePaintActivity.launch(true, currentPath);
            if (sdkVersion > 4) {
                applyExitAnimation();
            }
        } else if (id == IdRes.process_mosaic) {// 马赛克
            PictureMosaicActivity.launch(true, currentPath);
            if (sdkVersion > 4) {
                applyExitAnimation();
            }
        } else if (id == IdRes.process_font) {// 字体
            PictureFontActivity.launch(true, currentPath);
            if (sdkVersion > 4) {
                applyExitAnimation();
            }
        } else if (id == IdRes.process_shell) {// 贝壳
            PictureShellActivity.openShell(true, currentPath);
            if (sdkVersion > 4) {
                applyExitAnimation();
            }
        }
    }

    /**
     * 读取历史记录文件中的所有路径
     */
    private void loadPathRecords() {
        // A new list is built each time. If reading fails, it is left partly filled or empty, and
        // undo then finds no step.
        pathRecords = new ArrayList();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(
                    historyFile));
            String str = null;
            while ((str = reader.readLine()) != null) {
                pathRecords.add(str);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出保存/放弃选择框
     */
    private void showSaveDialog() {
        // Its result comes back through onSkip or onConfirm, since this activity is the listener.
        ChoiceDialog choiceDialog = new ChoiceDialog(this,
                AppConfig.choiceDialogStyle);
        choiceDialog.setListener(this);
        choiceDialog.show();
    }

    /**
     * 释放bitmap
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only originalBitmap is released here; the isRecycled check prevents recycling it twice.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; key repeats fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (recordedPaths.size() > 0) {
                showSaveDialog();
            } else {
                ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteTempFile();
                ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
                SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(false);
                if (!SettingsStore.getInstance(MyApplication.getInstance()).isStartLarge()) {
                    ScreenshotStorage.getInstance(MyApplication.getInstance()).setEnabled(true);
                }
                finish();
                if (sdkVersion > 4) {
                    applyEnterAnimation();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK removes the pointer index bits, so second-finger events match the POINTER
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:// 主点按下
                // 记录ImageView当前的移动位置
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = modeDrag;
                break;
            // Lifting either finger of a pinch stops all movement until a new down event, so the
            // drag never jumps to the remaining finger.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = modeNone;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:// 副点按下
                // A pinch starts only when the fingers are more than 10 px apart; closer touches
                // stay in drag mode, avoiding a near-zero divisor.
                lastSpacing = calculateSpacing(event);
                if (calculateSpacing(event) > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidpoint(midPoint, event);
                    touchMode = modeZoom;
                }
                break;
            case MotionEvent.ACTION_UP:// 主点松开
                touchMode = modeNone;
                break;
            case MotionEvent.ACTION_MOVE:// 移动
                if (touchMode == modeDrag) {
                    // Rebuilding from savedMatrix makes dx and dy the total movement since the
                    // finger went down, not since the last event.
                    imageMatrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    imageMatrix.postTranslate(dx, dy);
                } else if (touchMode == modeZoom) {
                    float spacing = calculateSpacing(event);
                    if (spacing > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Ratio against the starting distance: fingers 200 px apart growing to 300
                        // px give 1.5 times savedMatrix, about the midpoint fixed at pointer-down.
                        float scale = spacing / lastSpacing;
                        imageMatrix.postScale(scale, scale, midPoint.x,
                                midPoint.y);
                    }
                }
                break;
            default:
                break;
        }
        imageView.setImageMatrix(imageMatrix);
        // 限制缩放比例并居中图片
        updateImageMatrix();
        return true;
    }

    /**
     * Limit the scaling
     */
    private void updateImageMatrix() {
        // 手动缩放时，应限制缩放比例，超出上限时恢复到上一次的矩阵
        float[] vals = new float[9];
        // vals is read once, so both limits test the scale as it was before this method changed
        // the matrix.
        imageMatrix.getValues(vals);
        if (touchMode == modeZoom) {
            // 根据ScaleX限制缩放的最小值和最大值，相应Y轴也跟着变化
            if (vals[Matrix.MSCALE_X] < minScale) {
                // setScale replaces the whole matrix and also drops translation, so an image
                // shrunk to 0.5 goes back to 1 at the origin before centerImage repositions it.
                imageMatrix.setScale(minScale, minScale);
            }
            // Over the limit, the zoom is undone back to the matrix saved when the pinch began.
            if (vals[Matrix.MSCALE_X] > maxScale) {
                imageMatrix.set(savedMatrix);
            }
        }

        // center
        centerImage(true, true);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_picture_processing;
    }

    /**
     * Straight-line distance between pointers 0 and 1; it is only called while two pointers are
     * down, since getX(1) needs a second one.
     */
    private float calculateSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes into the given point rather than returning a new one; the result is the pivot for the
     * whole pinch.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        // 获取两个触摸点的中点
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public static void start(boolean isFinish, String path) {
        // The path goes under "ori_picture_path", the key setupPicture reads first.
        Bundle args = new Bundle();
        args.putString("ori_picture_path", path);
        // The flag is passed both as the isFinish extra and to ActivityStack.startActivity.
        args.putBoolean("isFinish", isFinish);
        ActivityStack.getInstance().startActivity(PictureProcessingActivity.class, isFinish,
                args);
    }

    @Override
    public View getImmersiveView() {
        // Resolves the toolbar layout and returns it as the view for immersive handling.
        toolbarLayout = resolveView(toolbarLayout,
                IdRes.process_toolbar);
        return toolbarLayout;
    }

    /**
     * 读取分享传入的图片路径
     */
    private void readSendIntent(Intent intent) {
        // If there is no stream extra, currentPath keeps its empty value from the intent.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            currentPath = getPathFromUri(uri);
        }
    }

    /**
     * 查询Uri对应的文件路径
     */
    private String getPathFromUri(Uri contentUri) {
        String filePath = null;
        // Asks the content resolver for the file-path column of the shared image.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, filePathColumn,
                null, null, null);
        // A null cursor means the query could not run; null is returned and the image load is left
        // to handle it.
        if (null == cursor) {
            return filePath;
        }
        // An empty cursor leaves filePath null; the cursor is closed on every path after a
        // successful query.
        if (cursor.moveToFirst()) {
            // without a DATA column (e.g. another app's FileProvider) the uri, which loadBitmap reads
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            filePath = columnIndex < 0 ? contentUri.toString() : cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

}
