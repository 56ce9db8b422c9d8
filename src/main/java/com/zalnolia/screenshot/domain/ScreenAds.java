/*
 * Gson-mapped ad-screen settings holding a list of Ads plus three timing values. Because Gson
 * creates the object through the default constructor, timeout and showTime keep 3000 and 5000 when
 * the JSON omits them, and waitTime keeps 0.
 */
package com.zalnolia.screenshot.domain;

import com.zalnolia.screenshot.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScreenAds implements NotConfuseInterface {
    
    @Expose
    @SerializedName("waitTime")
    private float waitTime;
    @Expose
    @SerializedName("timeout")
    private int timeout = 3000;
    @Expose
    @SerializedName("showTime")
    private int showTime = 5000;
    @Expose
    @SerializedName("ads")
    private List<Ads> adsList;

    public List<Ads> getAdsList() {
        return adsList;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public float getWaitTime() {
        return waitTime;
    }

    public void setAdsList(List<Ads> adsList) {
        this.adsList = adsList;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setWaitTime(float waitTime) {
        this.waitTime = waitTime;
    }
}
