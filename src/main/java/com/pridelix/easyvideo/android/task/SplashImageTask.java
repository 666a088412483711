/*
 * Checks the server for a newer splash image and installs it as splash.jpg in the app's files
 * directory. fetchSplashImage sends the current version, parses the SplashImageInfo reply,
 * downloads the picture to splash.tmp, swaps it in and stores the new version. The Boolean outcome
 * is passed only to the base class's onPostExecute.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.SplashImageInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

import java.io.File;

public class SplashImageTask extends AsyncTaskBase {
	private Context context;

	public SplashImageTask(Context context) {
		this.context = context;
	}

	protected Boolean fetchSplashImage(Void... params) {
		boolean result = false;
		// The stored version takes precedence and the resource value is used on first run. If the
		// resource is empty too, the request carries versionId=-1.
		int currentVersion = PrefsUtils.getInt("SplashVersion", context, -1);
		if (currentVersion == -1) {
			String string = context.getResources().getString(
					R.string.splash_image_versionId);
			if (!TextUtils.isEmpty(string)) {
				currentVersion = Integer.valueOf(string);
			}
		}
		String body = "versionId=" + currentVersion;
		String str = HttpUtils.buildUrl(context, body,
				R.string.splash_image_loading);
		// An empty response means there is nothing to install, so the result stays false.
		if (!TextUtils.isEmpty(str)) {
			SplashImageInfo splashImageInfo = JsonUtils.parseObject(str,
					SplashImageInfo.class);
			if (splashImageInfo != null) {
				File splashImage = new File(context.getFilesDir(),
						"splash.tmp");
				if (HttpUtils.downloadFile(splashImageInfo.getPicUrl(),
						splashImage)) {
					File targetImage = new File(context.getFilesDir(),
							"splash.jpg");
					if (targetImage.exists()) {
						targetImage.delete();
					}
					// Downloading to a temp file keeps a half-downloaded image from replacing the
					// current one. SplashVersion changes only after the rename succeeds, so after
					// a failed swap the next fetch sends the old version again.
					result = splashImage.renameTo(targetImage);
					if (result) {
						PrefsUtils.putInt("SplashVersion",
								splashImageInfo.getVersionId(), context);
					}
				}
			}
		}
		return result;
	}

	protected void deliverResult(Boolean result) {
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchSplashImage();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Boolean) result);
	}
}
