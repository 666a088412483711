/*
 * Holds an attribution code, a phone number, two int fields and a nested AppConfig, all behind
 * plain accessors. The config is kept by reference, so edits made through getConfig() reach the
 * same AppConfig object. It stays null until setConfig runs, so any read of settings through it
 * has to allow for that.
 */
package com.pridelix.easyvideo.android.http;

public class CarrierCheck {

    private String attributionCode;
    private AppConfig config;
    private int isLowMobile;
    private String phoneNumber;
    private int status;

    public String getAttributionCode() {
        return attributionCode;
    }

    public AppConfig getConfig() {
        return config;
    }

    public int getIsLowMobile() {
        return isLowMobile;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setAttributionCode(String attributionCode) {
        this.attributionCode = attributionCode;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public void setIsLowMobile(int isLowMobile) {
        this.isLowMobile = isLowMobile;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
