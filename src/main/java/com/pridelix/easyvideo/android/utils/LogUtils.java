/*
 * Logging helpers. logDebug, logVerbose and logWarn discard their arguments. logException appends
 * a header with the time and version, plus the stack trace, to log.txt in an Easyvideo folder on
 * external storage.
 */
package com.pridelix.easyvideo.android.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public final class LogUtils {

	private static File logFile = new File(Environment.getExternalStorageDirectory() + "/Easyvideo/log.txt");

	public static File getLogFile(){
		if (logFile == null) {
			return null;
		}
		if (!logFile.exists()) {
			File file = logFile.getParentFile();
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				// Once creation fails the field stays null, so getLogFile returns null for the
				// rest of the process and logException writes nothing.
				logFile = null;
				e.printStackTrace();
			}
		} 
		return logFile;
	}
	
	public static String formatLogHeader(String version) {
		if (version != null) {
			return "------ Time: " + MobileOS.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") +  " (Version " 
			+ version + ") ------\r\n";
		}
		return "------ Time: " + MobileOS.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + " ------\r\n";
	}

	public static void logDebug(String tag, String logString) {
	}

	public static void logVerbose(String tag, String logString) {
	}

	public static void logWarn(String tag, String log) {
	}

	public static void logException(Throwable e, String version) {
		File file = getLogFile();
		if (file == null) {
			return;
		}
		try {
			// Opened in append mode so entries accumulate, each one starting with its header line
			// and ending with a CRLF.
			PrintWriter writer = new PrintWriter(new FileOutputStream(file, true));
			writer.write(formatLogHeader(version));
			e.printStackTrace(writer);
			writer.write("\r\n");
			writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
