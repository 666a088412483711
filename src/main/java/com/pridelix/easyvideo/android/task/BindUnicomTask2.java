/*
 * Sends a phone number, verification code and attribution code to the bind_unicom endpoint on a
 * background thread and passes the parsed BindUnicom reply to the caller's Handler. doInBackground
 * runs bindUnicom, and its result reaches deliverResult through onPostExecute on the UI thread.
 * deliverResult sends message 0 with the reply, or empty message 4 when nothing was parsed.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.BindUnicom;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

public class BindUnicomTask2 extends AsyncTaskBase {
	private Context context;
	private Handler handler;
	private String phoneNumber;
	private String verifyCode;
	private String attributionCode;

	public BindUnicomTask2(Context context, Handler handler,
			String phoneNumber, String verifyCode, String attributionCode) {
		this.context = context;
		this.handler = handler;
		this.phoneNumber = phoneNumber;
		this.verifyCode = verifyCode;
		this.attributionCode = attributionCode;
	}

	/**
	 * Returns null when the response is null or empty, so the Handler gets message 4 rather than
	 * an empty object.
	 */
	protected BindUnicom bindUnicom(Void... params) {
		String body = "userPhoneNumber=" + phoneNumber + "&verifyCode="
				+ verifyCode + "&attributionCode=" + attributionCode;
		BindUnicom carrierCheck = null;
		String result = HttpUtils.buildUrl(context, body,
				R.string.bind_unicom);
		if (result != null && !result.equals("")) {
			carrierCheck = JsonUtils.parseObject(result, BindUnicom.class);
		}
		return carrierCheck;
	}

	protected void deliverResult(BindUnicom result) {
		if (result != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(4);
		}
		// Clearing both references after sending means the finished task no longer keeps the
		// Context and Handler reachable. deliverResult must therefore run only once, because a
		// second call would hit a null handler.
		context = null;
		handler = null;
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return bindUnicom((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((BindUnicom) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
