/*
 * Holds one update-check record whose fields Gson maps from JSON keys of the same names, and
 * answers whether the running build must be force-updated. The content getters fall back to
 * default strings from the application when the payload leaves them empty. isForceUpdate(int)
 * needs three things to hold: the isForceUpdate flag is set, the app's channel passes the channel
 * list, and isMatchUpdateRule compares the given version code with forceUpdateVersion using the
 * operator that forceUpdateRule selects. The RULE_* constants are the only rule values that can
 * return true.
 */
package com.zalnolia.screenshot.domain.updater;

import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import res.StringRes;

/**
 * 更新实体类.
 */
public class VersionUpdate implements NotConfuseInterface {

    /**
     * 版本升级相等的升级规则.
     */
    public static final int RULE_EQUAL = 1;
    /**
     * 版本升级小于等于的升级规则.
     */
    public static final int RULE_SMALL_AND_EQUAL = 2;
    /**
     * 版本升级大于等于的升级规则.
     */
    public static final int RULE_BIG_AND_EUUAL = 3;
    /**
     * 版本升级小于的升级规则.
     */
    public static final int RULE_SMALL = 4;
    /**
     * 版本升级大于的升级规则.
     */
    public static final int RULE_BIG = 5;

    /**
     * 检测的最新版本号.
     */
    @Expose
    @SerializedName("versionCode")
    private int versionCode;

    /**
     * 检测的最新显示版本号.
     */
    @Expose
    @SerializedName("versionName")
    private String versionName;

    /**
     * 升级的下载引用地址.
     */
    @Expose
    @SerializedName("downloadUrl")
    private String downloadUrl;

    /**
     * 非强制升级全部描述.
     */
    @Expose
    @SerializedName("updateContent")
    private String updateContent;

    /**
     * 非强制升级标题.
     */
    @Expose
    @SerializedName("updateTitle")
    private String updateTitle;

    /**
     * 强制升级的全部描述.
     */
    @Expose
    @SerializedName("forceUpdateContent")
    private String forceUpdateContent;

    /**
     * 是否需要强制升级.
     */
    @Expose
    @SerializedName("isForceUpdate")
    private boolean isForceUpdate;

    /**
     * 升级规则.
     */
    @Expose
    @SerializedName("forceUpdateRule")
    private int forceUpdateRule;

    /**
     * 判断升级版本号.
     */
    @Expose
    @SerializedName("forceUpdateVersion")
    private int forceUpdateVersion;

    /**
     * 渠道数组 .
     */
    @Expose
    @SerializedName("channels")
    private String[] channels;

    /**
     * 默认强制升级描述.
     */
    public String getForceUpdateContent() {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing key and a blank value
        // both give the default text from the application's string resources.
        if (TextUtils.isEmpty(forceUpdateContent)) {
            return MyApplication.getInstance().getString(StringRes.defaultForceUpdateContent);
        }
        return forceUpdateContent;
    }

    /**
     * 默认的全部描述.
     */
    public String getUpdateContent() {
        // Works the same way as getForceUpdateContent, but uses the default text for a non-forced
        // update.
        if (TextUtils.isEmpty(updateContent)) {
            return MyApplication.getInstance().getString(StringRes.defaultUpdateContent);
        }
        return updateContent;
    }

    /**
     * Returns only the flag from the payload. Channel and version rules are not applied; callers
     * that need them use the int overload.
     */
    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    /**
     * 是否可以进行强制升级.
     */
    public boolean isForceUpdate(int currentVersionCode) {
        // When the flag is off, the method returns false at once, so neither the channel list nor
        // the rule is read.
        if (!isForceUpdate) {
            return false;
        }
        boolean channelRule = false;
        // A null or zero-length channel list means every channel passes.
        if (channels == null || channels.length <= 0) {
            channelRule = true;
        } // 渠道列表为空,说明全部渠道都适用
        else {
            String appChannel = MyApplication.getInstance().getChannel();
            // A null, empty or whitespace-only app channel leaves channelRule false, so a
            // non-empty list can never match it. Matching is exact and case-sensitive through
            // equals.
            if (!TextUtils.isEmpty(appChannel) && TextUtils.getTrimmedLength(appChannel) > 0) {
                for (String channel : channels) {
                    if (appChannel.equals(channel)) { // 渠道列表中有当前渠道时才适用
                        channelRule = true;
                        break;
                    }
                }
            }
        }

        // Both checks must pass. For example, with channels ["a"] and app channel "b", the result
        // is false even when the version rule matches.
        return isMatchUpdateRule(currentVersionCode) && channelRule;
    }

    /**
     * Each branch sets the result to the comparison of currentVersionCode with forceUpdateVersion
     * named in its comment. Example: rule RULE_SMALL_AND_EQUAL (2) with forceUpdateVersion 30
     * gives true for 30 and false for 31. RULE_SMALL (4) gives false for 30.
     */
    private boolean isMatchUpdateRule(int currentVersionCode) {
        boolean isMatchUpdateRule = false;
        if (RULE_SMALL_AND_EQUAL == forceUpdateRule) { //版本<=强制更新版本
            if (currentVersionCode > forceUpdateVersion) {
                isMatchUpdateRule = false;
            } else {
                isMatchUpdateRule = true;
            }
        } else if (RULE_BIG_AND_EUUAL == forceUpdateRule) { //版本>=强制更新版本
            if (currentVersionCode < forceUpdateVersion) {
                isMatchUpdateRule = false;
            } else {
                isMatchUpdateRule = true;
            }
        } else if (RULE_SMALL == forceUpdateRule) { //版本<强制更新版本
            if (currentVersionCode >= forceUpdateVersion) {
                isMatchUpdateRule = false;
            } else {
                isMatchUpdateRule = true;
            }
        } else if (RULE_EQUAL == forceUpdateRule) { //版本==强制更新版本
            if (currentVersionCode != forceUpdateVersion) {
                isMatchUpdateRule = false;
            } else {
                isMatchUpdateRule = true;
            }
        } else if (RULE_BIG == forceUpdateRule) { //版本>强制更新版本
            if (currentVersionCode <= forceUpdateVersion) {
                isMatchUpdateRule = false;
            } else {
                isMatchUpdateRule = true;
            }
        } else {
            // Any other rule value gives false. This includes 0, the int default when the JSON
            // omits forceUpdateRule, so an unset rule never forces an update.
            return isMatchUpdateRule;
        }
        return isMatchUpdateRule;
    }

    /**
     * Returns the array itself, not a copy, so changes made by the caller also show up in this
     * object.
     */
    public String[] getChannels() {
        return channels;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForceUpdateRule() {
        return forceUpdateRule;
    }

    public int getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setChannels(String[] channels) {
        this.channels = channels;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * The setter name drops the "is" prefix, but it writes the isForceUpdate field.
     */
    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public void setForceUpdateContent(String forceUpdateContent) {
        this.forceUpdateContent = forceUpdateContent;
    }

    public void setForceUpdateRule(int forceUpdateRule) {
        this.forceUpdateRule = forceUpdateRule;
    }

    public void setForceUpdateVersion(int forceUpdateVersion) {
        this.forceUpdateVersion = forceUpdateVersion;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
