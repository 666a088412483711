/*
 * Lists the app's two required directories in folders(). isPrepared checks that both exist, and
 * prepare creates any that are missing, so callers run prepare when isPrepared returns false.
 */
package com.pridelix.easyvideo.android.utils;

import android.content.Context;
import android.os.Environment;

import com.pridelix.easyvideo.android.cache.CacheUtils;

import java.io.File;

/**
 * The app's folders: the log folder on external storage and the image cache.
 */
public class StorageUtils {

	private static File[] folders(Context context) {
		return new File[] {new File(Environment.getExternalStorageDirectory(), "Easyvideo"), CacheUtils.getCacheDir(context)};
	}

	public static boolean isPrepared(Context context) {
		for (File dir : folders(context)) {
			if (!dir.isDirectory()) {
				return false;
			}
		}
		return true;
	}

	public static void prepare(Context context) {
		for (File dir : folders(context)) {
			// The mkdirs result is ignored; calling isPrepared afterwards shows whether creation
			// worked.
			dir.mkdirs();
		}
	}
}
