/*
 * Ad entry with four string fields, filled by Gson through the serialized names and passed between
 * components as a Parcelable. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.zalnolia.screenshot.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnolia.screenshot.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ads implements NotConfuseInterface, Parcelable {
    


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order imgUrl, apkUrl, packageName, des must match the read order in the Parcel
        // constructor, or the fields swap on the other side.
        dest.writeString(imgUrl);
        dest.writeString(apkUrl);
        dest.writeString(packageName);
        dest.writeString(des);
    }

    /**
     * Rebuilds instances from a Parcel through the private constructor.
     */
    public static final Creator<Ads> CREATOR = new Creator<Ads>() {


        @Override
        public Ads createFromParcel(Parcel in) {
            return new Ads(in);
        }

        @Override
        public Ads[] newArray(int size) {
            return new Ads[size];
        }
    };

    /**
     * No-argument constructor used when building an instance by hand or through reflection.
     */
    public Ads() {
        
    }

    private Ads(Parcel in) {
        imgUrl = in.readString();
        apkUrl = in.readString();
        packageName = in.readString();
        des = in.readString();
    }

    

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;
    @Expose
    @SerializedName("apkUrl")
    private String apkUrl;
    @Expose
    @SerializedName("packageName")
    private String packageName;
    @Expose
    @SerializedName("des")
    private String des;

    public String getApkUrl() {
        return apkUrl;
    }

    public String getDes() {
        return des;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }
}
