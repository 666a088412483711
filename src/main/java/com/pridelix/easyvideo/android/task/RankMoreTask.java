/*
 * Loads more movies for one rank and wraps them in a RankInfo carrying that rank id before posting
 * it to a Handler. The constructor fixes the query, loadRankMore fetches and wraps the list, and
 * onRankMoreLoaded picks the message code.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.RankInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

import java.util.List;

/**
 * 
 * 排行榜更多
 *
 */
public class RankMoreTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;
	private String query;
	private int rankType;
	private int rankId;

	public RankMoreTask(Context context, Handler handler, int rankId, int rankType) {
		this.context = context;
		this.handler = handler;
		this.rankId = rankId;
		// rankId is sent as channelId, and rankType also sets the offset. For example, rankType 2
		// gives currentSize=0 and rankType 12 gives currentSize=10.
		query = "channelId=" + rankId + "&currentSize=" + (rankType - 2);
		this.rankType = rankType;
	}

	protected RankInfo loadRankMore(Void... params) {
		RankInfo rankInfo = null;
		String result = HttpUtils.buildUrl(context, query, R.string.rank_query_more);
		if (!TextUtils.isEmpty(result)) {
			List<MovieInfo> movies = JsonUtils.parseArray(result, MovieInfo.class);
			// A RankInfo is built for any non-empty reply, even when parseArray returns null, so
			// only a null or empty reply reaches the failure branch.
			rankInfo = new RankInfo();
			rankInfo.setId(rankId);
			rankInfo.setAlbumNormals(movies);
		}

		return rankInfo;
	}

	protected void onRankMoreLoaded(RankInfo rankInfo) {
		if (rankInfo != null) {
			Message msg = new Message();
			// rankType 2 is posted as what 1, and every other value as what 3.
			if (rankType == 2)
				msg.what = 1;
			else
				msg.what = 3;
			msg.obj = rankInfo;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(4);
		}
		super.onPostExecute(rankInfo);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadRankMore((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onRankMoreLoaded((RankInfo) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
