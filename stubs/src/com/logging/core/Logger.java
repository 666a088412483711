// Stand-in for the Logger of the com.logging.core library (no registry serves it):
// static, tag first, written to android.util.Log.
package com.logging.core;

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
