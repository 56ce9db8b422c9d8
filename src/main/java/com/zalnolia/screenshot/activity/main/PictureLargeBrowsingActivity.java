/*
 * Shows a list of screenshot image paths full-screen in a swipeable pager and lets the user edit,
 * share or delete the image on the current page. loadIntent reads the path list, taking a
 * TempDataHolder entry first and the intent's "pictureList" extra second, and picks the start page
 * by matching "ori_picture_path". setupPager then inflates one empty page per path for
 * PromoPagerAdapter. Images load lazily: PageChangeListener calls showImage, which sets
 * currentImageView and currentPath, and largeClick's edit and share actions read that state.
 * onNewIntent repeats loadIntent then setupPager, and back, the back key and a confirmed delete
 * all return to HomeActivity.
 */
package com.zalnolia.screenshot.activity.main;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import app.activity.ActivityStack;
import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import adapter.PromoPagerAdapter;
import com.zalnolia.screenshot.application.MyApplication;
import app.device.TempDataHolder;
import app.display.util.AppStrings;
import app.display.util.AppPrefs;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.ToastUtils;
import app.bitmap.effect.Logger;
import com.zalnolia.screenshot.view.screencustonview.ConfirmDialog;

import org.ixrotor.util.android.screenshot.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片浏览页面
 *
 */
public class PictureLargeBrowsingActivity extends MyBaseActivity implements ConfirmDialog.ConfirmListener {

    private ViewPager viewPager;
    private PromoPagerAdapter pageAdapter;// 适配器
    private LayoutInflater inflater;
    private RelativeLayout rootLayout;

    private int pageState;//2: 尚未显示图片 1: 已显示图片 3: 已切换页面
    private List<View> pageViews;
    private List<String> picturePaths;//图片路径
    /**
     * Index of the page whose path equals oriPicturePath. If no path matches, it keeps its
     * previous value, which is 0 on first creation.
     */
    private int startPosition;
    /**
     * Running counter used only while pageItems is built; loadIntent resets it to 0 each time.
     */
    private int pageIndex;
    private String oriPicturePath;
    private List<Map<String, Object>> pageItems;
    private Map<String, Object> pageItem;
    private PageChangeListener pageChangeListener;
    private RelativeLayout topBar;
    private TextView countText;
    private RelativeLayout bottomBar;
    private SubsamplingScaleImageView currentImageView;
    /**
     * Path of the page last loaded by showImage. It stays null until the first page is shown, and
     * the edit and share actions read it.
     */
    private String currentPath;


    @Override
    public View getImmersiveView() {
        rootLayout = resolveView(rootLayout, R.id.large_root_rl);
        return rootLayout;
    }

    @Override
    public int getLayoutResId() {
        //全屏显示
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_largebrowsing;
    }

    @Override
    protected String getStatisticsPageName() {
        return "large";
    }

    public static void launch(boolean isFinish, ArrayList<String> pictures, String currentImagePath) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFinish", isFinish);
        bundle.putString("ori_picture_path", currentImagePath);

        ActivityStack.getInstance().startActivity(PictureLargeBrowsingActivity.class, isFinish, bundle);
    }

    @Override
    public void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        // Passing null makes loadIntent fall back to getIntent() for the extras.
        loadIntent(null);

        setupPager();

        Logger.logLine(">>>>>>>>>level=10");
    }

    /**
     * 准备数据
     */
    private void loadIntent(Intent intent) {
        viewPager = resolveView(viewPager, R.id.picturelarge_browsing_vp);
        topBar = resolveView(topBar, R.id.picturelarge_browsing_top_rl);
        countText = resolveView(countText, R.id.picturelarge_browsing_top_count_tv);
        bottomBar = resolveView(bottomBar, R.id.picturelarge_browsing_bottom_rl);

        pageState = 2;
        pageIndex = 0;

        pageChangeListener = new PageChangeListener();
        inflater = LayoutInflater.from(this);

        // A list held in TempDataHolder wins over the intent extra; the extra is read only when
        // that lookup returns null.
        picturePaths = (List<String>) TempDataHolder.getInstance().get("pictureList", null, true);

        if (picturePaths == null) {
            if (intent == null)
                intent = getIntent();
            picturePaths = intent.getStringArrayListExtra("pictureList");// 获得传入的图片列表
        }

        boolean isFinished = false;
        String finishTip = null;
        // A null or empty list shows the no-screenshot toast and goes home. The early return
        // leaves pageItems and oriPicturePath unset; setupPager then returns at once for null and
        // builds an empty pager for an empty list.
        if (picturePaths == null) {
            isFinished = true;
            finishTip = AppStrings.DialogStrings.noScreenshotMessage;
        } else if (picturePaths.size() == 0) {
            isFinished = true;
            finishTip = AppStrings.DialogStrings.noScreenshotMessage;
        }

        if (isFinished) {
            ToastUtils.showToast(this, finishTip);
            HomeActivity.startHome(true, 1, null);
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
            return;
        }

        if (intent == null)
            oriPicturePath = getIntent().getStringExtra("ori_picture_path");
        else
            oriPicturePath = intent.getStringExtra("ori_picture_path");

        if (!TextUtils.isEmpty(oriPicturePath))
            oriPicturePath = oriPicturePath.replace("/mnt/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
        pageItems = new ArrayList<Map<String, Object>>();
        // Each path gets a map holding its path and list position. For the paths [a, b, c], the
        // stored indexes are 0, 1 and 2.
        for (String picturePath : picturePaths) {
            pageItem = new HashMap<String, Object>();
            pageItem.put("mPath", picturePath);
            pageItem.put("mIndex", pageIndex);
            pageItems.add(pageItem);
            pageIndex++;
        }
        // All items are scanned without stopping, so if a path occurs twice the last matching
        // index wins.
        for (Map<String, Object> item : pageItems) {
            Object path = item.get("mPath");
            if (path != null && path.equals(oriPicturePath)) {
                startPosition = (Integer) item.get("mIndex");
            }
        }
    }

    //点击事件
    public void largeClick(View v) {
        // Dispatches on the clicked view's id. The back button does the same three steps as the
        // back key and onConfirm.
        switch (v.getId()) {
            case R.id.picturelarge_browsing_top_back_rl://返回
                doAction("BrowsingRefreshAction", 0x11, 1, 1);
                HomeActivity.startHome(true, 1, null);
                if (sdkVersion > 4) {
                    applyResumeAnimation();
                }
                break;
            case R.id.picturelarge_browsing_bottom_compile_rl://编辑
                if (!TextUtils.isEmpty(currentPath)) {
                    try {

                        // With inJustDecodeBounds, only the image size is read and no pixels are
                        // allocated. An image taller than 1.2 times the screen height is refused
                        // with a toast; for example, on a 1920 px screen anything over 2304 px
                        // high never reaches PictureProcessingActivity.
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(currentPath, opts);
                        if (opts.outHeight > AppPrefs.getScreenHeight() * 1.2) {
                            ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.tooLargeMessage);
                        } else {
                            PictureProcessingActivity.start(false, currentPath);
                            if (sdkVersion > 4) {
                                applyCloseAnimation();
                            }
                        }

                    } catch (Exception e) {
                        Logger.logError("===" + e);
                    }

                }
                break;
            case R.id.picturelarge_browsing_bottom_delete_rl://删除
                ConfirmDialog dialog = new ConfirmDialog(this, R.style.Dialog);
                dialog.setListener(this);
                dialog.show();
                break;
            case R.id.picturelarge_browsing_bottom_share_rl://分享
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // If the file is missing, the chooser still opens, carrying only the subject and
                // text extras.
                File f = new File(currentPath);
                if (f.exists() && f.isFile()) {
                    shareIntent.setType("image/*");
                    //判断当前系统版本
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(getApplication(), getApplicationContext().getPackageName() + ".fileProvider", f);
                    } else {
                        uri = Uri.fromFile(f);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, AppStrings.CommonStrings.appName);
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppStrings.CommonStrings.shareText);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, AppStrings.CommonStrings.appName));
                break;

            default:
                break;
        }
    }

    /**
     * 设置pager，加入要显示的数据， 并设置适配器
     */
    private void setupPager() {
        // 将要分页显示的View装入数组中
        pageViews = new ArrayList<View>();
        if (picturePaths == null)
            return;

        //实例化一组要显示的视图
        for (int i = 0; i < picturePaths.size(); i++) {
            // One unloaded page view is added per path; showImage fills in the image when that
            // page is first reached.
            pageViews.add(inflater.inflate(R.layout.largebrowsing_viewpager_item, null));
        }

        // 设置数据适配器
        pageAdapter = new PromoPagerAdapter(this, pageViews);
        viewPager.setAdapter(pageAdapter);
        // The listener is attached after setCurrentItem, so the jump itself is not reported. The
        // start page is shown on the first onPageScrolled callback, while pageState is still 2.
        viewPager.setCurrentItem(startPosition);// 跳转到那个页面
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    //tab显示或隐藏
    public void toggleBars() {
        // Runs on every tap on the shown image. Both bars switch together, decided by topBar's
        // visibility alone.
        if (topBar.getVisibility() == View.GONE) {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    //显示图片
    private void showImage(int index) {
        // pageState becomes 1 before the bounds check, so even a failed lookup lets the next page
        // selection load its image.
        pageState = 1;
        View imageLayout = null;
        try {
            // An out-of-range index throws here, which leaves imageLayout null and ends the
            // method.
            imageLayout = pageViews.get(index);
        } catch (Exception e) {
        }

        if (imageLayout == null)
            return;

        currentImageView = imageLayout.findViewById(R.id.largebrowsing_viewpager_item_img);

        // The tap listener is set again each time a page is shown; it only toggles the bars.
        currentImageView.setOnClickListener(v -> toggleBars());
        // currentPath is updated before setImage, so edit and share use this page even if setImage
        // throws below.
        currentPath = picturePaths.get(index);
        try {
            currentImageView.setImage(ImageSource.uri(currentPath));
        } catch (IllegalStateException exception) {
            Logger.logError("===" + exception);
        }

    }

    /**
     * State transitions: 2 to 1 on the first scroll callback, and 1 to 3 on each selection.
     * Each transition calls showImage, which sets the state back to 1, so every later selection
     * shows its page too.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (pageState == 2)
                showImage(position);

            // Keeps the "current/total" counter current; for example, position 2 of 5 paths shows
            // "3/5", because File.separator is "/" on Android.
            countText.setText((position + 1) + File.separator + picturePaths.size());
        }

        @Override
        public void onPageSelected(int position) {

            if (pageState == 1) {
                pageState = 3;
                showImage(position);
            }
            countText.setText((position + 1) + File.separator + picturePaths.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 handles only the first event of a held key. Returning true consumes
        // it, so the base class's back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doAction("BrowsingRefreshAction", 0x11, 1, 1);
            HomeActivity.startHome(true, 1, null);
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Same order as initContentView: the list and start position must be loaded before
        // setupPager builds pages from them.
        loadIntent(intent);

        setupPager();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.gc();
    }


    @Override
    public void onConfirm() {
        // Called by ConfirmDialog once the user confirms. It deletes both the media entry and the
        // file for the pager's current item. picturePaths still holds the path afterwards, and the
        // activity returns home straight away.
        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteMedia(picturePaths.get(viewPager.getCurrentItem()));
        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteStorageFile(picturePaths.get(viewPager.getCurrentItem()));
        pageAdapter.notifyDataSetChanged();

        doAction("BrowsingRefreshAction", 0x11, 1, 1);
        ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.deletedMessage);
        HomeActivity.startHome(true, 1, null);
        if (sdkVersion > 4) {
            applyResumeAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
