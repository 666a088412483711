/*
 * Posts a play-error report to the play_error endpoint on a background thread. The response is not
 * used, and deliverResult only drops the Context.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.PlayErrorInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;

public class PlayErrorReportTask extends AsyncTaskBase {
	private Context context;
	private String body;

	public PlayErrorReportTask(Context context, PlayErrorInfo playErrorInfo) {
		this.context = context;
		// The info is serialized to JSON with fastjson when the task is built, so changes made to
		// the object afterwards are not sent.
		body = "playInfo=" + JSON.toJSONString(playErrorInfo);
	}

	protected String reportPlayError(Void... params) {
		return HttpUtils.buildUrl(context, body, R.string.play_error);
	}

	protected void deliverResult(String result) {
		context = null;
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return reportPlayError((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
