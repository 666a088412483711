/*
 * Takes a target width and height, uses them for the sample size when decoding, and keys the
 * memory cache by them.
 */
package com.pridelix.easyvideo.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes each image sampled down to about the given size (px), saving memory for thumbnails.
 */
public class ResizingImageLoader extends ImageLoader {
	private final int width;
	private final int height;

	public ResizingImageLoader(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}

	@Override
	protected String sizeKey() {
		return width + "x" + height;
	}

	@Override
	protected Bitmap processBitmap(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image's dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		// Doubles the sample while one more halving still leaves both sides at least the target. A
		// 1000x800 image for 200x150 gets a sample of 4 and decodes at 250x200.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
