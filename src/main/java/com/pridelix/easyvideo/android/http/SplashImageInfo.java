/*
 * Holds a picture address and an integer version id. The fields are package-private, so code in
 * this package can reach them without the accessors.
 */
package com.pridelix.easyvideo.android.http;

public class SplashImageInfo {
    String picUrl;
    int versionId;

    public String getPicUrl() {
        return this.picUrl;
    }

    public int getVersionId() {
        return this.versionId;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }
}
