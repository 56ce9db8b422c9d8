/*
 * Loads the picture named by the launch path into a render view and lays a TextSticker over it.
 * The user edits the sticker's text, opacity and color through three bottom panels. Opening one
 * panel hides the others, and resetToolbarIcons clears the highlights before each click highlights
 * its own panel again. Text flows from the EditText through a TextWatcher into the sticker, and
 * back from the sticker into the field when the sticker reports action 2. Saving writes the
 * rendered bitmap to a new storage path, marks settings compiled and reopens
 * PictureProcessingActivity on that file. Back reopens it on the original path.
 */
package com.zalnolia.screenshot.activity.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.bitmap.effect.Logger;
import app.display.util.AppStrings.DialogStrings;
import app.display.util.AppStrings.HintStrings;
import app.display.util.AppStrings.ScreenshotPaths;
import app.display.util.AppStrings.TitleStrings;
import app.editor.api.ActionListener;
import app.editor.api.TextSticker;

import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.view.bitmapeditor.BitmapRenderImplDefault;

import app.activity.ActivityStack;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

/**
 * Screen that places one text sticker over a loaded picture and saves the combined result as a new
 * file. The placeholder TitleStrings.placeholder also means "no text entered": while the sticker
 * shows it, saving is refused.
 */
public class PictureFontActivity extends MyBaseActivity implements ActionListener {

    /**
     * Fetched once in initViews from the input field's context; used only to hide the keyboard
     * when the text panel is closed or cleared.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Path read from the launch extra. The back button and the back key both reopen this path,
     * while a successful save opens the new file instead.
     */
    private String originalPicturePath;
    /**
     * Source picture loaded in initViews and handed to renderView; onDestroy recycles it. The save
     * branch declares its own local bitmap, so the processed image is not this field and is not
     * recycled here.
     */
    private Bitmap bitmap;

    //view
    private BitmapRenderImplDefault renderView;
    /**
     * Drawn on renderView. Its text is the state shared by the input field, onAction and the save
     * check.
     */
    private TextSticker textSticker;
    private RelativeLayout sizePanel, textInputPanel;
    private SeekBar sizeSeekBar;
    private HorizontalScrollView colorScroll;
    /**
     * Twelve swatches, each tied by its layout id to the colorPalette entry in the same order: bt1
     * to index 0, through bt12 to index 11.
     */
    private Button colorButton0, colorButton1, colorButton2, colorButton3,
            colorButton4, colorButton5, colorButton6, colorButton7,
            colorButton8, colorButton9, colorButton10, colorButton11;

    private ImageView sizeIcon, textIcon, colorPreviewIcon;
    private TextView sizeLabel, textLabel, colorLabel;
    private EditText textInput;
    private RelativeLayout topBar;

    /**
     * buttonBackground serves only as scratch while the swatches are tinted in initViews;
     * colorPreviewDrawable is the background of colorPreviewIcon and shows the chosen text color.
     */
    private GradientDrawable colorPreviewDrawable, buttonBackground;
    private int[] colorPalette;
    /**
     * Result of the last save attempt; it is read only right after it is set.
     */
    private boolean saved;

    /**
     * Returns the size and text icons and all three labels to the unselected white look.
     * colorPreviewIcon is left alone, so it keeps showing the picked color.
     */
    private void resetToolbarIcons() {
        sizeIcon.setImageResource(DrawableRes.font_size_normal);
        sizeLabel.setTextColor(0xffffffff);
        textIcon.setImageResource(DrawableRes.font_input_normal);
        textLabel.setTextColor(0xffffffff);
        colorLabel.setTextColor(0xffffffff);
    }

    private void initViews() {
        // Index 8 is opaque black, the same value given to the preview swatch below and used as
        // colorClick's fallback, so the preview starts out matching that default.
        colorPalette = new int[]{//12中颜色
                0xffd44736, 0xff3da939, 0xff31a4e5, 0xffeeb22d,
                0xffd05720, 0xff5045a3, 0xff59c3d0, 0xfff68a0c,
                0xff000000, 0xff808080, 0xffd0d0d0, 0xffffffff
        };

        renderView = findViewById(IdRes.fr_picture_font_bgLayer_id);
        renderView.setBackgroundColor(this.getResources().getColor(ColorRes.window_content_background2));
        textSticker = new TextSticker(renderView);
        textSticker.addListener(this);//增加监听器

        //文本编辑与添加最终保存的图片
        originalPicturePath = getIntent().getStringExtra("ori_picture_path");
        // If loading throws, the error is logged, a collection is requested and the screen
        // finishes. bitmap then stays null, so the next block skips setSourceBitmap.
        try {
            bitmap = ScreenshotStorage.getInstance(PictureFontActivity.this).loadBitmap(originalPicturePath);
        } catch (Throwable t) {
            Logger.logPrint(HintStrings.hintText);
            System.gc();
            finish();
            if (sdkVersion > 4) applyResumeAnimation();
        }

        if (bitmap != null) {
            try {
                renderView.setSourceBitmap(bitmap);
            } catch (Throwable t) {
                Logger.logPrint(HintStrings.hintText);
                System.gc();
                finish();
                if (sdkVersion > 4) applyResumeAnimation();
            }
        }

        textInputPanel = resolveView(textInputPanel, IdRes.fr_picture_font_layer_id);
        textInput = resolveView(textInput, IdRes.fr_picture_font_edit_id);
        inputMethodManager = (InputMethodManager) textInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        colorScroll = resolveView(colorScroll, IdRes.fr_picture_font_color_scroll_id);
        colorButton0 = resolveView(colorButton0, IdRes.fr_picture_font_color_bt1_id);
        // Each swatch background must be a GradientDrawable or this cast throws; its fill is then
        // set to the matching palette entry.
        buttonBackground = (GradientDrawable) colorButton0.getBackground();
        buttonBackground.setColor(this.colorPalette[0]);
        colorButton1 = resolveView(colorButton1, IdRes.fr_picture_font_color_bt2_id);
        buttonBackground = (GradientDrawable) colorButton1.getBackground();
        buttonBackground.setColor(this.colorPalette[1]);
        colorButton2 = resolveView(colorButton2, IdRes.fr_picture_font_color_bt3_id);
        buttonBackground = (GradientDrawable) colorButton2.getBackground();
        buttonBackground.setColor(this.colorPalette[2]);
        colorButton3 = resolveView(colorButton3, IdRes.fr_picture_font_color_bt4_id);
        buttonBackground = (GradientDrawable) colorButton3.getBackground();
        buttonBackground.setColor(this.colorPalette[3]);
        colorButton4 = resolveView(colorButton4, IdRes.fr_picture_font_color_bt5_id);
        buttonBackground = (GradientDrawable) colorButton4.getBackground();
        buttonBackground.setColor(this.colorPalette[4]);
        colorButton5 = resolveView(colorButton5, IdRes.fr_picture_font_color_bt6_id);
        buttonBackground = (GradientDrawable) colorButton5.getBackground();
        buttonBackground.setColor(this.colorPalette[5]);
        colorButton6 = resolveView(colorButton6, IdRes.fr_picture_font_color_bt7_id);
        buttonBackground = (GradientDrawable) colorButton6.getBackground();
        buttonBackground.setColor(this.colorPalette[6]);
        colorButton7 = resolveView(colorButton7, IdRes.fr_picture_font_color_bt8_id);
        buttonBackground = (GradientDrawable) colorButton7.getBackground();
        buttonBackground.setColor(this.colorPalette[7]);
        colorButton8 = resolveView(colorButton8, IdRes.fr_picture_font_color_bt9_id);
        buttonBackground = (GradientDrawable) colorButton8.getBackground();
        buttonBackground.setColor(this.colorPalette[8]);
        colorButton9 = resolveView(colorButton9, IdRes.fr_picture_font_color_bt10_id);
        buttonBackground = (GradientDrawable) colorButton9.getBackground();
        buttonBackground.setColor(this.colorPalette[9]);
        colorButton10 = resolveView(colorButton10, IdRes.fr_picture_font_color_bt11_id);
        buttonBackground = (GradientDrawable) colorButton10.getBackground();
        buttonBackground.setColor(this.colorPalette[10]);
        colorButton11 = resolveView(colorButton11, IdRes.fr_picture_font_color_bt12_id);
        buttonBackground = (GradientDrawable) colorButton11.getBackground();
        buttonBackground.setColor(this.colorPalette[11]);
        sizePanel = resolveView(sizePanel, IdRes.fr_picture_font_size_layer_id);
        sizeSeekBar = resolveView(sizeSeekBar, IdRes.fr_picture_font_size_seekbar_id);
        sizeIcon = resolveView(sizeIcon, IdRes.fr_picture_font_size_icon_id);
        sizeLabel = resolveView(sizeLabel, IdRes.fr_picture_font_size_label_id);
        textIcon = resolveView(textIcon, IdRes.fr_picture_font_input_icon_id);
        textLabel = resolveView(textLabel, IdRes.fr_picture_font_input_label_id);
        colorPreviewIcon = resolveView(colorPreviewIcon, IdRes.fr_picture_font_color_icon_id);
        colorPreviewDrawable = (GradientDrawable) colorPreviewIcon.getBackground();
        colorPreviewDrawable.setColor(0xff000000);
        colorLabel = resolveView(colorLabel, IdRes.fr_picture_font_color_label_id);

        // The screen opens with the text panel shown and highlighted and the sticker showing the
        // placeholder, so saving is refused until something is typed.
        textInputPanel.setVisibility(View.VISIBLE);
        textIcon.setImageResource(DrawableRes.font_input_selected);
        textLabel.setTextColor(0xff909090);
        textSticker.setText(TitleStrings.placeholder);//直接编辑文本框

        //添加文本跟多的监听事件
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//同步修改文本

                if (TextUtils.isEmpty(s)) {
                    textSticker.setText(TitleStrings.placeholder);
                } else {
                    textSticker.setText(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The bar runs from 0 to 100. setProgress(0) runs before the listener is attached, so it
        // does not touch the sticker; the sticker's alpha is first set by the user's first move.
        sizeSeekBar.setMax(100);//透明度调节
        sizeSeekBar.setProgress(0);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {//进度改变

                // The mapping is inverted: progress 0 gives alpha 100, progress 30 gives 70, and
                // 100 gives 0.
                textSticker.setAlpha(100 - progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 启动该Activity的方法
     *
     * @param isFinish 是否结束之前的Activity
     * @param PicPath  图片的路径
     */
    public static void launch(boolean isFinish, String PicPath) {
        // The "ori_picture_path" key is the one initViews reads back with getStringExtra; isFinish
        // goes both into the bundle and to startActivity.
        Bundle bundle = new Bundle();
        bundle.putString("ori_picture_path", PicPath);
        bundle.putBoolean("isFinish", isFinish);
        ActivityStack.getInstance().startActivity(PictureFontActivity.class, isFinish, bundle);
    }

    @Override
    public void initContentView(Bundle savedInstanceState) {
        // Every view lookup and listener is set up here, so btClick, colorClick and onAction
        // depend on it having run first.
        initViews();
    }

    //点击处理
    public void btClick(View view) {
        // Clearing all highlights first lets each branch below set only the look of the panel it
        // leaves open.
        resetToolbarIcons();
        int id = view.getId();

        // Discards the edit: the processing screen is reopened on originalPicturePath before this
        // one finishes.
        if (id == IdRes.fr_picture_font_back_id) {//返回上一层
//舍弃修改后，原图依旧不变
            ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
            PictureProcessingActivity.start(true, originalPicturePath);
            finish();
            if (sdkVersion > 4) applyResumeAnimation();
        } else if (id == IdRes.fr_picture_font_size_bt_id) {//调节透明度
            // Toggles the opacity bar. The text and color panels are hidden afterwards either way,
            // so at most one panel stays open.
            if (sizePanel.getVisibility() == View.GONE) {
                sizePanel.setVisibility(View.VISIBLE);
                sizeIcon.setImageResource(DrawableRes.font_size_selected);
                sizeLabel.setTextColor(0xff909090);
            } else {
                sizePanel.setVisibility(View.GONE);
                sizeIcon.setImageResource(DrawableRes.font_size_normal);
                sizeLabel.setTextColor(0xffffffff);
            }

            textInputPanel.setVisibility(View.GONE);
            colorScroll.setVisibility(View.GONE);
        } else if (id == IdRes.fr_picture_font_input_bt_id) {//修改文本内容
            sizePanel.setVisibility(View.GONE);
            colorScroll.setVisibility(View.GONE);

            // Reopening the text panel syncs the sticker from the field again by the TextWatcher's
            // rule, where an empty field gives the placeholder.
            if (textInputPanel.getVisibility() == View.GONE) {
                textInputPanel.setVisibility(View.VISIBLE);
                textIcon.setImageResource(DrawableRes.font_input_selected);
                textLabel.setTextColor(0xff909090);

                if (TextUtils.isEmpty(textInput.getText())) {
                    textSticker.setText(TitleStrings.placeholder);
                } else {
                    textSticker.setText(textInput.getText().toString());
                }
            } else {
                textInputPanel.setVisibility(View.GONE);
                textIcon.setImageResource(DrawableRes.font_input_normal);
                textLabel.setTextColor(0xffffffff);
            }
        } else if (id == IdRes.fr_picture_font_color_bar_id) {
            sizePanel.setVisibility(View.GONE);
            textInputPanel.setVisibility(View.GONE);

            // The color row has no icon to swap; only its label changes tint.
            if (colorScroll.getVisibility() == View.GONE) {
                colorScroll.setVisibility(View.VISIBLE);
                colorLabel.setTextColor(0xff909090);
            } else {
                colorScroll.setVisibility(View.GONE);
                colorLabel.setTextColor(0xffffffff);
            }
        } else if (id == IdRes.fr_picture_font_ok_id) {//保存
            Bitmap bitmap;
            // The refusal is a plain string comparison, so typing exactly the placeholder text is
            // also treated as no text.
            if (!TitleStrings.placeholder.equals(textSticker.getText())) {
                textInputPanel.setVisibility(View.GONE);
                sizePanel.setVisibility(View.GONE);
                colorScroll.setVisibility(View.GONE);

                // The processed bitmap from renderView goes to this newly created path;
                // originalPicturePath is not passed to saveBitmap.
                String path = ScreenshotStorage.getInstance(MyApplication.getInstance()).createScreenshotPath();//生成一个路径
                try {
                    bitmap = renderView.getProcessedBitmap();
                } catch (Throwable t) {
                    Logger.logPrint(HintStrings.hintText);
                    System.gc();
                    finish();
                    if (sdkVersion > 4) applyResumeAnimation();
                    bitmap = null;
                }
                saved = ScreenshotStorage.getInstance(MyApplication.getInstance()).saveBitmap(path, bitmap);
                // Only a written file is marked changed and opened; a failed write keeps the
                // screen and its edit.
                if (saved) {
                    SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(true);
                    PictureProcessingActivity.start(true, path);
                    if (sdkVersion > 4) applyResumeAnimation();
                } else {
                    ToastUtils.showStyledToast(MyApplication.getInstance(), ScreenshotPaths.failedMessage);
                }
            } else {
                ToastUtils.showStyledToast(MyApplication.getInstance(), DialogStrings.unchangedMessage);
            }
        } else if (id == IdRes.fr_picture_font_input_close_id) {//最下层：关闭文本编辑框
            // Hides the panel and the keyboard but keeps the typed text, so the sticker does not
            // change.
            textInputPanel.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else if (id == IdRes.fr_picture_font_input_clear_id) {//清空
            textInputPanel.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Emptying the field goes through the TextWatcher. The sticker then shows the
            // placeholder, and saving is refused until new text is typed.
            textInput.setText("");
        }
    }

    /**
     * Maps the tapped swatch's id to its palette entry, falling back to black (index 8) for any
     * other id. It applies the color to both the preview circle and the sticker text, and the
     * color row is hidden after each pick.
     */
    public void colorClick(View view) {

        resetToolbarIcons();
        int id = view.getId();
        int color = colorPalette[8];

        colorScroll.setVisibility(View.GONE);
        if (id == IdRes.fr_picture_font_color_bt1_id) {
            color = colorPalette[0];
        } else if (id == IdRes.fr_picture_font_color_bt2_id) {
            color = colorPalette[1];
        } else if (id == IdRes.fr_picture_font_color_bt3_id) {
            color = colorPalette[2];
        } else if (id == IdRes.fr_picture_font_color_bt4_id) {
            color = colorPalette[3];
        } else if (id == IdRes.fr_picture_font_color_bt5_id) {
            color = colorPalette[4];
        } else if (id == IdRes.fr_picture_font_color_bt6_id) {
            color = colorPalette[5];
        } else if (id == IdRes.fr_picture_font_color_bt7_id) {
            color = colorPalette[6];
        } else if (id == IdRes.fr_picture_font_color_bt8_id) {
            color = colorPalette[7];
        } else if (id == IdRes.fr_picture_font_color_bt9_id) {
            color = colorPalette[8];
        } else if (id == IdRes.fr_picture_font_color_bt10_id) {
            color = colorPalette[9];
        } else if (id == IdRes.fr_picture_font_color_bt11_id) {
            color = colorPalette[10];
        } else if (id == IdRes.fr_picture_font_color_bt12_id) {
            color = colorPalette[11];
        }
        colorPreviewDrawable = (GradientDrawable) colorPreviewIcon.getBackground();
        // mutate gives the preview its own drawable state, so recoloring it does not carry over to
        // other views that load the same background.
        colorPreviewDrawable.mutate();
        colorPreviewDrawable.setColor(color);
        textSticker.setTextColor(color);
    }

    /**
     * Called by the sticker, which registered this activity as its listener in initViews. Action 1
     * closes every open panel and restores its look. Action 2 does the same for the size and color
     * panels and toggles the text panel. Any other action id is ignored.
     */
    @Override
    public void onAction(int actionId, String key, Object info) {
        if (1 == actionId) {
            if (View.GONE != sizePanel.getVisibility()) {
                sizePanel.setVisibility(View.GONE);
                sizeIcon.setImageResource(DrawableRes.font_size_normal);
                sizeLabel.setTextColor(0xffffffff);
            }
            if (View.GONE != colorScroll.getVisibility()) {
                colorScroll.setVisibility(View.GONE);
                colorLabel.setTextColor(0xffffffff);
            }
            if (View.GONE != textInputPanel.getVisibility()) {
                textInputPanel.setVisibility(View.GONE);
                textIcon.setImageResource(DrawableRes.font_input_normal);
                textLabel.setTextColor(0xffffffff);
            }
        } else if (2 == actionId) {
            if (View.GONE != sizePanel.getVisibility()) {
                sizePanel.setVisibility(View.GONE);
                sizeIcon.setImageResource(DrawableRes.font_size_normal);
                sizeLabel.setTextColor(0xffffffff);
            }
            if (View.GONE != colorScroll.getVisibility()) {
                colorScroll.setVisibility(View.GONE);
                colorLabel.setTextColor(0xffffffff);
            }
            if (View.GONE == textInputPanel.getVisibility()) {
                textInputPanel.setVisibility(View.VISIBLE);
                // Opening the panel copies the sticker text into the field, or blanks the field
                // when the text is the placeholder. setText fires the TextWatcher, which puts the
                // same text back on the sticker, or the placeholder for "".
                String text = textSticker.getText();
                if (!text.equals(TitleStrings.placeholder)) {
                    textInput.setText(text);
                } else {
                    textInput.setText("");
                }
                textIcon.setImageResource(DrawableRes.font_input_selected);
                textLabel.setTextColor(0xff909090);
            } else {
                textInputPanel.setVisibility(View.GONE);
                textIcon.setImageResource(DrawableRes.font_input_normal);
                textLabel.setTextColor(0xffffffff);
            }
        }
    }

    /**
     * Removes this activity as the sticker's listener so no callback reaches a destroyed screen,
     * then recycles the source bitmap if it is still live, before the base teardown.
     */
    @Override
    protected void onDestroy() {
        //销毁移除监听器
        if (textSticker != null) {
            textSticker.removeListener(this);
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeats from holding the key fall through to
        // super. It discards edits in the same way as the back button in btClick.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //舍弃修改后，原图依旧不变
            ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
            PictureProcessingActivity.start(true, originalPicturePath);
            if (sdkVersion > 4) applyResumeAnimation();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public View getImmersiveView() {
        // Returns the layout's root container, stored in topBar, for the immersive handling that
        // shouldUseImmersive turns on.
        return topBar = resolveView(topBar, IdRes.fr_picture_font_all_id);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_picture_font;
    }

    @Override
    protected String getStatisticsPageName() {
        return "font";
    }

    @Override
    protected boolean shouldUseImmersive() {
        return true;
    }
}
