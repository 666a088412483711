/*
 * Reads memory figures from ActivityManager and gives them as whole megabytes.
 */
package com.pridelix.easyvideo.android.image;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory figures in MB, for sizing the image caches.
 */
public class MemoryInfo {

	/** The device's total RAM. */
	public static int getTotalMemory(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager(context).getMemoryInfo(info);
		// totalMem is in bytes; dividing by 1048576 truncates, so 2147483648 bytes gives 2048.
		return (int) (info.totalMem / (1024 * 1024));
	}

	/** The heap this app may use. */
	public static int getMemoryClass(Context context) {
		// This value is already in MB, which is the unit DisplayConfig expects.
		return activityManager(context).getMemoryClass();
	}

	private static ActivityManager activityManager(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
}
