/*
 * Names the "thumbs" folder under the app's private cache directory; the folder is not created
 * here.
 */
package com.pridelix.easyvideo.android.cache;

import android.content.Context;

import java.io.File;

/**
 * Location of the image disk cache, the folder "clear cache" empties.
 */
public class CacheUtils {

	public static File getCacheDir(Context context) {
		return new File(context.getCacheDir(), "thumbs");
	}
}
