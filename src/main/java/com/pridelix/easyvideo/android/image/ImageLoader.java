package com.pridelix.easyvideo.android.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * The loader type the screens hold; loadImage and setConfig are the names some callers
 * use for displayImage and setDisplayConfig.
 */
public abstract class ImageLoader extends ImageWorker {

	protected ImageLoader(Context context) {
		super(context);
	}

	public void loadImage(String url, ImageView imageView) {
		displayImage(url, imageView);
	}

	public void setConfig(DisplayConfig config) {
		setDisplayConfig(config);
	}
}
