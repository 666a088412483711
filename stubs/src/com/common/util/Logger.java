// Stand-in for the Logger of the com.common.util library (no registry serves it):
// static, tag first, written to android.util.Log.
package com.common.util;

import android.util.Log;

public final class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
