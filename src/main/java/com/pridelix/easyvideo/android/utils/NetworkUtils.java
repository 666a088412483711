/*
 * Classifies the device's active connection in getNetworkType as -1 for none, 0 for mobile data,
 * or 1 for Wi-Fi or Ethernet. Every other method here compares that one result, so each call
 * queries ConnectivityManager again and nothing is cached.
 */
package com.pridelix.easyvideo.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type of the active connection: -1 none, 0 mobile, 1 Wi-Fi (or another unmetered link).
 */
@SuppressWarnings("deprecation")
public class NetworkUtils {

	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network, so the
		// result is -1 instead of a NullPointerException.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		int type = info.getType();
		// Any connected type other than Wi-Fi or Ethernet counts as mobile (0), for example a VPN
		// or a Bluetooth tether.
		return (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) ? 1 : 0;
	}

	/** The state the device status bar shows; the same values as getNetworkType. */
	public static int getNetworkState(Context context) {
		return getNetworkType(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return getNetworkType(context) != -1;
	}

	public static boolean isMobileNetwork(Context context) {
		return getNetworkType(context) == 0;
	}

	public static boolean isMobile(Context context) {
		return isMobileNetwork(context);
	}

	public static boolean isWifi(Context context) {
		return getNetworkType(context) == 1;
	}
}
