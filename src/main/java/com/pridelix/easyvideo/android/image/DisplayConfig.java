/*
 * Builds the settings ImageWorker reads on first use: the disk folder from CacheUtils and a memory
 * cache budget in bytes, derived from the app's heap class.
 */
package com.pridelix.easyvideo.android.image;

import android.content.Context;

import com.pridelix.easyvideo.android.cache.CacheUtils;

import java.io.File;

/**
 * Caches an ImageLoader uses: the disk folder of downloaded images and the memory cache size.
 */
public class DisplayConfig {

	/** A cache folder name and size in bytes. */
	public static class CacheConfig {
		public String dirName;
		public int maxSize;

		public CacheConfig(String dirName) {
			this.dirName = dirName;
		}
	}

	public static class ThumbCacheConfig extends CacheConfig {
		public int cacheSize;

		public ThumbCacheConfig(String dirName) {
			super(dirName);
		}
	}

	public File diskCacheDir;
	public int memoryCacheSize;

	/** Disk cache in CacheUtils' folder, memory cache an eighth of the app's heap. */
	public static DisplayConfig create(Context context) {
		DisplayConfig config = new DisplayConfig();
		config.diskCacheDir = CacheUtils.getCacheDir(context);
		// getMemoryClass is in MB, so multiplying by 131072 bytes gives an eighth of the heap in
		// bytes; a 64 MB class yields 8388608 bytes.
		config.memoryCacheSize = 1024 * 1024 / 8 * MemoryInfo.getMemoryClass(context);
		return config;
	}

}
