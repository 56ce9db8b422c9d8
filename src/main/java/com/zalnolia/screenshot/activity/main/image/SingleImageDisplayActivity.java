/*
 * Full-screen pager showing a list of screenshots, one per page, with overlay bars for going home,
 * sharing, editing and deleting the current picture. Callers use openPictureList, which passes the
 * list through TempDataHolder and the start path through the launch bundle. readPictureList turns
 * both into pictureList and currentIndex, which initContentView then needs. The pager adapter
 * holds the same list object, so a deletion shrinks the list that getCurrentPath and updateTitle
 * read, and an empty list sends the user home. Tapping an image switches between showing the
 * controls and an immersive mode with hidden system bars and a darker background.
 */
package com.zalnolia.screenshot.activity.main.image;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.activity.main.HomeActivity;
import com.zalnolia.screenshot.activity.main.PictureProcessingActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.view.screencustonview.ConfirmDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import app.device.TempDataHolder;
import app.display.util.AppPrefs;
import app.display.util.AppStrings;
import app.bitmap.effect.Logger;
import app.activity.ActivityStack;
import res.AppConfig;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import com.zalnolia.screenshot.view.picturecustomview.CustomFont;

/**
 * 大图预览
 *
 */
public class SingleImageDisplayActivity extends MyBaseActivity implements ControlListener, ViewPager.OnPageChangeListener, ConfirmDialog.ConfirmListener {
    private ViewPager viewPager;
    /**
     * 图片适配器
     */
    private ImagePagerAdapter adapter;

    private TitledOverlayController overlay;
    /**
     * Set in handleImmersiveCreate before showSystemUi first runs; both system UI helpers
     * dereference it.
     */
    private WindowInsetsControllerCompat insetsController;

    private int normalColor;
    private int immersiveColor;

    /**
     * 图片路径列表
     */
    private List<String> pictureList;
    /**
     * 当前索引
     */
    private int currentIndex;

    /**
     * Starts true because initContentView shows the overlay at once; toggleControls flips it after
     * each switch.
     */
    private boolean controlsVisible = true;


    private void showConfirmDialog() {
        ConfirmDialog confirm = new ConfirmDialog(this, AppConfig.confirmDialogTheme);
        confirm.setListener(this);
        confirm.show();
    }

    /**
     * Reads only the image dimensions and refuses to open the editor for pictures beyond 2.5 times
     * the screen size in either direction.
     */
    private void openForEditing() {
        String currentPath = getCurrentPath();
        if (!TextUtils.isEmpty(currentPath)) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // With inJustDecodeBounds only outWidth and outHeight are filled in, and no pixel
                // memory is allocated.
                opts.inJustDecodeBounds = true;

                // Paths starting with "/" are read as files; anything else is parsed as a content
                // URI and opened through the ContentResolver.
                if (currentPath.startsWith("/")) {
                    BitmapFactory.decodeFile(currentPath, opts);
                } else {
                    try (InputStream in = getContentResolver().openInputStream(Uri.parse(currentPath))) {
                        BitmapFactory.decodeStream(in, null, opts);
                    }
                }
                boolean tooLarge = false;
                // Example: on a 1080x2340 screen the height limit is 5850, so a 1080x6000 long
                // screenshot is rejected with a toast.
                if (opts.outHeight > AppPrefs.getScreenHeight() * 2.5f) {
                    tooLarge = true;
                }
                if (!tooLarge && opts.outWidth > AppPrefs.getScreenWidth() * 2.5f) {
                    tooLarge = true;
                }
                if (tooLarge) {
                    ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.tooLargeMessage);
                    return;
                }
                PictureProcessingActivity.start(false, currentPath);
                if (sdkVersion > 4) {
                    applyCloseAnimation();
                }
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
        }
    }

    private void goHome() {
        doAction("BrowsingRefreshAction", 17, 1, 1);
        HomeActivity.startHome(true, 1, null);
        if (sdkVersion > 4) {
            applyResumeAnimation();
        }
    }

    /**
     * Returns "" instead of throwing when the list is null or the index is out of range, as after
     * the last picture is deleted; callers check for emptiness or a leading "/".
     */
    private String getCurrentPath() {
        int size = pictureList == null ? 0 : pictureList.size();
        if (currentIndex < 0 || currentIndex >= size) {
            return "";
        }
        return pictureList.get(currentIndex);
    }

    /**
     * 隐藏系统UI
     */
    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        insetsController.setAppearanceLightStatusBars(true);
    }

    /**
     * Resolves the picture list and start index from TempDataHolder or the intent, and sends the
     * user home if there is nothing to show.
     */
    private void readPictureList(Intent preIntent) {

        boolean paramsError = false;
        //从本页面自己设置的时候优先
        List pathList = (List) TempDataHolder.getInstance().get("pictureList", null, true);
        // A list placed in TempDataHolder by openPictureList takes precedence over the intent's
        // "pictureList" extra.
        if (pathList == null) {
            Intent intent = preIntent == null ? getIntent() : preIntent;
            pathList = intent.getStringArrayListExtra("pictureList");
        }

        Intent intent = preIntent == null ? getIntent() : preIntent;
        String oriPicturePath = intent.getStringExtra("ori_picture_path");
        // Without a start path the first picture is shown; an empty or missing list is the only
        // error case.
        if (TextUtils.isEmpty(oriPicturePath)) {

            currentIndex = 0;
            if (pathList == null || pathList.isEmpty()) {
                paramsError = true;
                ToastUtils.showToast(SingleImageDisplayActivity.this, AppStrings.DialogStrings.noScreenshotMessage);
            }
        } else if (pathList != null) {
            int size = pathList.size();
            // If the path is not in the list, currentIndex keeps its previous value, 0 on a fresh
            // activity.
            for (int i = 0; i < size; i++) {
                if (oriPicturePath.equals(pathList.get(i))) {
                    currentIndex = i;
                    break;
                }
            }
        } else {
            // A start path with no list becomes a one-item list.
            pathList = new ArrayList(1);
            pathList.add(oriPicturePath);
            currentIndex = 0;
        }
        // On error pictureList stays null, so the adapter count is 0 and updateTitle later calls
        // goHome again.
        if (paramsError) {
            HomeActivity.startHome(true, 1, null);
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
        } else {
            // Copies into a new list; the adapter's removals then change only this copy, not the
            // caller's list.
            pictureList = new ArrayList(pathList.size());
            pictureList.addAll(pathList);
        }
    }

    private void toggleControls() {
        if (controlsVisible) {
            overlay.setVisibility(View.GONE);
            // ArgbEvaluator blends each color channel; plain int interpolation of packed ARGB
            // values would pass through unrelated colors.
            ValueAnimator anim = ObjectAnimator.ofInt(viewPager, "backgroundColor", normalColor, immersiveColor);
            anim.setDuration(400);
            anim.setEvaluator(new ArgbEvaluator());
            anim.start();
            hideSystemUi();
        } else {
            overlay.setVisibility(View.VISIBLE);

            ValueAnimator anim = ObjectAnimator.ofInt(viewPager, "backgroundColor", immersiveColor, normalColor);
            anim.setDuration(400);
            anim.setEvaluator(new ArgbEvaluator());
            anim.start();
            showSystemUi();
        }
        // Flipped only after both branches have run, so the flag always names the state just left.
        controlsVisible = !controlsVisible;
    }

    private void shareCurrentPicture() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        String path = getCurrentPath();
        // Local files need a URI another app can open; content URIs are passed through as they
        // are.
        if (path.startsWith("/")) {
            File f = new File(path);
            // If the file is gone, no stream is attached and the chooser gets only the subject and
            // text.
            if (f.exists() && f.isFile()) {
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match a provider declared for this package with the
                    // ".fileProvider" suffix, or getUriForFile fails.
                    uri = FileProvider.getUriForFile(getApplication(), getApplicationContext().getPackageName()+".fileProvider", f);
                } else {
                    uri = Uri.fromFile(f);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        }
        String commonAppName = AppStrings.CommonStrings.appName;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, commonAppName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppStrings.CommonStrings.shareText);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, commonAppName));
    }

    /**
     * 显示系统UI
     */
    private void showSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        insetsController.setAppearanceLightStatusBars(true);
    }

    /**
     * 打开图片
     *
     * @param finish  是否关闭上个页面
     * @param picPath 图片路径
     */
    public static void openPicture(boolean finish, String picPath) {
        openPictureList(finish, null, picPath);
    }

    /**
     * 打开图片列表
     *
     * @param finish      是否关闭上个页面
     * @param pictureList 图片列表，空时使用picPath打开
     * @param picPath     图片路径
     */
    public static void openPictureList(boolean finish, ArrayList pictureList, String picPath) {
        Bundle b = new Bundle();
        b.putBoolean("isFinish", finish);
        // The list goes through TempDataHolder, not the bundle; a null list falls back to picPath
        // in readPictureList.
        TempDataHolder.getInstance().put("pictureList", pictureList, true);
        b.putString("ori_picture_path", picPath);
        ActivityStack.getInstance().startActivity(SingleImageDisplayActivity.class, finish, b);
    }

    private void updateTitle() {
        int total = pictureList == null ? 0 : pictureList.size();
        // Example: currentIndex 2 of 7 pictures gives the caption "3/7".
        overlay.setCaption(String.format(Locale.getDefault(), "%1$d/%2$d", currentIndex + 1, total));
        // Total 0 means nothing is left to show, either after the last deletion or because the
        // parameters were wrong.
        if (total == 0) {//图片已全部删除
            goHome();
        }
    }

    //==============================================================================

    @Override
    public void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        viewPager = findViewById(IdRes.viewPager);

        viewPager.setPageMargin(CustomFont.dpToPx(getApplicationContext(), 10.0f));

        adapter = new ImagePagerAdapter(getApplicationContext());
        // The adapter holds the same list object, so adapter.removeAt also shrinks pictureList.
        adapter.setPictures(pictureList);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(this);


        overlay = new ImageOverlayView(this);
        overlay.setControlListener(this);
        overlay.setHost(viewPager);
        // The viewPager has not been laid out yet, so this request is held by the overlay until
        // the first layout change.
        overlay.setVisibility(View.VISIBLE);

        normalColor = getApplication().getResources().getColor(ColorRes.normalBackground);
        immersiveColor = getApplication().getResources().getColor(ColorRes.immersiveBackground);
        updateTitle();
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // Fills pictureList and currentIndex here, before the content view that reads them is
        // initialized.
        readPictureList(getIntent());

        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected boolean handleImmersiveCreate(Bundle savedInstanceState) {
        boolean immersive = super.handleImmersiveCreate(savedInstanceState);

        //保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(true);
        controller.setAppearanceLightNavigationBars(true);
        // Stored before showSystemUi, which uses it.
        this.insetsController = controller;

        showSystemUi();
        return immersive;
    }

    //==============================================================================


    @Override
    public void onConfirm() {

        String path = getCurrentPath();
        // Removes both the media entry and the file for the current path; afterwards the page
        // itself is removed from the adapter.
        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteMedia(path);
        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteStorageFile(path);
        // The adapter returns POSITION_NONE for every item, so notifyDataSetChanged rebuilds all
        // pages without the deleted one.
        adapter.removeAt(currentIndex);
        // Refreshes the caption for the shorter list and goes home if it is now empty.
        updateTitle();
        doAction("BrowsingRefreshAction", 17, 1, 1);
        ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.deletedMessage);
    }

    //==============================================================================
    @Override
    public View getImmersiveView() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activitySingleImageDisplay;
    }

    @Override
    protected String getStatisticsPageName() {
        return "large";
    }

    @Override
    public void onControlAction(int what, Object arg) {
        // Codes match those sent by the overlay's onClick: 1 back, 2 share, 3 edit, 4 delete.
        if (1 == what) {
            goHome();
        } else if (2 == what) {
            shareCurrentPicture();
        } else if (3 == what) {
            openForEditing();
        } else if (4 == what) {
            showConfirmDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen rather than only finishing this activity.
        goHome();
    }

    //==============================================================================
    @Override
    protected void onDestroy() {
        // Removes the overlay windows with the immediate variant and stops layout callbacks before
        // the activity is torn down.
        overlay.detachHost(viewPager);
        super.onDestroy();
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the shared index in step with the pager so share, edit and delete act on the
        // visible page.
        currentIndex = position;
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    //==============================================================================
    class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {
        private final Context context;
        /**
         * Image views from destroyed pages wait here and are reused in createView, so swiping
         * doesn't build a new view for every page.
         */
        private final Queue<SubsamplingScaleImageView> recycledViews = new LinkedList<>();
        private List<String> pictures;

        ImagePagerAdapter(Context context) {
            this(context, null);
        }

        ImagePagerAdapter(Context context, List<String> pictures) {
            this.context = context;
            this.pictures = pictures;
        }

        private View createView(int position) {
            String uri = getPicturePath(position);
            SubsamplingScaleImageView imageView = null;
            // A new view gets a click listener and full-size layout params once; a recycled view
            // keeps them and only changes its image.
            if ((imageView = recycledViews.poll()) == null) {
                imageView = new SubsamplingScaleImageView(context);
                imageView.setOnClickListener(this);
                ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(vlp);
            }
            // A null path out of range would reach ImageSource.uri; instantiateItem only asks for
            // positions below getCount.
            imageView.setImage(ImageSource.uri(uri));
            return imageView;
        }

        private void recycle(SubsamplingScaleImageView view) {
            recycledViews.offer(view);
        }

        @Override
        public int getCount() {
            return pictures == null ? 0 : pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so the view and the key object are
            // compared by identity.
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marking every item as changed makes the pager rebuild all pages on
            // notifyDataSetChanged, which removeAt relies on.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = createView(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SubsamplingScaleImageView view = (SubsamplingScaleImageView) object;
            container.removeView(view);
            recycle(view);
        }

        String getPicturePath(int i) {
            // Returns null instead of throwing for any index outside 0 to getCount() - 1.
            return i >= 0 && i < getCount() ? pictures.get(i) : null;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof SubsamplingScaleImageView) {
                toggleControls();
            }
        }

        public void removeAt(int currentIndex) {
            // Removes by index from the list shared with the activity, so the outer pictureList
            // shrinks too.
            pictures.remove(currentIndex);
            notifyDataSetChanged();
        }

        public void setPictures(List<String> pictures) {
            this.pictures = pictures;
        }
    }
}
