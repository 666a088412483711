/*
 * Static helpers that read identity and version data from the telephony service, the package
 * manager and Build. They also hash with MD5, format dates and player times, and convert units.
 * The identity getters catch refusals and return "" instead of null.
 */
package com.pridelix.easyvideo.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device, package and formatting helpers.
 */
public class MobileOS {

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** IMEI, or ANDROID_ID where the device id is refused (no permission, API 29+); never null. */
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			// Any exception, such as a SecurityException without the permission, is swallowed and
			// the ANDROID_ID fallback is used.
			id = telephony(context).getDeviceId();
		} catch (Exception e) {
		}
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/** IMSI, or "" where it is refused or there is no SIM. */
	public static String getSubscriberId(Context context) {
		String id = null;
		try {
			id = telephony(context).getSubscriberId();
		} catch (Exception e) {
		}
		return id == null ? "" : id;
	}

	/** IMSI, falling back to the device id. */
	public static String getImsiOrDeviceId(Context context) {
		String imsi = getSubscriberId(context);
		// The result is "" only when the IMSI, the device id and ANDROID_ID are all unavailable.
		return imsi.length() > 0 ? imsi : getDeviceId(context);
	}

	public static String getCarrierName(Context context) {
		String name = telephony(context).getNetworkOperatorName();
		return name == null ? "" : name;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// Flag 0 asks for no extra package data. Any failure returns null, which the version
			// getters turn into 0 or "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/** Lowercase hex MD5 of the UTF-8 bytes. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive: byte -1 prints as "ff". Every
				// byte gives exactly two digits, so the result is 32 characters long.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure yields an empty string rather than an exception.
			return "";
		}
	}

	public static String formatDate(long millis, String pattern) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe; it formats
		// in the default locale.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/** Player time: "mm:ss", or "HH:mm:ss" from one hour on. */
	public static String formatTime(int millis) {
		// Negative times clamp to 0, and fractions of a second are dropped: 3725000 gives
		// "01:02:05" and 65000 gives "01:05".
		int seconds = Math.max(millis, 0) / 1000;
		int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	public static boolean isIcsOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/** Low-RAM or single-core devices get the low-bitrate mp4. */
	public static boolean isLowEndDevice(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Either condition is enough: a one-core phone counts as low end even with plenty of RAM.
		return am.isLowRamDevice() || Runtime.getRuntime().availableProcessors() < 2;
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Opens the system's wireless and network settings. */
	public static void openSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// NEW_TASK is required when context is not an Activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, which gives 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
