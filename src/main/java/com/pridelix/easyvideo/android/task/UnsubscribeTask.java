/*
 * Chooses the endpoint, sends the phone number as userPhoneNumber and parses a non-empty reply
 * into BindUnicom. On success it resets MyApplication's check counter before sending 11. The
 * context and handler are dropped afterwards.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.MyApplication;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.BindUnicom;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

/**
 * Unsubscribes the phone over the network: posts to the config's unorder URL, or to the backend's
 * own path when it has none. The reply goes to the handler as 11 (BindUnicom) or 12 (no reply).
 */
public class UnsubscribeTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;
	private String unsubscribeParams;
	private String apiUrl;

	public UnsubscribeTask(Context context, Handler handler, String userNumber, String apiUrl) {
		this.context = context;
		this.handler = handler;
		unsubscribeParams = "userPhoneNumber=" + userNumber;
		this.apiUrl = apiUrl;
	}

	protected BindUnicom requestUnsubscribe(Void... params) {
		String response;
		// A null or empty apiUrl falls back to the unsubscribe resource through buildUrl; any
		// other value is posted to directly, with the client info.
		if (!TextUtils.isEmpty(apiUrl)) {
			response = HttpUtils.postWithClientInfo(context, apiUrl, unsubscribeParams, true);
		} else {
			response = HttpUtils.buildUrl(context, unsubscribeParams, R.string.unsubscribe);
		}
		BindUnicom bindUnicom = null;
		// A null or empty response leaves bindUnicom null, so the handler gets 12.
		if (!TextUtils.isEmpty(response)) {
			bindUnicom = JsonUtils.parseObject(response, BindUnicom.class);
		}
		return bindUnicom;
	}

	protected void handleUnsubscribeResult(BindUnicom bindUnicom) {
		if (bindUnicom != null) {
			// The carrier status is read again on the next check.
			MyApplication.resetCheckCounter();
			Message msg = new Message();
			msg.what = 11;
			msg.obj = bindUnicom;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(12);
		}
		context = null;
		// Cleared after reporting, so the task no longer refers to the screen.
		handler = null;
		super.onPostExecute(bindUnicom);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestUnsubscribe((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object o) {
		handleUnsubscribeResult((BindUnicom) o);
	}
}
