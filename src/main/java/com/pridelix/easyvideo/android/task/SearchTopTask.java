/*
 * Fetches the list of top search terms from the search_top endpoint. It sends the list to a
 * Handler as message 9, or sends empty message 4 when no list came back.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

import java.util.List;

public class SearchTopTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;
	public SearchTopTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	protected List<String> fetchSearchTop(Void... params) {
		List<String> searchTop = null;

		String result = HttpUtils.buildUrl(context, "", R.string.search_top);
		if (!TextUtils.isEmpty(result)) {
			// The response is read as a JSON array of strings. An empty response skips parsing and
			// leaves the result null.
			searchTop = JsonUtils.parseArray(result, String.class);
		}
		return searchTop;
	}

	protected void deliverResult(List<String> result) {
		if (result != null) {
			Message msg = new Message();
			msg.what = 9;
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(4);
		}
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchSearchTop((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// The cast is unchecked; it holds because doInBackground only ever returns
		// fetchSearchTop's list.
		deliverResult((List<String>) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
