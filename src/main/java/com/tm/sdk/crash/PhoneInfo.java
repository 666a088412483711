/*
 * Carries device details that are set one by one through setters and read back by the reporting
 * code. The manufacturer and screen size can only be written, and the size is read back only as
 * the combined resolution. Every string stays null until its setter runs.
 */
package com.tm.sdk.crash;

/** The device as the SDK reports it. */
public final class PhoneInfo {
    private String systemName;
    private String systemVersion;
    private String model;
    private String manufacturer;
    private String deviceId;
    private String imsi;
    private int screenWidth;
    private int screenHeight;
    private String imei;
    private String cpuAbi;

    public String getSystemName() { return systemName; }
    public void setSystemName(String v) { systemName = v; }
    public String getSystemVersion() { return systemVersion; }
    public void setSystemVersion(String v) { systemVersion = v; }
    public String getModel() { return model; }
    public void setModel(String v) { model = v; }
    public void setManufacturer(String v) { manufacturer = v; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String v) { deviceId = v; }
    public String getImsi() { return imsi; }
    public void setImsi(String v) { imsi = v; }
    public void setScreenWidth(int v) { screenWidth = v; }
    public void setScreenHeight(int v) { screenHeight = v; }
    public String getImei() { return imei; }
    public void setImei(String v) { imei = v; }
    public String getCpuAbi() { return cpuAbi; }
    public void setCpuAbi(String v) { cpuAbi = v; }

    public String getPlatform() {
        return "android";
    }

    /** e.g. "720x1280". */
    public String getResolution() {
        // Width always comes first; dimensions never set give "0x0".
        return screenWidth + "x" + screenHeight;
    }
}
