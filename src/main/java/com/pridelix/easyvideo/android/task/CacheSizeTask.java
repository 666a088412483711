/*
 * Deletes the app's cache directory on a background thread. It then sends the number returned by
 * FileUtils.deleteRecursive, formatted as a size string, to the Handler as message 0.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridelix.easyvideo.android.cache.CacheUtils;
import com.pridelix.easyvideo.android.utils.FileUtils;

public class CacheSizeTask extends AsyncTaskBase{
	private Context context;
	private Handler handler;
	
	public CacheSizeTask(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	protected String clearCache(Void... params) {
		double size = 0;
		try {
			System.out.println("*****Cache file : " + CacheUtils.getCacheDir(context).getPath());
			size = FileUtils.deleteRecursive(CacheUtils.getCacheDir(context).getPath());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Thresholds are strict and use powers of 1024: 1572864 gives "1.50MB", while exactly 1024
		// stays "1024.0B". Any exception leaves size at 0, giving "0.0B". String.format uses the
		// default locale, so the decimal mark can vary.
		String sizeStr;
		if (size > 1024 * 1024 * 1024) {
			sizeStr = String.valueOf(String.format("%.2f", size
					/ (1024 * 1024 * 1024)));
			sizeStr += "GB";
		} else if (size > 1024 * 1024) {
			sizeStr = String.valueOf(String.format("%.2f", size / (1024 * 1024)));
			sizeStr += "MB";
		} else if (size > 1024) {
			sizeStr = String.valueOf(String.format("%.2f", size / 1024));
			sizeStr += "KB";
		} else {
			sizeStr = String.valueOf(size);
			sizeStr += "B";
		}	
		return sizeStr;
	}
	
	protected void sendResult(String str) {
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = str;
		handler.sendMessage(msg);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return clearCache();
	}

	@Override
	protected void onPostExecute(Object result) {
		sendResult((String) result);
	}
}
