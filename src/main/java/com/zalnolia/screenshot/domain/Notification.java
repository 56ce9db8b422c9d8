/*
 * Gson-mapped notification whose display is capped per day by a counter stored in SettingsStore
 * under the key from toString, "msg:" plus the id. The stored value pairs a first-show time with a
 * count. isShow reads it, resets it when the day has changed, and compares the count with
 * dayShowCount. persist is the step that increments the count isShow checks.
 */
package com.zalnolia.screenshot.domain;

import android.text.TextUtils;

import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Map;

import util.ParseUtils;

public class Notification implements NotConfuseInterface {
    
    public static final int ID_ZHIFUBAO_HONGBAO = 1;
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("type")
    private int showType;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("des")
    private String des;
    @Expose
    @SerializedName("msg")
    private String message;
    /**
     * Default -1 means no daily cap, since isShow blocks only when this is 0 or more.
     */
    @Expose
    @SerializedName("day_show_count")
    private int dayShowCount = -1;
    /**
     * Keyed by version code as a string; isShow replaces des with the entry for the current code.
     */
    @Expose
    @SerializedName("des2")
    private Map<String, String> desMap;

    // The stored value is "firstShowMillis|showCount"; the count restarts on a new day.
    public boolean isShow() {
        // Uses the logged variant, which gives -1 when the package lookup fails.
        int code = MyApplication.getInstance().getVersionCodeLogged();
        if (desMap != null && desMap.containsKey(String.valueOf(code))) {
            des = desMap.get(String.valueOf(code));
        }
        String value = SettingsStore.getInstance(MyApplication.getInstance()).getString(toString(), "");
        if (!TextUtils.isEmpty(value)) {
            String[] values = value.split("\\|");
            if (values != null && values.length >= 2) {
                int count = ParseUtils.parseInt(values[1], 0);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(ParseUtils.parseLong(values[0], 0L));
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                int year = calendar.get(Calendar.YEAR);
                Calendar today = Calendar.getInstance();

                // A stored day other than today is reset to now|0, but the check below still
                // compares the old day, so this call returns true.
                if (day != today.get(Calendar.DAY_OF_YEAR) || year != today.get(Calendar.YEAR)) {
                    SettingsStore.getInstance(MyApplication.getInstance()).putString(toString(), (System.currentTimeMillis() + "|0"));
                }

                // Example: dayShowCount 3 with stored "t|3", t today, gives false; "t|2" gives
                // true.
                if (day == today.get(Calendar.DAY_OF_YEAR) && year == today.get(Calendar.YEAR)
                        && count >= getDayShowCount() && getDayShowCount() >= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keeps the first-show time and adds one, so "t|2" becomes "t|3"; an empty or malformed value
     * starts at now|1.
     */
    public void persist() {
        String value = SettingsStore.getInstance(MyApplication.getInstance()).getString(toString(), "");
        if (!TextUtils.isEmpty(value)) {
            String[] values = value.split("\\|");
            if (values != null && values.length >= 2) {
                int count = ParseUtils.parseInt(values[1], 0);
                count++;
                SettingsStore.getInstance(MyApplication.getInstance()).putString(toString(), values[0] + "|" + count);
            } else {
                SettingsStore.getInstance(MyApplication.getInstance()).putString(toString(), (System.currentTimeMillis() + "|1"));
            }
        } else {
            SettingsStore.getInstance(MyApplication.getInstance()).putString(toString(), (System.currentTimeMillis() + "|1"));
        }
    }

    @Override
    public String toString() {
        // Used as the SettingsStore key, so changing it loses the stored counts.
        return "msg:" + id;
    }

    public int getDayShowCount() {
        return dayShowCount;
    }

    public String getDes() {
        return des;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getShowType() {
        return showType;
    }

    public String getTitle() {
        return title;
    }

    public void setDayShowCount(int dayShowCount) {
        this.dayShowCount = dayShowCount;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
