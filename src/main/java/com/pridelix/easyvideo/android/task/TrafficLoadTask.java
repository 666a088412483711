/*
 * Sends "month=" + month through buildUrl with the traffic resource, parses a non-empty reply into
 * TrafficInfo and reports the result on the handler.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.TrafficInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

/**
 * Loads the traffic used in one month ("yyyyMM"). It sends 0 with the TrafficInfo, or 4 on
 * failure.
 */
public class TrafficLoadTask extends AsyncTaskBase {
	private Context context;
	private String month;
	private Handler handler;

	public TrafficLoadTask(Context context, String month, Handler handler) {
		this.context = context;
		this.month = month;
		this.handler = handler;
	}

	protected TrafficInfo loadTraffic(Void... params) {
		TrafficInfo info = null;
		String result = HttpUtils.buildUrl(context, "month=" + month, R.string.traffic);
		// A null or empty reply skips parsing, so the task reports 4.
		if (result != null && !result.equals("")) {
			info = JsonUtils.parseObject(result, TrafficInfo.class);
		}
		return info;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadTraffic((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(4);
		}
		// Unlike the other tasks here, this one keeps its context and handler set after reporting.
		super.onPostExecute(result);
	}
}
