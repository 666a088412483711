/*
 * Looks up each request in three places in turn: a process-wide LruCache keyed by URL and loader
 * size, then a file named by the URL's MD5 in the disk folder, and finally a download. The work
 * runs on a shared pool of three threads, and results are posted to the main thread. Subclasses
 * supply the decoding and the size part of the key.
 */
package com.pridelix.easyvideo.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.MobileOS;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the main thread: memory cache, then the disk cache
 * folder, then a download into it. A view recycled for another URL meanwhile is left alone.
 */
public abstract class ImageWorker {

	public interface OnImageErrorListener {
		/** status -1: the image could not be loaded. */
		void onImageError(int status);
	}

	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Shared by every worker and created once, by the first setDisplayConfig call; later configs
	 * do not resize it.
	 */
	private static LruCache<String, Bitmap> memoryCache;

	protected Context context;
	private DisplayConfig displayConfig;
	private int loadingImage;
	private int defaultImage;
	private OnImageErrorListener errorListener;

	protected ImageWorker(Context context) {
		this.context = context;
	}

	/** Decodes the downloaded file for display; null if it is no image. */
	protected abstract Bitmap processBitmap(File file);

	/** Part of the memory cache key, so loaders of other sizes keep their own bitmaps. */
	protected abstract String sizeKey();

	public void setDisplayConfig(DisplayConfig config) {
		displayConfig = config;
		synchronized (ImageWorker.class) {
			if (memoryCache == null) {
				memoryCache = new LruCache<String, Bitmap>(config.memoryCacheSize) {
					@Override
					protected int sizeOf(String key, Bitmap bitmap) {
						// Entries are sized in bytes to match memoryCacheSize, so the limit is a
						// byte budget rather than an entry count.
						return bitmap.getByteCount();
					}
				};
			}
		}
	}

	/** Shown while loading (and on failure when no default image is set). */
	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	/** Shown on failure (and while loading when no loading image is set). */
	public void setDefaultImage(int resId) {
		defaultImage = resId;
	}

	public void setOnImageErrorListener(OnImageErrorListener listener) {
		errorListener = listener;
	}

	public void displayImage(final String url, final ImageView imageView) {
		if (displayConfig == null) {
			setDisplayConfig(DisplayConfig.create(context));
		}
		// For example, a ResizingImageLoader of 120x90 keys the URL as url + "@120x90", so loaders
		// of different sizes never return each other's bitmaps.
		final String key = url + "@" + sizeKey();
		// The tag is set before any early return, so a pending load started earlier for this view
		// sees a different tag and is discarded.
		imageView.setTag(key);
		Bitmap cached = url == null ? null : memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		showPlaceholder(imageView, loadingImage != 0 ? loadingImage : defaultImage);
		if (url == null || url.length() == 0) {
			failed(imageView);
			return;
		}
		final File dir = displayConfig.diskCacheDir;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(dir, MobileOS.md5(url));
				if (!file.exists()) {
					dir.mkdirs();
					// The temporary name carries the thread id, so two pool threads fetching the
					// same URL never write to one file. The rename makes only a complete download
					// visible under the final name.
					File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId());
					if (!HttpUtils.downloadFile(url, tmp) || !tmp.renameTo(file)) {
						tmp.delete();
					}
				}
				final Bitmap bitmap = file.exists() ? processBitmap(file) : null;
				if (bitmap != null) {
					memoryCache.put(key, bitmap);
				} else {
					// A file that does not decode is removed, so the next request downloads it
					// again instead of failing from disk.
					file.delete();
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(imageView.getTag())) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							failed(imageView);
						}
					}
				});
			}
		});
	}

	private void failed(ImageView imageView) {
		showPlaceholder(imageView, defaultImage != 0 ? defaultImage : loadingImage);
		if (errorListener != null) {
			errorListener.onImageError(-1);
		}
	}

	private void showPlaceholder(ImageView imageView, int resId) {
		if (resId != 0) {
			imageView.setImageResource(resId);
		} else {
			imageView.setImageDrawable(null);
		}
	}
}
