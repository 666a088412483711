/*
 * Runs one subscription query and posts whatever it parses to a Handler. Unlike the other tasks,
 * it is typed as AsyncTaskBase<Void, Void, Object>, and its result type depends on queryType. Type
 * 2 yields a CategoryNormals and type 3 a MovieInfo list, while doInBackground passes
 * loadSubscriptionQuery's result straight to onPostExecute.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.CategoryNormals;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.SubscriptionsInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

public class SubscriptionQueryTask extends AsyncTaskBase<Void, Void, Object> {
	private Context context;
	private Handler handler;
	private String query;
	private boolean isRefresh = true;
	private int queryType;

	public SubscriptionQueryTask(Context context, Handler handler, SubscriptionsInfo subscription) {
		this.context = context;
		this.handler = handler;
		// queryType is kept in a field because it later decides how the reply is parsed.
		queryType = subscription.getQueryType();
		// For example, query id 7, type 3 and channel 2 give "queryId=7&queryType=3&channelId=2".
		query = "queryId=" + subscription.getQueryId() + "&queryType=" + subscription.getQueryType() + "&channelId=" + subscription.getChannelId();
	}

	protected Object loadSubscriptionQuery(Void... params) {
		String result = HttpUtils.buildUrl(context, query, R.string.subscription_query);
		if (result == null || result.equals("")) {
			return null;
		}
		switch (queryType) {
			// 栏目
			case 2:
				return JsonUtils.parseObject(result, CategoryNormals.class);
			// 电影
			case 3:
				return JsonUtils.parseArray(result, MovieInfo.class);
			// Any other queryType yields null and so a what 4 message, even when the server
			// replied.
			default:
				return null;
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		return loadSubscriptionQuery(params);
	}

	@Override
    protected void onPostExecute(Object result) {
		if (result != null) {
			Message msg = new Message();
			// With isRefresh at its initial true, a result goes out as what 0. Since obj holds
			// either result type, the receiver must check which one it got.
			if (isRefresh)
				msg.what = 0;
			else
				msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(4);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
