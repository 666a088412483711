// Stand-in for the Logger of the com.common.log logging library (no registry serves it):
// static, tag first, written to android.util.Log.
package com.common.log;

import android.util.Log;

public final class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg, Throwable e) {
		Log.d(tag, msg, e);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logException(Throwable e, String tag) {
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
