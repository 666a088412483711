/*
 * Runs the request on the task pool, parses a non-empty reply into Attribution and reports it
 * through the handler. deliverResult then drops the context and handler, so each instance reports
 * only once.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.Attribution;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

/**
 * Loads the operators, provinces and offered attribution codes, with the caller's own operator and
 * province found by the server from its address.
 */
public class AttributionLoadTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;

	public AttributionLoadTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	protected Attribution loadAttribution(Void... params) {
		Attribution attribution = null;
		String result = HttpUtils.buildUrl(context, "", R.string.attribution);
		// A null or empty reply leaves attribution null, which deliverResult reports as message 4.
		if (result != null && !result.equals("")) {
			attribution = JsonUtils.parseObject(result, Attribution.class);
		}
		return attribution;
	}

	protected void deliverResult(Attribution result) {
		// Message 0 carries the Attribution in obj; 4 means no usable reply.
		if (result != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(4);
		}
		// Cleared after sending, so the finished task keeps no reference to the screen or its
		// handler.
		context = null;
		handler = null;
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadAttribution((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Attribution) result);
	}
}
