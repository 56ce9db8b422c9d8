package app.capture;

import android.os.Build;

/**
 * 获取设备信息
 */
public abstract class DeviceInfo {

    public static String brandFilter = "xiaomi"; // 只支持小米品牌

    /**
     * @return Get the brand and model of the current device
     */
    public static String getBrandAndModel(){
        return Build.BRAND + '\b' + Build.MODEL;
    }

    /**
     * 判断设备是（小米）
     * @return boolean
     */
    public static boolean isXiaomi() {
        // This is a lowercase substring test, so a model name containing the filter also counts as
        // a match.
        return getBrandAndModel().toLowerCase().contains(brandFilter);
    }


}
