/*
 * Loads a filtered movie list for a channel, either as the first page or as a later page, and
 * reports it to a Handler. The constructor chosen sets isFirstPage and the query. loadMovies
 * fetches and parses the list while recording an error code, and onMoviesLoaded turns the list or
 * that code into a message.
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
 * 电影列表
 *
 */
public class MovieListTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;
	private String query;
	private boolean isFirstPage = true;

	public MovieListTask(Context context, Handler handler, String query, int channelId) {
		this.context = context;
		this.handler = handler;
		this.query = query + "&channelId=" + channelId;
	}
	
	public MovieListTask(Context context, Handler handler, String query, int channelId, int start) {
		this.context = context;
		this.handler = handler;
		this.isFirstPage = false;
		// A later page sends start minus 2 as currentSize. For example, query "a=1", channel 3 and
		// start 22 give "a=1&channelId=3&currentSize=20".
		this.query = query + "&channelId=" + channelId + "&currentSize=" + (start - 2);
	}

	/**
	 * The code stays -1 unless the reply was null (4) or empty (5). A non-empty reply that fails
	 * to parse also leaves it at -1.
	 */
	private int errorCode = -1;

	protected List<MovieInfo> loadMovies(Void... params) {
		List<MovieInfo> movies = null;
		String result = HttpUtils.buildUrl(context, query, R.string.filter_query);
		if (!TextUtils.isEmpty(result)) {
			movies = JsonUtils.parseArray(result, MovieInfo.class);
		} else {
			if (result == null) {
				errorCode = 4;
			} else {
				if (result.equals("")) {
					errorCode = 5;
				}
			}
		}
		return movies;
	}

	protected void onMoviesLoaded(List<MovieInfo> movies) {
		if (movies != null) {
			Message msg = new Message();
			// Pages are told apart by what: 0 for the first page and 1 for later ones.
			if (isFirstPage)
				msg.what = 0;
			else
				msg.what = 1;
			msg.obj = movies;
			handler.sendMessage(msg);
		} else {
			// An empty reply is sent as what 5 with isFirstPage in obj, so the receiver can tell
			// which page came back empty. Every other failure sends the bare code, including -1.
			if (errorCode == 5) {
				Message msg = new Message();
				msg.what = errorCode;
				msg.obj = isFirstPage;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(errorCode);
			}
		}
		super.onPostExecute(movies);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadMovies((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onMoviesLoaded((List<MovieInfo>) result);
	}

	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
