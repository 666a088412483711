/*
 * Holds an app update description as seven String fields with plain accessors and no parsing or
 * validation. Numeric-looking values such as versionCode and packageSize, and the forceUpdate
 * flag, stay as text, and every getter returns null until its setter runs.
 */
package com.pridelix.easyvideo.android.http;

public class AppUpdate {

    private String forceUpdate;
    private String packageSize;
    private String result;
    private String updateUrl;
    /**
     * Kept as text, so comparing two codes by number needs a parse first; in string order "10"
     * sorts before "9".
     */
    private String versionCode;
    private String versionDesc;
    private String versionName;

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public String getResult() {
        return result;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
