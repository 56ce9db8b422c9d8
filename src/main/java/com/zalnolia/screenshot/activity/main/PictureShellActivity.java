/*
 * Lets the user place a screenshot inside one of five decorative frames, offered in two rows of
 * styles, and save the result. initViews loads the picture named by the ori_picture_path extra,
 * scales it to the screen, builds a scrollable strip of tabs and binds two ViewPagers. Each pager
 * page shows the picture composed into one frame by composePreview. Tabs and pager swipes stay in
 * step through scrollTabTo and the shared selectIndex, and the mode toggle swaps which pager and
 * which tab titles are shown. Saving composes the chosen frame again, writes it to a new
 * screenshot path and hands that path to PictureProcessingActivity.
 */
package com.zalnolia.screenshot.activity.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bitmap.effect.ImageUtils;
import app.bitmap.effect.Logger;
import app.display.util.AppStrings;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.activity.ActivityStack;
import theme.ThemeRes;

import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.view.picturecustomview.CustomShell;

public class PictureShellActivity extends MyBaseActivity {

    private WindowManager windowManager2;
    /**
     * Set in getLayoutResId from the default display; the picture scale, the tab width and the tab
     * centring all read these.
     */
    public int screenWidth2;
    public int screenHeight2;
    private RelativeLayout rl_content;
    private RelativeLayout rl_menu;

    private CustomShell cs_custom;
    private LinearLayout ll_tab;
    private ViewPager vp_viewpager;
    private ViewPager vp2_viewpager;
    private RelativeLayout rl_switch;
    private TextView tv_operate;

    /**
     * Frame drawables for the first style row. An index here lines up with topTitles and with a
     * row of topRatios and img_data, so these arrays must keep the same order and length.
     */
    private int[] topImageIds = { DrawableRes.topImageId0, DrawableRes.topImageId1,
            DrawableRes.topImageId2, DrawableRes.topImageId3, DrawableRes.topImageId4 };
    /**
     * Frame drawables for the second style row, matched by index to bottomTitles and to the rows
     * of bottomRatios and img_data2.
     */
    private int[] bottomImageIds = { DrawableRes.bottomImageId0,
            DrawableRes.bottomImageId1, DrawableRes.bottomImageId2, DrawableRes.bottomImageId3,
            DrawableRes.bottomImageId4, };

    private ShellPagerAdapter topPagerAdapter;
    private ShellPagerAdapter bottomPagerAdapter;

    /**
     * Holds the most recently decoded frame. composePreview reads its size and then recycles and
     * clears it, so it has to be set just before each compose.
     */
    private Bitmap sourceBitmap;
    /**
     * The loaded picture after scaling to the screen. Every preview and the saved image draw a
     * scaled copy of it, and onDestroy recycles it.
     */
    private Bitmap originalBitmap;
    private Bitmap previewBitmap;

    private String[] topTitles = {
            AppStrings.ButtonStrings.black, AppStrings.ButtonStrings.white,
                    AppStrings.ButtonStrings.gold,
                    AppStrings.ButtonStrings.silver,
                    AppStrings.ButtonStrings.blue };
    private String[] bottomTitles = {
            AppStrings.ButtonStrings.black, AppStrings.ButtonStrings.white,
                    AppStrings.ButtonStrings.gold,
                    AppStrings.ButtonStrings.silver,
                    AppStrings.ButtonStrings.blue };

    /**
     * Index of the tab that buildTabs marks as selected; scrollTabTo updates it.
     */
    private int currentPage;
    /**
     * Page chosen last by either pager or by a tab tap. The save button composes this index from
     * whichever pager is visible.
     */
    private int selectIndex;
    /**
     * Strip widths read right after a rebuild. They are the scroll target when a page at index 3
     * or above is carried across styles.
     */
    private int firstLineItemWidth;
    private int secondLineItemWidth;

    /**
     * Starts this screen through ActivityStack. initViews reads the ori_picture_path key back, and
     * isFinish goes both to the stack call and into the bundle.
     */
    public static void openShell(boolean isFinish, String picPath) {
        Bundle bundle = new Bundle();
        bundle.putString("ori_picture_path", picPath);
        bundle.putBoolean("isFinish", isFinish);
        ActivityStack.getInstance().startActivity(PictureShellActivity.class, isFinish,
                bundle);
    }

    @Override
    public void initContentView(Bundle arguments) {
        initViews();
    }

    private String oriPicturePath;

    /**
     * Needs screenWidth2 and screenHeight2 already set by getLayoutResId, since the picture scale
     * and the tab widths come from them.
     */
    private void initViews() {
        // 参数初始化
        this.currentPage = 0;
        this.outputBitmap = null;
        oriPicturePath = getIntent().getStringExtra("ori_picture_path");

        // Any error thrown while loading, out-of-memory included, is logged, a collection is
        // requested and the screen finishes.
        try {
            originalBitmap = ScreenshotStorage.getInstance(this).loadBitmap(oriPicturePath);
        } catch (Throwable t) {
            Logger.logPrint(AppStrings.HintStrings.hintText);
            System.gc();
            finish();
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
            return;
        }
        // A null bitmap closes the screen here, before any view, tab strip or pager is bound.
        if (originalBitmap == null) {
            finish();
            return;
        }

        // Fits the picture to the screen while keeping its aspect: when the screen is relatively
        // wider, height decides the scale, otherwise width does. For a 1000x2000 picture on a
        // 1080x1920 screen, 0.5625 >= 0.5, so scaleY 0.96 gives 960x1920.
        float screenRatio = (float) screenWidth2 / (float) screenHeight2;
        float bitmapRatio = (float) originalBitmap.getWidth()
                / (float) originalBitmap.getHeight();

        int b_w = originalBitmap.getWidth();
        int b_h = originalBitmap.getHeight();
        float scaleX = (float) screenWidth2 / (float) b_w;
        float scaleY = (float) screenHeight2 / (float) b_h;
        Matrix matrix = new Matrix();
        if (screenRatio >= bitmapRatio) {
            matrix.postScale(scaleY, scaleY);
        } else {
            matrix.postScale(scaleX, scaleX);
        }

        // Replaces the loaded picture with the scaled copy; all later composing works from this
        // size.
        try {
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                    originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        } catch (Throwable t) {
            Logger.logPrint(AppStrings.HintStrings.hintText);
            System.gc();
            finish();
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
        }

        // Views are bound only once the picture is ready, so buildTabs can initialise cs_custom
        // with the strip and the menu.
        cs_custom = resolveView(cs_custom, IdRes.shellView);
        rl_menu = resolveView(rl_menu, IdRes.menuLayout);
        ll_tab = resolveView(ll_tab, IdRes.tabContainer);
        rl_switch = resolveView(rl_switch, IdRes.modeToggle);
        tv_operate = resolveView(tv_operate, IdRes.modeLabel);
        vp_viewpager = resolveView(vp_viewpager, IdRes.topPager);
        vp2_viewpager = resolveView(vp2_viewpager, IdRes.bottomPager);

        // Starts with the first-row titles, matching the top pager that the toggle treats as the
        // unselected mode.
        buildTabs(0);

        /** 定义上挂壳图片源及其坐标点和位置，，调整值*/
        double[][] img_data = {
                {6.7, 6.2, 0.7, 0.655},
                {5.6, 6.65, 0.645, 0.68},
                {7.0, 6.8, 0.72, 0.68},
                {7.4, 6.9, 0.735, 0.69},
                {6.25, 6.53, 0.68, 0.68}, };

        // Pages preview with these rows, while saving uses topRatios. Both hold the same values
        // and must change together. Each row is {x divisor, y divisor, width fraction, height
        // fraction}, as applied in composePreview.
        topPagerAdapter = new ShellPagerAdapter(this, topImageIds, img_data);

        /** 定义下挂壳图片源及其坐标点和位置，调整值，封装适配器 */
        double img_data2[][] = {
                {6.7, 6.2, 0.7, 0.655},
                {5.9, 6.75, 0.665, 0.68},
                {7.0, 6.8, 0.72, 0.68},
                {7.4, 6.9, 0.735, 0.695},
                {6.2, 6.55, 0.68, 0.675}, };

        // Same pairing as the top adapter, with img_data2 mirroring bottomRatios.
        bottomPagerAdapter = new ShellPagerAdapter(this, bottomImageIds, img_data2);

        vp_viewpager.setAdapter(topPagerAdapter);
        vp2_viewpager.setAdapter(bottomPagerAdapter);

        // Swiping to a page records its index as the save choice and moves the tab strip to match.
        vp_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                PictureShellActivity.this.selectIndex = position;
                vp_viewpager.setCurrentItem(position);
                scrollTabTo(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Same handling for the second row's pager; it shares selectIndex with the first.
        vp2_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                PictureShellActivity.this.selectIndex = position;
                vp2_viewpager.setCurrentItem(position);
                scrollTabTo(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    // 全局********************************************************************
    private Bitmap outputBitmap;
    private boolean saved;

    /**
     * Builds the full image for saving from frame img_no of the given set. If decoding the frame
     * fails or runs out of memory, the screenshot itself stands in as the frame, so composePreview
     * still has a size to read.
     */
    private void composeOutput(int img_no, int[] image_data, double[][] image_ratios) {
        try {
            this.sourceBitmap = ImageUtils.decodeResource(
                    PictureShellActivity.this, image_data[img_no]);
        } catch (java.lang.OutOfMemoryError ex) {
        }
        if (this.sourceBitmap == null) {
            this.sourceBitmap = this.originalBitmap;
        }
        this.outputBitmap = composePreview(this.sourceBitmap, this.originalBitmap,
                (float) (this.sourceBitmap.getWidth() / image_ratios[img_no][0]),
                (float) (this.sourceBitmap.getHeight() / image_ratios[img_no][1]),
                img_no, image_ratios);
    }

    /**
     * Supplies one page per frame id. Each page inflates the pager item layout and shows a preview
     * composed when the page is created, and the page view itself is the key object the ViewPager
     * tracks.
     */
    class ShellPagerAdapter extends PagerAdapter {

        private Context context;
        private int[] imageIds;// 图片源
        private double[][] ratios;// 图片坐标点和位置和长宽
        private LayoutInflater inflater;

        ShellPagerAdapter(Context context, int[] imageIds, double[][] ratios) {
            this.context = context;
            this.imageIds = imageIds;
            this.ratios = ratios;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.imageIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = this.inflater.inflate(LayoutRes.pagerItemLayout,
                    container, false);
            ImageView imageView = v.findViewById(IdRes.pageImage);
            // Decodes into the activity's shared sourceBitmap, which composePreview reads for the
            // screenshot size and then recycles.
            try {
                sourceBitmap = ImageUtils.decodeResource(
                        PictureShellActivity.this, this.imageIds[position]);
            } catch (java.lang.OutOfMemoryError ex) {
            }
            // When the frame cannot be decoded, the page is added without a preview.
            if (sourceBitmap == null) {
                container.addView(v, 0);
                return v;
            }
            previewBitmap = composePreview(sourceBitmap, originalBitmap,
                    (float) (sourceBitmap.getWidth() / this.ratios[position][0]),
                    (float) (sourceBitmap.getHeight() / this.ratios[position][1]),
                    position, this.ratios);
            imageView.setImageBitmap(previewBitmap);

            container.addView(v, 0);

            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view.equals(obj);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Keeps no page state across recreation; pages are rebuilt from the id and ratio arrays.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Draws a canvas the size of the frame: a grey fill, the frame at the origin, then the
     * screenshot on top at (xRatio, yRatio), scaled to the frame size times the third and fourth
     * ratio. With a 1000x2000 frame and row {6.7, 6.2, 0.7, 0.655}, the screenshot becomes
     * 700x1310, placed at about (149.25, 322.58). The frame and sourceBitmap are recycled
     * afterwards, so callers cannot draw them again.
     */
    private Bitmap composePreview(Bitmap customImage, Bitmap screenshotImage,
                                  float xRatio, float yRatio, int custom_num, double[][] ratios) {
        int def_width = customImage.getWidth();
        int def_height = customImage.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(def_width, def_height,
                Bitmap.Config.ARGB_8888);
        try {
            bitmap = ScreenshotStorage.getInstance(MyApplication.getInstance())
                    .scaleBitmap(bitmap, def_width, def_height);
        } catch (Throwable t) {
            Logger.logPrint(AppStrings.HintStrings.hintText);
            System.gc();
            finish();
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
        }
        // The target size comes from sourceBitmap, not customImage; both callers pass the same
        // bitmap as both.
        screenshotImage = Bitmap.createScaledBitmap(screenshotImage,
                (int) (this.sourceBitmap.getWidth() * ratios[custom_num][2]),
                (int) (this.sourceBitmap.getHeight() * ratios[custom_num][3]),
                true);
        Canvas comboImage = new Canvas(bitmap);
        comboImage.drawColor(0xff515151);

        comboImage.drawBitmap(customImage, 0.0f, 0.0f, null);
        comboImage.drawBitmap(screenshotImage, xRatio, yRatio, null);

        if (!customImage.isRecycled()) {
            customImage.recycle();
        }
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            this.sourceBitmap.recycle();
        }
        this.sourceBitmap = null;
        System.gc();
        return bitmap;
    }

    // 监听器**************************************************************
    public void btClick(View v) {
        // Click handler for the back, save and mode toggle buttons, matched by view id.
        int id = v.getId();
        // Back clears the text file kept by ScreenshotStorage and reopens processing with the
        // original picture.
        if (id == IdRes.backButton) {
            ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
            PictureProcessingActivity.start(true, oriPicturePath);
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
        } else if (id == IdRes.saveButton) {
            // The visible pager decides which frame set and ratio table are combined with
            // selectIndex.
            if (vp_viewpager.getVisibility() == View.VISIBLE) {
                composeOutput(this.selectIndex, this.topImageIds,
                        this.topRatios);
            } else {
                composeOutput(this.selectIndex, this.bottomImageIds,
                        this.bottomRatios);
            }
            String path = ScreenshotStorage.getInstance(MyApplication.getInstance()).createScreenshotPath();
            saved = ScreenshotStorage.getInstance(MyApplication.getInstance()).saveBitmap(path, outputBitmap);
            // Only a written file is marked compiled and opened in processing; a failed write
            // keeps this screen.
            if (saved) {
                SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(true);
                PictureProcessingActivity.start(true, path);
                if (sdkVersion > 4) {
                    applyResumeAnimation();
                }
            } else {
                ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.ScreenshotPaths.failedMessage);
            }
        } else if (id == IdRes.modeToggle) {
            // A selected toggle means the second row is showing. Switching rebuilds the tabs with
            // the other titles, hides one pager, moves the other to the same index and shows it.
            // Pages 0 to 2 then scroll cs_custom to its start, and pages 3 and 4 scroll it to the
            // measured strip width.
            if (rl_switch.isSelected()) {
                rl_switch.setSelected(false);
                tv_operate.setText(AppStrings.ButtonStrings.firstStyle);
                buildTabs(0);
                firstLineItemWidth = ll_tab.getWidth();
                vp2_viewpager.setVisibility(View.GONE);
                if (vp2_viewpager.getCurrentItem() < 3) {
                    vp_viewpager.setCurrentItem(vp2_viewpager.getCurrentItem());
                    scrollTabTo(vp2_viewpager.getCurrentItem());
                    cs_custom.smoothScrollTo(0, 0);
                } else if (vp2_viewpager.getCurrentItem() >= 3) {
                    vp_viewpager.setCurrentItem(vp2_viewpager.getCurrentItem());
                    scrollTabTo(vp2_viewpager.getCurrentItem());
                    cs_custom.smoothScrollTo(firstLineItemWidth, 0);
                }
                vp_viewpager.setVisibility(View.VISIBLE);
            } else {
                rl_switch.setSelected(true);
                tv_operate.setText(AppStrings.ButtonStrings.secondStyle);
                buildTabs(1);
                secondLineItemWidth = ll_tab.getWidth();

                vp_viewpager.setVisibility(View.GONE);
                if (vp_viewpager.getCurrentItem() < 3) {
                    vp2_viewpager.setCurrentItem(vp_viewpager.getCurrentItem());
                    scrollTabTo(vp_viewpager.getCurrentItem());
                    cs_custom.smoothScrollTo(0, 0);
                } else if (vp_viewpager.getCurrentItem() >= 3) {
                    vp2_viewpager.setCurrentItem(vp_viewpager.getCurrentItem());
                    scrollTabTo(vp_viewpager.getCurrentItem());
                    cs_custom.smoothScrollTo(secondLineItemWidth, 0);
                }
                vp2_viewpager.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the strip with one tab per title of the chosen row (0 for the first row, any other
     * value for the second) and re-initialises cs_custom with it. Tapping a tab selects only that
     * tab, moves the matching pager and records the index for saving.
     */
    private void buildTabs(final int isBottomView) {
        this.ll_tab.removeAllViews();
        this.cs_custom.init(this, this.screenWidth2, this.ll_tab, this.rl_menu);

        int tabCount = 0;
        if (isBottomView == 0) {
            tabCount = this.topTitles.length;
        } else {
            tabCount = this.bottomTitles.length;
        }
        for (int index = 0; index < tabCount; ++index) {
            // Each tab is a quarter of the screen wide and as high as the strip, so only about
            // four fit and the strip scrolls. On a 1080 px screen, five 270 px tabs with 5 px
            // margins total 1400 px.
            LinearLayout.LayoutParams tabParameters = new LinearLayout.LayoutParams(this.screenWidth2 / 4, LinearLayout.LayoutParams.MATCH_PARENT);
            tabParameters.leftMargin = 5;
            tabParameters.rightMargin = 5;

            final TextView tabIcon = new TextView(this);
            tabIcon.setTextAppearance(this, ThemeRes.textAppearance);
            tabIcon.setBackgroundResource(DrawableRes.tabBackground);
            tabIcon.setGravity(Gravity.CENTER);
            tabIcon.setPadding(5, 5, 5, 5);
            if (isBottomView == 0) {
                tabIcon.setText(this.topTitles[index]);
            } else {
                tabIcon.setText(this.bottomTitles[index]);
            }
            tabIcon.setTextColor(getResources().getColorStateList(ColorRes.tabTextColor));
            // Highlights the tab of the last scrolled page, so after a toggle the highlight sits
            // on the index being carried over.
            if (this.currentPage == index) {
                tabIcon.setSelected(true);
            }

            tabIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < ll_tab.getChildCount(); i++) {
                        View tab = ll_tab.getChildAt(i);
                        if (tab != v) {
                            tab.setSelected(false);
                        } else {
                            tab.setSelected(true);
                            if (isBottomView == 0) {
                                vp_viewpager.setCurrentItem(i);
                            } else {
                                vp2_viewpager.setCurrentItem(i);
                            }
                            scrollTabTo(i);
                            PictureShellActivity.this.selectIndex = i;
                        }
                    }
                }
            });
            this.ll_tab.addView(tabIcon, index, tabParameters);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key acts. It does the same as the back button and
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
            PictureProcessingActivity.start(true, oriPicturePath);
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Frame placement rows used when saving from the first row, indexed like topImageIds; they
     * match img_data in initViews.
     */
    private double[][] topRatios = {
        {6.7, 6.2, 0.7, 0.655},
        {5.6, 6.65, 0.645, 0.68},
        {7.0, 6.8, 0.72, 0.68},
        {7.4, 6.9, 0.735, 0.69},
        {6.25, 6.53, 0.68, 0.68}
    };
    /**
     * Second-row counterpart to topRatios, matching img_data2.
     */
    private double[][] bottomRatios = {
        {6.7, 6.2, 0.7, 0.655},
        {5.9, 6.75, 0.665, 0.68},
        {7.0, 6.8, 0.72, 0.68},
        {7.4, 6.9, 0.735, 0.695},
        {6.2, 6.55, 0.68, 0.675}
    };

    /**
     * Scrolls the strip so the tab at position is centred on screen, then highlights only that
     * tab. The target is the tab's left plus half its width minus half the screen: on a 1080 px
     * screen with 270 px tabs and 5 px margins, tab 3 starts at 845, so the target is 845 + 135 -
     * 540 = 440.
     */
    private void scrollTabTo(int position) {
        this.currentPage = position;
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View curTab = ll_tab.getChildAt(position);
            int tabWidth = curTab.getMeasuredWidth();
            int newScrollX = curTab.getLeft() + tabWidth / 2 - screenWidth2 / 2;
            this.cs_custom.smoothScrollTo(newScrollX, 0);
        }
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View curTab = ll_tab.getChildAt(i);
            curTab.setSelected(i == position);
        }
    }

    @Override
    public View getImmersiveView() {
        this.rl_content = resolveView(rl_content, IdRes.contentLayout);
        return rl_content;
    }

    @Override
    public int getLayoutResId() {
        // Reads the display size before returning the layout; initViews and buildTabs take the
        // picture scale and the tab sizes from it.
        windowManager2 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth2 = windowManager2.getDefaultDisplay().getWidth();
        screenHeight2 = windowManager2.getDefaultDisplay().getHeight();
        return LayoutRes.shellLayout;
    }

    @Override
    protected boolean shouldUseImmersive() {
        return true;
    }

    @Override
    protected String getStatisticsPageName() {
        return "shell";
    }
}
