/*
 * An abstract subclass of ImageWorker that adds nothing; concrete loaders extend it.
 */
package com.pridelix.easyvideo.android.image;

import android.content.Context;

/**
 * The loader type the screens hold.
 */
public abstract class ImageLoader extends ImageWorker {

	protected ImageLoader(Context context) {
		super(context);
	}
}
