/*
 * Shows the screenshots in the save folder as a list sorted newest first. Each date gets a ShotTag
 * row (view type 0), followed by one or more ShotGroup rows (view type 1). LoadPicturesTask scans
 * the folder off the main thread, and applyResult puts the result into the items and paths lists
 * that the adapter shares. A long press puts every image into a selectable state. Taps then toggle
 * single images, and a tap on a date row sets its whole section. The delete bar removes the
 * selected files from disk and from MediaStore, then reloads. The pick bar opens the system photo
 * picker, and openPickedImage shows the chosen image. Task notifications either reload the list or
 * reset the selection, and a reset that arrives before the view exists is deferred.
 */
package com.zalnolia.screenshot.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.melsabex.assistant.dadapter.ItemAdapter;
import com.melsabex.assistant.dadapter.ItemView;
import com.melsabex.assistant.dadapter.ListItem;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.zalnolia.screenshot.activity.main.image.SingleImageDisplayActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ShotGroup;
import com.zalnolia.screenshot.domain.ShotItem;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ShotTag;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.holder.ImageHolder;
import com.zalnolia.screenshot.holder.TimeHolder;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.display.util.AppStrings;

import res.AnimRes;
import res.IdRes;
import res.LayoutRes;

import app.device.TempDataHolder;

import app.bitmap.effect.FilePathUtil;

/**
 * 截图浏览管理界面
 */
public class PictureBrowsingFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    private RelativeLayout emptyView;
    private RelativeLayout selectionBar;
    private RelativeLayout normalBar;
    /**
     * Filled by the delete-bar click with the paths of selected images; deletePictureAbsPath and
     * deleteMeidaStore both walk it.
     */
    private ArrayList deletePaths;//保存删除图片的路径,用于整张删除图片
    private ItemAdapter adapter;
    /**
     * The same list instance is given to the adapter, so clear/addAll followed by
     * notifyDataSetChanged updates the screen. It holds ShotTag and ShotGroup rows mixed, told
     * apart by getViewType.
     */
    private List items;
    /**
     * Flat list of every scanned image path in newest-first order. It is handed to the viewer so
     * the viewer can page through all screenshots.
     */
    private List paths;
    private SparseArray viewHolderTypes;
    private ItemClickListener clickListener = new ItemClickListener();
    private View rootView;
    /**
     * Static, so it is shared by every instance. The constructor clears it, and it is set by long
     * press and cleared by reset, by delete and by the second long press.
     */
    public static boolean inSelectionMode;
    private boolean viewCreated;
    /**
     * Records a reset notification that arrived before onCreateView, so the reset can run once the
     * views exist.
     */
    private boolean pendingRefresh;
    private ActivityResultLauncher pickImageLauncher;

    /**
     * Creating an instance also resets the static inSelectionMode for all instances.
     */
    public PictureBrowsingFragment() {
        items = new ArrayList();
        paths = new ArrayList();
        deletePaths = new ArrayList();
        inSelectionMode = false;
        viewCreated = false;
        pendingRefresh = false;
    }

    /**
     * The two bars are looked up in the host activity, not in rootView, so this needs an attached
     * activity and an already inflated rootView.
     */
    private void initViews() {
        listView = rootView.findViewById(IdRes.pictureList);
        emptyView = rootView.findViewById(IdRes.emptyLayout);
        normalBar = getActivity().findViewById(IdRes.pickBar);
        selectionBar = getActivity().findViewById(IdRes.deleteBar);

        normalBar.setOnClickListener(this);
        selectionBar.setOnClickListener(this);

        setupAdapter();
        // AndroidX requires registerForActivityResult before the fragment reaches STARTED;
        // onCreateView runs before that, so registering here meets the rule.
        registerPicker();
    }

    private void setupAdapter() {
        // Keys are the values returned by ListItem.getViewType: 0 is a date row drawn by
        // TimeHolder, 1 is an image group row drawn by ImageHolder.
        viewHolderTypes = new SparseArray();
        viewHolderTypes.put(0, TimeHolder.class);
        viewHolderTypes.put(1, ImageHolder.class);
        adapter = new ItemAdapter(MyApplication.getInstance(), items, viewHolderTypes, clickListener);
        listView.setAdapter(adapter);
    }

    /**
     * Leaves selection mode without deleting anything. Every image goes back to TYPE_NORMAL, the
     * bars swap back, each date row's count is zeroed, and the adapter is notified once at the
     * end.
     */
    private void resetSelection() {
        for (int i = 0; i < items.size(); i++) {
            if (((ListItem) items.get(i)).getViewType() == 1) {
                ((ShotGroup) items.get(i)).setAllValues(ShotItem.TYPE_NORMAL);
            }
        }
        selectionBar.setVisibility(View.GONE);
        normalBar.setVisibility(View.VISIBLE);
        inSelectionMode = false;
        for (int i = 0; i < items.size(); i++) {
            if (((ListItem) items.get(i)).getViewType() == 0) {
                ((ShotTag) items.get(i)).count = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void loadPictures() {
        // Each call starts a new task. Its result reaches applyResult on the main thread.
        new LoadPicturesTask().execute(new Void[0]);
    }

    private void registerPicker() {
        // The callback gets a null Uri when the user closes the picker without choosing;
        // openPickedImage handles that case.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                PictureBrowsingFragment::openPickedImage);
    }

    /**
     * Carries the freshly built lists from the background thread to onPostExecute, so the shared
     * items and paths are changed only on the main thread.
     */
    static class LoadResult {
        final List items;
        final List paths;

        LoadResult(List items, List paths) {
            this.items = items;
            this.paths = paths;
        }
    }

    /**
     * 异步加载本地图片
     */
    class LoadPicturesTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a background thread. It only reads files and builds new lists, and never
            // touches the adapter's data.
            return scanPictures((Void[]) objects);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread. A null result, meaning no folder or no images, empties the
            // list.
            applyResult((LoadResult) result);
        }

        protected LoadResult scanPictures(Void... params) {
            String path = app.display.util.AppPrefs.getScreenshotSavePath();
            File file = new File(path);
            // A missing or unreadable folder returns null, which clears the list and lets the
            // empty view show.
            if ((!file.exists()) || (!file.canRead())) {
                return null;
            } else {
                File[] files = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        String path = pathname.getName().toLowerCase();
                        // The name is lowercased so ".JPG" and ".PNG" also match. Other
                        // extensions, such as ".jpeg", are left out.
                        if ((path.endsWith(".jpg")) || (path.endsWith(".png"))) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // 按修改时间从新到旧排序
                if (files != null) Arrays.sort(files, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        // Returns only the sign of the long difference, not a cast to int, which
                        // could flip the sign for large gaps. A newer file sorts first.
                        long diff = (((File) first).lastModified() - ((File) second).lastModified());
                        if (diff > 0L) {
                            return -1;
                        } else if (diff < 0L) {
                            return 1;
                        }
                        return 0;
                    }
                });
                // listFiles returns null when the folder cannot be listed; both that case and an
                // empty folder give a null result.
                if ((files == null) || (files.length <= 0)) {
                    return null;
                } else {
                    List scannedItems = new ArrayList();
                    List scannedPaths = new ArrayList();
                    String lastDate = null;
                    // Files whose modification times format to the same string under this pattern
                    // share one date row.
                    SimpleDateFormat dateFormater = new SimpleDateFormat(AppStrings.UpdateStrings.datePattern);
                    ShotGroup group = new ShotGroup();
                    for (File f : files) {
                        String itempath = f.getAbsolutePath();
                        String showDate = dateFormater.format(Long.valueOf(f.lastModified()));
                        // A change of date first closes the open group (once its items list has
                        // been set), so no group row spans two dates. Example: A and B on day 1, C
                        // on day 2 give tag1, group[A,B], tag2, group[C].
                        if (!showDate.equals(lastDate)) {
                            if (group.items != null) {
                                scannedItems.add(group);
                                group = new ShotGroup();
                            }
                            scannedItems.add(new ShotTag(showDate));
                            lastDate = showDate;
                        }
                        // When addItem returns 2, the filled group is added and a new one is
                        // started, so one date can produce several group rows.
                        if (2 == group.addItem(itempath)) {
                            scannedItems.add(group);
                            group = new ShotGroup();
                        }
                        // Every file is added here, whatever its grouping, so positions in paths
                        // follow the sorted file order.
                        scannedPaths.add(itempath);
                    }
                    // Adds the last open group, which the loop only adds when the date changes or
                    // addItem returns 2.
                    if (group.items != null) {
                        scannedItems.add(group);
                    }
                    return new LoadResult(scannedItems, scannedPaths);
                }
            }
        }

        protected void applyResult(LoadResult result) {
            // The lists are cleared and refilled in place rather than replaced, because the
            // adapter keeps a reference to items.
            items.clear();
            paths.clear();
            if (result != null) {
                items.addAll(result.items);
                paths.addAll(result.paths);
            }
            // adapter is null until onCreateView runs setupAdapter, so a load started by an
            // earlier notification only fills the lists.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected String pageName() {
        // A non-empty name turns on the page tracking in BaseFragment's onResume and onPause.
        return "browsing";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择照片返回
        if ((resultCode == Activity.RESULT_OK) && (requestCode == Activity.RESULT_FIRST_USER)) {
            Uri localUri = data.getData();//本地图片URI值
            String path = FilePathUtil.getPathFromUri(MyApplication.getInstance(), localUri);//本地图片绝对路径值
            // 反馈 是否来自选择图片
            SettingsStore.getInstance(MyApplication.getInstance()).setAfterSelect(true);
            if (!TextUtils.isEmpty(path)) {
                SingleImageDisplayActivity.openPicture(false, path);
            } else {
                ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.loadErrorMessage);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // 浏览界面--选择
        if (id == IdRes.pickBar) {
            // Asks for images only. The chosen Uri goes to openPickedImage through the launcher,
            // not to onActivityResult.
            pickImageLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
        // 浏览界面--删除--确定
        else if (id == IdRes.deleteBar) {

            // The inner loop walks each group backwards, so removing index i2 never shifts an item
            // it has not visited yet. After that, every remaining item in the group goes back to
            // TYPE_NORMAL.
            for (int i1 = 0; i1 < items.size(); i1++) {
                if (((ListItem) items.get(i1)).getViewType() == 1) {
                    for (int i2 = ((ShotGroup) items.get(i1)).items.size() - 1; i2 > -1; i2--) {
                        if (((ShotGroup) items.get(i1)).items.get(i2).value == ShotItem.TYPE_SELECTED) {
                            deletePaths.add(((ShotGroup) items.get(i1)).items.get(i2).path);
                            ((ShotGroup) items.get(i1)).items.remove(i2);
                        }
                    }
                    ((ShotGroup) items.get(i1)).setAllValues(ShotItem.TYPE_NORMAL);
                }
            }
            // 反馈 状态值
            inSelectionMode = false;
            // The click handlers read these stored flags through isState and isLongState, so
            // clearing them makes a tap open the viewer again and makes the next long press enter
            // selection.
            SettingsStore.getInstance(MyApplication.getInstance()).setState(false);
            SettingsStore.getInstance(MyApplication.getInstance()).setLongState(false);
            // 根据 具体数组大小 删除时间标题
            for (int i3 = 0; i3 < items.size(); i3++) {
                // A date row is followed by its first group at i3+1. If that group is now empty,
                // the date row is removed when the row at i3+2 is another date row, or when there
                // is no row at i3+2. Example: [tag1, group(empty), tag2, group(x)] loses tag1.
                if (((ListItem) items.get(i3)).getViewType() == 0) {
                    if (((ShotGroup) items.get(i3 + 1)).items.size() < 1) {
                        if ((i3 + 2) < items.size()) {
                            if (((ListItem) items.get(i3 + 2)).getViewType() == 0) {
                                items.remove(i3);
                            }
                        } else {
                            items.remove(i3);
                        }
                    }
                }
            }
            // 删除空的图片组
            for (int i4 = items.size() - 1; i4 > -1; i4--) {
                // Walks backwards so that removing a row does not skip the next one.
                if (((ListItem) items.get(i4)).getViewType() == 1) {
                    if (((ShotGroup) items.get(i4)).items.size() < 1) {
                        items.remove(i4);
                    }
                }
            }
            // 删除图片绝对路径图片
            deletePictureAbsPath();
            // 删除多媒体数据库中的记录
            deleteMeidaStore();
            // The task rescans the folder and replaces the in-memory edits when it finishes. The
            // notify below shows the edited list right away, before that happens.
            loadPictures();//刷新页面
            adapter.notifyDataSetChanged();

            // 按钮
            selectionBar.setVisibility(View.GONE);
            normalBar.setVisibility(View.VISIBLE);
            // 图片为空 显示 text
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * 手机多媒体数据库删除图片
     */
    public void deleteMeidaStore() {
        // Without mounted external storage, MediaStore is not touched.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        // Also skipped when ScreenshotStorage reports that storage permission is missing.
        if (!com.zalnolia.screenshot.domain.ScreenshotStorage.getInstance(MyApplication.getInstance()).hasStoragePermission()) {
            return;
        }
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver cr = MyApplication.getInstance().getContentResolver();

        for (String path : (ArrayList<String>) deletePaths) {

            // Each record whose DATA column equals the absolute path is deleted. The first empty
            // path ends the loop, and any paths after it are not processed.
            if (TextUtils.isEmpty(path)) {
                break;
            }
            // 删除数据表中指定记录
            cr.delete(uri, MediaStore.Images.Media.DATA + "=?",
                    new String[]{path});
        }
    }

    /**
     * 删除选中的图片文件
     */
    public void deletePictureAbsPath() {
        // Paths whose file no longer exists are skipped. The boolean returned by delete is not
        // checked.
        for (String temppath : (ArrayList<String>) deletePaths) {
            File tempfile = new File(temppath);
            if (tempfile.exists()) {
                tempfile.delete();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // The order matters: initViews needs rootView, loadPictures needs the adapter to show
        // results, and viewCreated must be set before a pending reset is applied.
        rootView = inflater.inflate(LayoutRes.fragmentPictureBrowsing, container, false);
        initViews();
        loadPictures();
        listView.setEmptyView(emptyView);
        viewCreated = true;

        // Applies a reset requested by a notification that came in while no views existed.
        if (pendingRefresh) {
            resetSelection();
        }
        return rootView;
    }

    @Override
    public void onReceiveNotification(Task task) {

        // Index 1 reloads the folder. The immediate notify only redraws the current rows, and the
        // new data arrives when the task finishes. Index 3 resets the selection.
        if (task.getIndex() == 1) {
            loadPictures();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (task.getIndex() == 3) {
            // resetSelection uses the bars and the adapter, which exist only after onCreateView,
            // so an earlier request is saved in pendingRefresh.
            if (viewCreated) {
                resetSelection();
            } else {
                // 视图创建后再重置选择状态
                pendingRefresh = true;
            }
        }
    }

    /**
     * Static so it can serve as a method reference without an instance. A null Uri means the
     * picker was cancelled. When no file path can be resolved, the Uri string is used instead, so
     * the error toast is reached only when both are empty.
     */
    private static void openPickedImage(Uri localUri) {
        if (localUri == null) {
            return;
        }

        String path = FilePathUtil.getPathFromUri(MyApplication.getInstance(), localUri);
        if (TextUtils.isEmpty(path)) {
            path = localUri.toString();
        }
        SettingsStore.getInstance(MyApplication.getInstance()).setAfterSelect(true);
        if (!TextUtils.isEmpty(path)) {
            SingleImageDisplayActivity.openPicture(false, path);
        } else {
            ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.loadErrorMessage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen clears the same stored flags as a completed delete.
        SettingsStore.getInstance(MyApplication.getInstance()).setState(false);
        SettingsStore.getInstance(MyApplication.getInstance()).setLongState(false);
    }

    /**
     * The clicked view's tag holds the image's index inside its group row; a missing tag means
     * index 0.
     */
    private class ItemClickListener implements ItemView.ItemEventListener {
        @Override
        public boolean onItemClick(View view, ListItem item, int position) {
            int index = 0;
            if (view.getTag() != null) {
                index = ((Integer) view.getTag()).intValue();
            }
            if (item.getViewType() == 1) {
                // Outside the stored selection state, a tap opens the viewer with every path and
                // the tapped file. The path list is also put into TempDataHolder under
                // "pictureList".
                if (!SettingsStore.getInstance(MyApplication.getInstance()).isState()) {
                    String filepath = ((ShotGroup) item).items.get(index).path; // 根据组名下的标示
                    TempDataHolder.getInstance().put("pictureList", paths, true);// 传递浏览图片绝对路径
                    SingleImageDisplayActivity.openPictureList(false, (ArrayList) paths, filepath);
                    // 进场动画
                    if (sdkVersion > Build.VERSION_CODES.DONUT) {
                        // The transition is only applied when the SDK level is above DONUT.
                        getActivity().overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
                    }
                } else {
                    int itemvalue = ((ShotGroup) item).items.get(index).value;
                    // In selection state, a tap flips an image between SELECTABLE and SELECTED.
                    // TYPE_NORMAL images are left unchanged.
                    if (itemvalue == ShotItem.TYPE_SELECTABLE) {
                        ((ShotGroup) item).items.get(index).setValue(ShotItem.TYPE_SELECTED);
                    } else if (itemvalue == ShotItem.TYPE_SELECTED) {
                        ((ShotGroup) item).items.get(index).setValue(ShotItem.TYPE_SELECTABLE);
                    }
                    // 刷新
                    adapter.notifyDataSetChanged();
                }
            }
            // 点击标题 控制本组图片的 选则状态
            else {
                // Finds the tapped date row by identity, then walks the run of consecutive group
                // rows after it up to the next date row or the end. Every image in them becomes
                // SELECTED if the stored time-holder text equals selectAll, otherwise SELECTABLE.
                for (int i1 = 0; i1 < items.size(); i1++) {
                    if (item == items.get(i1)) {
                        for (int i2 = 1; (i1 + i2 < items.size()) && (((ListItem) items.get(i1 + i2)).getViewType() == 1); i2++) {
                            for (int i3 = 0; i3 < ((ShotGroup) items.get(i1 + i2)).items.size(); i3++) {
                                if (SettingsStore.getInstance(MyApplication.getInstance()).getTimeHolder().equals(AppStrings.UpdateStrings.selectAll)) {
                                    ((ShotGroup) items.get(i1 + i2)).items.get(i3).setValue(ShotItem.TYPE_SELECTED);
                                } else {
                                    ((ShotGroup) items.get(i1 + i2)).items.get(i3).setValue(ShotItem.TYPE_SELECTABLE);
                                }
                            }
                        }
                        // 刷新
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // Returns false from every path through the method.
            return false;
        }

        @Override
        public boolean onItemLongClick(View view, ListItem item, int position) {
            if (item.getViewType() == 1) {
                int index = 0;
                if (view.getTag() != null) {
                    index = ((Integer) view.getTag()).intValue();
                }
                // When the stored long-press flag is off, this enters selection: every image
                // becomes SELECTABLE, the pressed one SELECTED, and the delete bar replaces the
                // pick bar. Otherwise it leaves selection, with the same steps as resetSelection.
                if (!(SettingsStore.getInstance(MyApplication.getInstance()).isLongState())) {
                    // 显示按钮 与 全部选择 // 控制全部元素状态
                    for (int i1 = 0; i1 < items.size(); i1++) {
                        if (((ListItem) items.get(i1)).getViewType() == 1) {
                            ((ShotGroup) items.get(i1)).setAllValues(ShotItem.TYPE_SELECTABLE);
                        }
                    }
                    // 控制单个是选中
                    ((ShotGroup) item).items.get(index).setValue(ShotItem.TYPE_SELECTED);
                    normalBar.setVisibility(View.GONE);
                    selectionBar.setVisibility(View.VISIBLE);
                    // 反馈相关状态 控制选择 编辑状态
                    inSelectionMode = true;
                } else {
                    // 控制全部元素状态
                    for (int i1 = 0; i1 < items.size(); i1++) {
                        if (((ListItem) items.get(i1)).getViewType() == 1) {
                            ((ShotGroup) items.get(i1)).setAllValues(ShotItem.TYPE_NORMAL);
                        }
                    }
                    // 隐藏相关按钮
                    selectionBar.setVisibility(View.GONE);
                    normalBar.setVisibility(View.VISIBLE);
                    // 反馈相关状态
                    inSelectionMode = false;
                    for (int i5 = 0; i5 < items.size(); i5++) {
                        if (((ListItem) items.get(i5)).getViewType() == 0) {
                            ((ShotTag) items.get(i5)).count = 0;
                        }
                    }
                }
                // Only image rows redraw; a long press on a date row changes nothing.
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    }
}
