/*
 * Holds the host app's identity, filled through its setters. A few getters return other values:
 * getDataDir asks DeviceInfo for the storage path, and getAppVersion and getProcessName return
 * clientVersion and packageName.
 */
package com.tm.sdk.crash;

import com.tm.sdk.utils.DeviceInfo;

/** The host app as the SDK reports it. */
public final class AppInfo {
    private String baseVersionCode;
    private String versionCode;
    private String clientVersion;
    private String appName;
    private String packageName;
    private String appId;

    public String getBaseVersionCode() { return baseVersionCode; }
    public void setBaseVersionCode(String v) { baseVersionCode = v; }
    public String getVersionCode() { return versionCode; }
    public void setVersionCode(String v) { versionCode = v; }
    public String getClientVersion() { return clientVersion; }
    public void setClientVersion(String v) { clientVersion = v; }
    public void setAppName(String v) { appName = v; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String v) { packageName = v; }
    public String getAppId() { return appId; }
    public void setAppId(String v) { appId = v; }

    /** The SDK's storage dir (crash.log, access.log). */
    public String getDataDir() {
        // The path is not stored here; every call asks DeviceInfo again.
        return DeviceInfo.getStoragePath();
    }

    public String getAppVersion() {
        return clientVersion;
    }

    /** The app's main process is named after its package. */
    public String getProcessName() {
        // Returns packageName, so the result is null until setPackageName is called.
        return packageName;
    }
}
