/*
 * Static lookups of app, device and network facts, read from the given Context or the system on
 * every call; only the storage path is kept. The telephony getters turn both a missing value and a
 * refused permission into "". The package lookups fall back to the package name or a blank
 * PackageInfo instead of throwing. Only getVersionName and resolveDns can return null.
 */
package com.tm.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

/**
 * Device and app facts. The phone ids need READ_PHONE_STATE, which newer systems refuse to
 * apps; they are "" then.
 */
public final class DeviceInfo {
    /**
     * Set by getStoragePath(Context) and null until that has run once.
     */
    private static String storagePath;

    public static String getStoragePath(Context context) {
        // Reassigned on every call, so the no-argument overload returns the files directory of the
        // last context passed.
        storagePath = context.getFilesDir().getAbsolutePath();
        return storagePath;
    }

    /** The path the last getStoragePath(Context) gave. */
    public static String getStoragePath() {
        return storagePath;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A blank PackageInfo makes getVersionCode return "0" and getVersionName return null
            // when the lookup fails.
            return new PackageInfo();
        }
    }

    public static String getVersionCode(Context context) {
        return String.valueOf(getPackageInfo(context).versionCode);
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The manifest meta-data TM_APP_ID, else the package name. */
    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The value is read with get rather than getString, so a numeric meta-data value is
            // accepted too and turned into text.
            if (info.metaData != null && info.metaData.get("TM_APP_ID") != null) {
                return String.valueOf(info.metaData.get("TM_APP_ID"));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        try {
            String id = getTelephonyManager(context).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            String imsi = getTelephonyManager(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            String imei = getTelephonyManager(context).getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static int getScreenWidth() {
        // Read from system resources, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    /** The ABIs the SDK's native tunnel is built for. */
    public static List<String> getSupportedAbis(Context context) {
        // A fixed list, not queried from the device; getCpuAbi gives the device's own ABI.
        return Arrays.asList("armeabi", "armeabi-v7a", "arm64-v8a", "x86", "x86_64");
    }

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static WifiManager getWifiManager(Context context) {
        // Taken from the application context, so the manager does not hold on to an Activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** True when the active mobile connection goes through a WAP APN (e.g. cmwap). */
    public static boolean isWapNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        // The null checks keep a device with no active network, or with no extra info, from
        // throwing. The lowercase match also catches "CMWAP".
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap");
    }

    /** The host's IP address, null when it does not resolve. */
    public static String resolveDns(String host) {
        try {
            // Blocks until the lookup ends. Any failure, such as an unknown host, maps to null.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
