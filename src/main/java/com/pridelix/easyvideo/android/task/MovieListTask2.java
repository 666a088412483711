/*
 * Builds the album id and offset into the query once, at construction. It fetches on the pool and
 * parses the reply as a list. onPostExecute sends 0 with the list or the chosen error code, then
 * drops the context and handler.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

import java.util.List;

/**
 * 相关专辑: the albums related to one album, a page at a time from currentSize.
 */
public class MovieListTask2 extends AsyncTaskBase {
	private Context context;
	private Handler handler;
	private String query;
	/** A null response gives 4 (the refresh only ends), an empty one 5 (no related albums). */
	private int errorCode = 4;

	public MovieListTask2(Context context, Handler handler, long albumId, int currentSize) {
		this.context = context;
		this.handler = handler;
		// For example, album 12 at offset 20 gives "albumId=12&currentSize=20".
		this.query = "albumId=" + albumId + "&currentSize=" + currentSize;
	}

	protected List<MovieInfo> loadMovies() {
		String result = HttpUtils.buildUrl(context, query, R.string.relative_album);
		if (TextUtils.isEmpty(result)) {
			if (result != null)
				errorCode = 5;
			return null;
		}
		return JsonUtils.parseArray(result, MovieInfo.class);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Started with a bare execute(), so params are not cast to Void[].
		return loadMovies();
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null) {
			// Message 0 carries the parsed list; a null parse result falls through to errorCode.
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(errorCode);
		}
		context = null;
		handler = null;
	}
}
