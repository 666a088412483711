/*
 * Loads all rank lists in one request, caches the raw JSON under "RankInfo" and reports the parsed
 * list to a Handler. doInBackground runs loadRankList, and onPostExecute passes its result to
 * onRankListLoaded.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.RankInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

import java.util.List;

/**
 * 排行榜List数据
 *
 */
public class RankListTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;

	public RankListTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	protected List<RankInfo> loadRankList(Void... params) {
		List<RankInfo> ranks = null;
		String result = HttpUtils.buildUrl(context, "", R.string.rank_query_all);
		if (!TextUtils.isEmpty(result)) {
			ranks = JsonUtils.parseArray(result, RankInfo.class);
			if (ranks != null) {
				// The reply is written whenever parsing returned a list, even an empty one.
				PrefsUtils.putString("RankInfo", result, context);
			}
		}
		return ranks;
	}
	
	protected void onRankListLoaded(List<RankInfo> ranks) {
		// An empty list counts as failure here and is sent as what 4 like a null one, even though
		// it was cached above.
		if (ranks != null && ranks.size() > 0) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = ranks;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(4);
		}
		super.onPostExecute(ranks);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadRankList((Void[]) params);
	}

	@Override
    protected void onPostExecute(Object result) {
    	onRankListLoaded((List<RankInfo>) result);
    }
}
