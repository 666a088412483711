/*
 * Reads and writes single values in one private SharedPreferences file. Every call looks the file
 * up again through getPrefs. Each put commits synchronously and returns whether the write reached
 * storage, and the put overloads only forward to the typed method matching the argument type.
 */
package com.pridelix.easyvideo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

	public static int getInt(String key, Context context, int defaultValue) {
		SharedPreferences prefs = getPrefs(context);
		// Reading a key that was stored with a different type makes SharedPreferences throw
		// ClassCastException, which is not caught here.
		return prefs.getInt(key, defaultValue);
	}

	public static long getLong(String key, Context context, long defaultValue) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong(key, defaultValue);
	}

	public static boolean getBoolean(String key, Context context, boolean defaultValue) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(key, defaultValue);
	}

	public static String getString(String key, Context context, String defaultValue) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString(key, defaultValue);
	}

	public static boolean putInt(String key, int value, Context context) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		// commit blocks the calling thread until the write is on disk, unlike apply.
		return editor.commit();
	}
	
	public static boolean putLong(String key, long value, Context context) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}
	
	public static boolean putString(String key, String value, Context context) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static boolean putBoolean(String key, boolean value, Context context) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean put(String key, String value, Context context) {
		return putString(key, value, context);
	}

	public static boolean put(String key, int value, Context context) {
		return putInt(key, value, context);
	}

	public static boolean put(String key, boolean value, Context context) {
		return putBoolean(key, value, context);
	}

	private static SharedPreferences getPrefs(Context context) {
		// MODE_PRIVATE limits the file to this app, and all keys share this single file, so key
		// names must be unique across callers.
		return context.getSharedPreferences("easyvideo_preferences", Context.MODE_PRIVATE);
	}
}
