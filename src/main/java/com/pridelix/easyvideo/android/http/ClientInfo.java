/*
 * Gathers device and client details — identifiers, model, carrier, network type, package and
 * version strings, a timestamp and an auth key — as String fields with plain accessors. All fields
 * are package-private, so code in this package can set them directly without the setters. Every
 * value is held as text, including the timestamp and the version code, and nothing here formats or
 * validates any of them.
 */
package com.pridelix.easyvideo.android.http;

public class ClientInfo {
    String authKey;
    String carrier;
    String clientVersion;
    String imei;
    String imsi;
    String model;
    String networkType;
    String packageName;
    String phoneNumber;
    String systemVersion;
    /**
     * Held as a String, so its unit and format are whatever the code that sets it supplies.
     */
    String timeStamp;
    String systemName;//客户端类型
    /**
     * Kept as a String separate from clientVersion; nothing in this class links the two.
     */
    String versionCode;

    public String getAuthKey() {
        return authKey;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getModel() {
        return model;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Always returns the constant "Android" and does not read systemName, so a value passed to
     * setSystemName does not change what this getter reports.
     */
    public String getSystemName() {
        return "Android";
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }


}
