/*
 * Holds a picture URL and three int values behind plain accessors. The fields are package-private,
 * so classes in this package can also read or write them directly without the setters.
 */
package com.pridelix.easyvideo.android.http;

public class BannerImageInfo {

    String picurl;
    int showButton;
    int userType;
    int versionNum;//图片版本号

    public String getPicurl() {
        return picurl;
    }

    public int getShowButton() {
        return showButton;
    }

    public int getUserType() {
        return userType;
    }

    public int getVersionNum() {
        return versionNum;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setShowButton(int showButton) {
        this.showButton = showButton;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }
}
