/*
 * Runs a drawing screen over a stored screenshot. launch passes the picture path as an extra, and
 * initViews loads that bitmap and hands it to a CustomPaint view. Bottom-bar and panel clicks then
 * forward the tool number, color, stroke size, eraser size and transparency to that view. The view
 * calls back through onTouchDown, which closes every option panel, and onStateChanged, which
 * refreshes the undo and redo icons. The canSave flag decides whether saving writes the view's
 * bitmap to a new path and reopens the processing screen on it; back reopens that screen on the
 * original path instead.
 */
package com.zalnolia.screenshot.activity.main;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.view.picturecustomview.CustomPaint;

import app.display.util.AppStrings.DialogStrings;
import app.display.util.AppStrings.HintStrings;
import app.display.util.AppStrings.ScreenshotPaths;
import app.activity.ActivityStack;
import res.R;
import app.bitmap.effect.Logger;

/**
 * Implements both CustomPaint listener interfaces so the paint view can call onTouchDown and
 * onStateChanged; initViews registers this activity on the view.
 */
public class PicturePaintActivity extends MyBaseActivity implements
		CustomPaint.TouchListener, CustomPaint.CallBackListener {

	/**
	 * Source image read from oriPicturePath; stays null when loading throws, and onDestroy
	 * recycles it.
	 */
	private Bitmap bitmap;
	private SeekBar transparencySeekBar;
	private SeekBar sizeSeekBar;
	private GradientDrawable buttonBackground;
	private GradientDrawable selectedColorBackground;
	private Button colorButton0;
	private Button colorButton1;
	private Button colorButton2;
	private Button colorButton3;
	private Button colorButton4;
	private Button colorButton5;
	private Button colorButton6;
	private Button colorButton7;
	private Button colorButton8;
	private Button colorButton9;
	private Button colorButton10;
	private Button colorButton11;
	private SeekBar eraserSeekBar;
	private HorizontalScrollView colorScroll;
	private HorizontalScrollView graphScroll;
	private RelativeLayout eraserLayout;
	private LinearLayout penLayout;
	private CustomPaint paintView;
	private String oriPicturePath;
	/**
	 * Twelve ARGB swatch colors indexed in step with colorButton0 to colorButton11: index i fills
	 * button i in initViews, and colorClick maps the same button id back to index i, so a swatch's
	 * fill always matches the paint color it selects.
	 */
	private int[] colors;
	private RelativeLayout rootContainer;
	/**
	 * Set on the first canvas touch; until then undo and redo leave the view's availability flags
	 * alone.
	 */
	private boolean hasTouched = false;
	/**
	 * Chooses between writing a file and showing the unchanged toast in btSave. It becomes true
	 * after init, redo, pen and shape-panel clicks, and false after clear or after an undo taken
	 * while isUndoEmpty was already true.
	 */
	private boolean canSave;

	// 恢复底部各工具按钮的未选中状态
	private void resetBottomBar() {
		// Only the text of the color item is reset, because its image background shows the
		// currently selected color rather than a selected or unselected icon.
		penImage.setImageResource(R.drawable.ic_paint_pen_n);
		penText.setTextColor(0xffffffff);
		graphImage.setImageResource(R.drawable.ic_paint_shape_n);
		graphText.setTextColor(0xffffffff);
		eraserImage.setImageResource(R.drawable.ic_paint_eraser_n);
		eraserText.setTextColor(0xffffffff);
		colorText.setTextColor(0xffffffff);
	}

	/**
	 * Must run before initListeners, which attaches listeners to the seek bars looked up here.
	 */
	private void initViews() {

		colors = new int[] { 0xffd44736, 0xff3da939, 0xff31a4e5, 0xffeeb22d,
				0xffd05720, 0xff5045a3, 0xff59c3d0, 0xfff68a0c, 0xff000000,
				0xff808080, 0xffd0d0d0, 0xffffffff };

		paintView = resolveView(paintView, R.id.iv_paint);
		paintView.setTouchListener(this);
		paintView.setCallBackListener(this);

		// Key must match the one written by launch.
		oriPicturePath = getIntent().getStringExtra("ori_picture_path");
		// Any Throwable from loading, not only running out of memory, closes the screen. finish()
		// does not return from this method, so the lookups below still run.
		try {
			bitmap = ScreenshotStorage.getInstance(this).loadBitmap(
					oriPicturePath);
		} catch (Throwable e2) { // OOM
			Logger
					.logPrint(HintStrings.hintText);
			System.gc();
			finish();
			if (sdkVersion > 4)
				applyResumeAnimation();
		}
		// After a failed load bitmap is still null, so the view is given no source image.
		if (bitmap != null) {
			try {
				paintView.setSourceBitmap(bitmap);
			} catch (Throwable e) { // OOM
				Logger
						.logPrint(HintStrings.hintText);
				System.gc();
				finish();
				if (sdkVersion > 4)
					applyResumeAnimation();
			}
		}

		penLayout = resolveView(penLayout, R.id.ll_pen_options);

		sizeSeekBar = resolveView(sizeSeekBar, R.id.sb_size);
		transparencySeekBar = resolveView(transparencySeekBar,
				R.id.sb_transparency);
		// 设置粗细最大值为50，默认设置为10
		sizeSeekBar.setMax(50);
		sizeSeekBar.setProgress(10);
		// 设置透明度最大值为100，默认设置为0
		transparencySeekBar.setMax(100);
		transparencySeekBar.setProgress(0);
		// 颜色--------------------------
		colorScroll = resolveView(colorScroll,
				R.id.hsv_color);

		colorButton0 = resolveView(colorButton0, R.id.bt_black);
		// One field is reused for all twelve swatches; each button's background must be a
		// GradientDrawable or the cast throws.
		buttonBackground = (GradientDrawable) colorButton0.getBackground();
		buttonBackground.setColor(colors[0]);

		colorButton1 = resolveView(colorButton1, R.id.bt_gray);
		buttonBackground = (GradientDrawable) colorButton1.getBackground();
		buttonBackground.setColor(colors[1]);

		colorButton2 = resolveView(colorButton2, R.id.bt_white);
		buttonBackground = (GradientDrawable) colorButton2.getBackground();
		buttonBackground.setColor(colors[2]);

		colorButton3 = resolveView(colorButton3, R.id.bt_maroon);
		buttonBackground = (GradientDrawable) colorButton3.getBackground();
		buttonBackground.setColor(colors[3]);

		colorButton4 = resolveView(colorButton4, R.id.bt_yellow);
		buttonBackground = (GradientDrawable) colorButton4.getBackground();
		buttonBackground.setColor(colors[4]);

		colorButton5 = resolveView(colorButton5, R.id.bt_olive);
		buttonBackground = (GradientDrawable) colorButton5.getBackground();
		buttonBackground.setColor(colors[5]);

		colorButton6 = resolveView(colorButton6, R.id.bt_lime);
		buttonBackground = (GradientDrawable) colorButton6.getBackground();
		buttonBackground.setColor(colors[6]);

		colorButton7 = resolveView(colorButton7, R.id.bt_green);
		buttonBackground = (GradientDrawable) colorButton7.getBackground();
		buttonBackground.setColor(colors[7]);

		colorButton8 = resolveView(colorButton8, R.id.bt_red);
		buttonBackground = (GradientDrawable) colorButton8.getBackground();
		buttonBackground.setColor(colors[8]);

		colorButton9 = resolveView(colorButton9, R.id.bt_blue);
		buttonBackground = (GradientDrawable) colorButton9.getBackground();
		buttonBackground.setColor(colors[9]);

		colorButton10 = resolveView(colorButton10, R.id.bt_purple);
		buttonBackground = (GradientDrawable) colorButton10.getBackground();
		buttonBackground.setColor(colors[10]);

		colorButton11 = resolveView(colorButton11, R.id.bt_orange);
		buttonBackground = (GradientDrawable) colorButton11.getBackground();
		buttonBackground.setColor(colors[11]);

		// 图型---------------------------------------
		graphScroll = resolveView(graphScroll,
				R.id.hsv_graph);

		eraserLayout = resolveView(eraserLayout,
				R.id.rl_eraser);
		eraserSeekBar = resolveView(eraserSeekBar, R.id.sb_eraser);
		// Same 0 to 50 range as the size bar; its live preview halves the value the same way.
		eraserSeekBar.setMax(50);
		eraserSeekBar.setProgress(0);

		penImage = resolveView(penImage, R.id.iv_btpen);
		penText = resolveView(penText, R.id.tv_btpen);
		graphImage = resolveView(graphImage, R.id.iv_btgraph);
		graphText = resolveView(graphText, R.id.tv_btgraph);
		eraserImage = resolveView(eraserImage, R.id.iv_bt_eraser);
		eraserText = resolveView(eraserText, R.id.tv_bt_eraser);
		colorImage = resolveView(colorImage, R.id.iv_btcolor);
		// The color item's background doubles as the indicator of the selected color and starts as
		// opaque black.
		selectedColorBackground = (GradientDrawable) colorImage
				.getBackground();
		selectedColorBackground.setColor(0xff000000);
		colorText = resolveView(colorText, R.id.tv_btcolor);
		buttonUndo = resolveView(buttonUndo, R.id.iv_btundo);
		buttonRedo = resolveView(buttonRedo,
				R.id.iv_btrevocation);

		// Both icons start in the unavailable state until onStateChanged reports otherwise.
		buttonUndo.setImageResource(R.drawable.ic_paint_undo_n);// 撤销不可用
		buttonRedo.setImageResource(R.drawable.ic_paint_redo_n);// 恢复不可用

		// Starting true lets the user save even before drawing anything.
		canSave = true;
		// 工具编号：0 画笔，1 橡皮擦，2-10 图形
		paintView.setCurrentPaintTool(0);
		paintView.setDrawEnabled(true);
	}

	/**
	 * These views are assigned in initViews, which runs before any click handler can use them.
	 */
	private ImageView penImage;
	private TextView penText;
	private ImageView graphImage;
	private TextView graphText;
	private ImageView eraserImage;
	private TextView eraserText;
	private ImageView colorImage;
	private TextView colorText;
	private ImageView buttonUndo;
	private ImageView buttonRedo;
	/**
	 * Result of the most recent saveBitmap call.
	 */
	private boolean isSaved;

	private void initListeners() {

		// sizeSeekBarListener---------------------------
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// The stroke size reaches the view only when the thumb is released, and the
				// preview is switched off at the same time.
				int progress = seekBar.getProgress();
				paintView.setSize(progress);
				paintView.setShowSmallBitmap(false);
				paintView.invalidate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Shows a live preview at half the progress, for example 20 becomes
				// setSmallBitmap(10). Building it can throw, which closes the screen as in
				// initViews.
				paintView.setShowSmallBitmap(true);
				try {
					paintView.setSmallBitmap(progress / 2);
				} catch (Throwable e) { // OOM
					Logger
							.logPrint(HintStrings.hintText);
					System.gc();
					finish();
					if (sdkVersion > 4)
						applyResumeAnimation();
				}
				paintView.invalidate();

			}
		});

		// transparencySeekBarListener---------------------------
		transparencySeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						int progress = seekBar.getProgress();
						// Inverts the scale: progress 0 sends 100 and progress 30 sends 70. The
						// value is applied only on release because onProgressChanged is empty.
						paintView.setTrans(100 - progress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});

		eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				int progress = seekBar.getProgress();
				// Eraser size is committed on release, and the preview is hidden again.
				paintView.setEraserSize(progress);
				paintView.setShowSmallBitmap(false);
				paintView.invalidate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				paintView.setShowSmallBitmap(true);
				try {
					paintView.setSmallBitmap(progress / 2);
				} catch (Throwable e) { // OOM
					Logger
							.logPrint(HintStrings.hintText);
					System.gc();
					finish();
					if (sdkVersion > 4)
						applyResumeAnimation();
				}
				paintView.invalidate();
			}
		});
	}

	/**
	 * Puts the path under the key read by initViews. clearTask is passed both as the isFinish
	 * extra and to ActivityStack.
	 */
	public static void launch(boolean clearTask, String fileName) {
		Bundle bundle = new Bundle();
		bundle.putString("ori_picture_path", fileName);
		bundle.putBoolean("isFinish", clearTask);
		ActivityStack.getInstance().startActivity(
				PicturePaintActivity.class, clearTask, bundle);
	}

	@Override
	public void initContentView(Bundle savedInstanceState) {
		// Order matters: the listeners need the views found in initViews.
		initViews();
		initListeners();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.iv_bottom_paint;
	}

	@Override
	public void onTouchDown() {
		// Any canvas touch closes all four option panels and clears the bar highlighting, so
		// panels never stay over the drawing.
		penLayout.setVisibility(View.GONE);
		graphScroll.setVisibility(View.GONE);
		eraserLayout.setVisibility(View.GONE);
		colorScroll.setVisibility(View.GONE);

		resetBottomBar();
		hasTouched = true;
	}

	/**
	 * Every click first unhighlights the whole bar; the pen, shape and eraser cases then highlight
	 * their own item again only when they open its panel.
	 */
	public void btClick(View view) {
		resetBottomBar();

		switch (view.getId()) {

		case R.id.ll_btundo:
			// Only after a touch does an undo mark redo as available, through the flag that
			// onStateChanged reads for the redo icon. isUndoEmpty is checked before undo() runs,
			// so canSave drops only when nothing was left to undo.
			if (hasTouched)
				paintView.setIsAdvance(true);
			if (paintView.isUndoEmpty()) {
				canSave = false;
			}
			paintView.undo();
			paintView.invalidate();
			break;
		case R.id.ll_btrevocation:
			// A redo marks undo as available, through the flag that onStateChanged reads for the
			// undo icon.
			if (hasTouched)
				paintView.setIsRevocation(true);
			canSave = true;
			paintView.redo();
			paintView.invalidate();
			break;
		// Drawing stays off after clearing until pen, eraser or a shape is picked, since each of
		// those calls setDrawEnabled(true).
		case R.id.iv_clearpaint:
			canSave = false;
			paintView.clear();
			paintView.setDrawEnabled(false);
			penLayout.setVisibility(View.GONE);
			colorScroll.setVisibility(View.GONE);
			graphScroll.setVisibility(View.GONE);
			break;
		// Clears the text file and reopens processing on the original path, so the drawing is not
		// kept.
		case R.id.iv_back:
			ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
			PictureProcessingActivity.start(true, oriPicturePath);
			finish();
			if (sdkVersion > 4)
				applyResumeAnimation();
			break;
		case R.id.ll_btpen:
			canSave = true;
			// Pen is tool 0 and is selected whether its panel is opening or closing.
			paintView.setCurrentPaintTool(0);
			paintView.setDrawEnabled(true);
			if (penLayout.getVisibility() == View.VISIBLE) {
				penLayout.setVisibility(View.GONE);
				penImage.setImageResource(R.drawable.ic_paint_pen_n);
				penText.setTextColor(0xffffffff);
			} else {
				penLayout.setVisibility(View.VISIBLE);
				penImage.setImageResource(R.drawable.ic_paint_pen_p);
				penText.setTextColor(0xff909090);
			}
			colorScroll.setVisibility(View.GONE);
			graphScroll.setVisibility(View.GONE);
			eraserLayout.setVisibility(View.GONE);
			break;
		case R.id.ll_btgraph:
			// This only toggles the shape panel; the shape tool itself is chosen later in
			// graphClick.
			canSave = true;
			if (graphScroll.getVisibility() == View.GONE) {
				graphScroll.setVisibility(View.VISIBLE);
				graphImage.setImageResource(R.drawable.ic_paint_shape_p);
				graphText.setTextColor(0xff909090);
			} else {
				graphScroll.setVisibility(View.GONE);
				graphImage.setImageResource(R.drawable.ic_paint_shape_n);
				graphText.setTextColor(0xffffffff);
			}
			penLayout.setVisibility(View.GONE);
			colorScroll.setVisibility(View.GONE);
			eraserLayout.setVisibility(View.GONE);

			break;
		case R.id.ll_bt_eraser:
			if (eraserLayout.getVisibility() == View.GONE) {
				eraserLayout.setVisibility(View.VISIBLE);
				eraserImage.setImageResource(R.drawable.ic_paint_eraser_p);
				eraserText.setTextColor(0xff909090);
			} else {
				eraserLayout.setVisibility(View.GONE);
				eraserImage.setImageResource(R.drawable.ic_paint_eraser_n);
				eraserText.setTextColor(0xffffffff);
			}

			// Eraser is tool 1 and is selected on every click of this item, even when the click
			// closes its panel.
			paintView.setCurrentPaintTool(1);
			paintView.setDrawEnabled(true);
			penLayout.setVisibility(View.GONE);
			colorScroll.setVisibility(View.GONE);
			graphScroll.setVisibility(View.GONE);
			break;
		case R.id.ll_btcolor:
			// Only the text color toggles, because the item's image shows the selected swatch.
			if (colorScroll.getVisibility() == View.VISIBLE) {
				colorScroll.setVisibility(View.GONE);
				colorText.setTextColor(0xffffffff);
			} else {
				colorScroll.setVisibility(View.VISIBLE);
				colorText.setTextColor(0xff909090);
			}
			penLayout.setVisibility(View.GONE);
			graphScroll.setVisibility(View.GONE);
			eraserLayout.setVisibility(View.GONE);
			break;
		case R.id.btSave:
			if (canSave) {
				penLayout.setVisibility(View.GONE);
				colorScroll.setVisibility(View.GONE);
				graphScroll.setVisibility(View.GONE);
				eraserLayout.setVisibility(View.GONE);
				// Each save asks for a new path, so the original file is left unchanged.
				String path = ScreenshotStorage.getInstance(MyApplication.getInstance()).createScreenshotPath();
				Bitmap bitmap = paintView.getBitmap();
				isSaved = ScreenshotStorage.getInstance(MyApplication.getInstance()).saveBitmap(path, bitmap);
				// Only a written file is flagged compiled and opened in processing; a failed
				// write keeps this screen and its drawing.
				if (isSaved) {
					SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(true);
					PictureProcessingActivity.start(true, path);
					if (sdkVersion > 4)
						applyResumeAnimation();
				} else {
					ToastUtils.showStyledToast(MyApplication.getInstance(), ScreenshotPaths.failedMessage);
				}
			} else {
				ToastUtils.showStyledToast(MyApplication.getInstance(), 
						DialogStrings.unchangedMessage);
			}
			break;
		}
	}

	/**
	 * Closes the color panel, then applies the chosen swatch to both the indicator and the paint
	 * view.
	 */
	public void colorClick(View view) {
		resetBottomBar();

		colorScroll.setVisibility(View.GONE);
		// Falls back to index 8 when the id matches no swatch.
		int selectedColor = colors[8];
		switch (view.getId()) {

		case R.id.bt_black:
			selectedColor = colors[0];
			break;
		case R.id.bt_gray:
			selectedColor = colors[1];
			break;
		case R.id.bt_white:
			selectedColor = colors[2];
			break;
		case R.id.bt_maroon:
			selectedColor = colors[3];
			break;
		case R.id.bt_yellow:
			selectedColor = colors[4];
			break;
		case R.id.bt_olive:
			selectedColor = colors[5];
			break;
		case R.id.bt_lime:
			selectedColor = colors[6];
			break;
		case R.id.bt_green:
			selectedColor = colors[7];
			break;
		case R.id.bt_red:
			selectedColor = colors[8];
			break;
		case R.id.bt_blue:
			selectedColor = colors[9];
			break;
		case R.id.bt_purple:
			selectedColor = colors[10];
			break;
		case R.id.bt_orange:
			selectedColor = colors[11];
			break;
		}
		selectedColorBackground = (GradientDrawable) colorImage.getBackground();
		selectedColorBackground.setColor(selectedColor);
		paintView.setColor(selectedColor);
	}

	/**
	 * Maps each shape button to a tool number between 2 and 10, as noted in initViews. Rectangle,
	 * circle and ellipse use 8 to 10, and arrow to polygon use 2 to 7.
	 */
	public void graphClick(View view) {
		resetBottomBar();

		switch (view.getId()) {

		case R.id.bt_rectangle:
			paintView.setCurrentPaintTool(8);
			paintView.setDrawEnabled(true);
			break;
		case R.id.bt_circle:
			paintView.setCurrentPaintTool(9);
			paintView.setDrawEnabled(true);
			break;
		case R.id.bt_ellipse:
			paintView.setCurrentPaintTool(10);
			paintView.setDrawEnabled(true);
			break;
		case R.id.bt_arrow:
			paintView.setCurrentPaintTool(2);
			paintView.setDrawEnabled(true);
			break;
		case R.id.bt_oblong:
			paintView.setCurrentPaintTool(3);
			paintView.setDrawEnabled(true);
			break;
		case R.id.bt_triangle:
			paintView.setCurrentPaintTool(4);
			paintView.setDrawEnabled(true);
			break;
		case R.id.bt_pentacle:
			paintView.setCurrentPaintTool(5);
			paintView.setDrawEnabled(true);
			break;
		case R.id.bt_hexagon:
			paintView.setCurrentPaintTool(6);
			paintView.setDrawEnabled(true);
			break;
		case R.id.bt_polygon:
			paintView.setCurrentPaintTool(7);
			paintView.setDrawEnabled(true);
			break;
		}
		graphScroll.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles only the source bitmap loaded here; the view's own bitmap is not touched.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 makes a held key act once. Back is consumed here and reopens
		// processing on the original path, as iv_back does.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
			PictureProcessingActivity.start(true, oriPicturePath);
			if (sdkVersion > 4)
				applyResumeAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean shouldUseImmersive() {
		return true;
	}

	@Override
	protected String getStatisticsPageName() {
		return "paint";
	}

	@Override
	public View getImmersiveView() {
		rootContainer = resolveView(rootContainer,
				R.id.rl_root);
		return rootContainer;
	}

	@Override
	public void onStateChanged() {
		if (paintView.getIsRevocation()) {// 撤销可用
			buttonUndo.setImageResource(R.drawable.ic_paint_undo_p);
		} else {
			buttonUndo.setImageResource(R.drawable.ic_paint_undo_n);// 撤销不可用
		}
		if (paintView.getIsAdvance()) {// 恢复可用
			buttonRedo.setImageResource(R.drawable.ic_paint_redo_p);
		} else {
			buttonRedo.setImageResource(R.drawable.ic_paint_redo_n);// 恢复不可用
		}

	}

}
