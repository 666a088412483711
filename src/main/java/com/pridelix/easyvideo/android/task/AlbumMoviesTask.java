/*
 * Fetches one movie by album id and reports it to a Handler. doInBackground calls loadAlbumMovie,
 * which requests the movie endpoint and parses a non-empty reply into a MovieInfo. onPostExecute
 * then passes that result to onAlbumMovieLoaded, which posts it or a failure message.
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

public class AlbumMoviesTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;
	private String query;
	private int position;

	public AlbumMoviesTask(Context context, Handler handler, long id, int position) {
		this.context = context;
		this.handler = handler;
		// The query is built once here; id 42 gives "albumId=42".
		query = "albumId=" + id;
		this.position = position;
	}

	protected MovieInfo loadAlbumMovie(Void... params) {
		MovieInfo movie = null;
		String result = HttpUtils.buildUrl(context, query, R.string.movie);
		if (!TextUtils.isEmpty(result))
			movie = JsonUtils.parseObject(result, MovieInfo.class);

		return movie;
	}

	protected void onAlbumMovieLoaded(MovieInfo movie) {
		if (movie != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = movie;
			// arg1 carries the position given to the constructor back with the movie.
			msg.arg1 = position;
			handler.sendMessage(msg);
		} else {
			// A null result from an empty reply or a failed parse is sent as what 4 with no
			// payload.
			handler.sendEmptyMessage(4);
		}

		// Both references are dropped after posting, so this method can deliver only once per
		// task.
		context = null;
		handler = null;
		super.onPostExecute(movie);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadAlbumMovie((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onAlbumMovieLoaded((MovieInfo) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
