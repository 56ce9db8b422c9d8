package app.display.util;

import android.os.Environment;

import java.io.File;

/**
 * User-facing texts and folder paths, grouped by where they are used.
 */
public abstract class AppStrings {

    /**
     * Logged when a picture can't be loaded for lack of memory.
     */
    public static class HintStrings {
        public static String hintText = "内存不足，图片加载失败";
    }

    /**
     * Toasts and messages.
     */
    public static class DialogStrings {
        /** Saving an editor's result that has no change. */
        public static String unchangedMessage = "图片还没有任何修改";
        /** A picture was deleted in the viewer. */
        public static String deletedMessage = "图片已删除";
        /** A picked picture can't be opened. */
        public static String loadErrorMessage = "无法打开这张图片";
        /** No picture to show, or a fresh screenshot that can't be read. */
        public static String noScreenshotMessage = "没有找到截图";
        /** A picture too large to edit. */
        public static String tooLargeMessage = "图片太大，无法编辑";
        /** The save folder picked on the save page is unusable. */
        public static String folderErrorMessage = "无法使用所选的文件夹，请重新选择";
        /** Shake capture is not available on this device. */
        public static String shakeUnsupportedMessage = "您的手机不支持摇一摇截屏";
        /** Shown as prefix + app name + suffix when overlay permission is off. */
        public static String overlayPermissionPrefix = "请在设置中允许";
        public static String overlayPermissionSuffix = "显示悬浮窗";
    }

    /**
     * Frame editor: the five frame tabs of each row, and the row switch label.
     */
    public static class ButtonStrings {
        public static String black = "黑色";
        public static String white = "白色";
        public static String gold = "金色";
        public static String silver = "银色";
        public static String blue = "蓝色";
        /** The first (top) row is shown. */
        public static String firstStyle = "样式一";
        /** The second (bottom) row is shown. */
        public static String secondStyle = "样式二";
    }

    /**
     * App name and share texts.
     */
    public static class CommonStrings {
        public static String appName = "截屏精灵";
        /** Text shared with a picture. */
        public static String shareText = "我用截屏精灵截了一张图，分享给你看看";
        /** Text shared with a picture on Weibo. */
        public static String weiboShareText = "分享一张截图 #截屏精灵#";
    }

    /**
     * Label of the after-capture setting.
     */
    public static class LabelStrings {
        public static String notifyAndView = "截屏后通知并查看";
        public static String saveToAlbum = "截屏后直接保存到相册";
    }

    /**
     * Capture page: the rotating tips, the tutorial captions and the tutorial button (showTutorial
     * collapsed, hideTutorial expanded).
     */
    public static class MenuStrings {
        public static String floatWindowTip = "打开悬浮窗，一键截取当前屏幕";
        public static String notificationTip = "开启通知栏截屏，下拉即可截屏";
        public static String shakeTip = "摇一摇手机，也能快速截屏";
        public static String editTip = "截屏后可以裁剪、涂鸦、打码、加文字";
        public static String settingsTip = "在设置中可以修改图片格式和保存位置";
        public static String swipeCaption = "左右滑动查看使用教程";
        public static String tapCaption = "点击悬浮按钮即可截屏";
        public static String showTutorial = "查看使用教程";
        public static String hideTutorial = "收起使用教程";
    }

    /**
     * States of an app download on the capture page.
     */
    public static class SettingsStrings {
        public static String paused = "下载已暂停";
        public static String pending = "等待下载";
        public static String running = "正在下载";
        public static String successful = "下载完成";
        public static String failed = "下载失败";
        public static String error = "下载出错";
        public static String queryFailed = "无法查询下载状态";
    }

    /**
     * Placeholder of the text sticker, which also means "no text entered".
     */
    public static class TitleStrings {
        public static String placeholder = "点击输入文字";
    }

    /**
     * Gallery: the date pattern of the date rows and the select-all button texts.
     */
    public static class UpdateStrings {
        public static String datePattern = "yyyy年MM月dd日";
        public static String selectAll = "全选";
        public static String deselectAll = "取消全选";
    }

    /**
     * Default of the gallery's last select-all choice.
     */
    public static class MiscStrings {
        public static String defaultSelectChoice = "取消全选";
    }

    /**
     * Folders and save results. tempDir ends with a separator, as callers append file names to it.
     */
    public static class ScreenshotPaths {
        /** Work folder of the editors and the floating window, in the app's external files. */
        public static String tempDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.zalnolia.screenshot/files/temp/";
        /** The system screenshot folder, the default save folder (the one the gallery lists). */
        public static String dcimScreenshotDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Screenshots";
        /** Folder name shown before a save folder is picked. */
        public static String defaultFolderName = "Screenshots";
        public static String savedMessage = "截图已保存";
        public static String failedMessage = "截图保存失败";
    }
}
