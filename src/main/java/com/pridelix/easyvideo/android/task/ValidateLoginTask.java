/*
 * Sends a phone number and verification code to the validate_login endpoint on a background thread
 * and passes the parsed BindUnicom reply to a Handler. The Handler gets message 0 with the object,
 * or empty message 4 when the response was null or empty. The Context and Handler are dropped
 * after delivery.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.BindUnicom;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

public class ValidateLoginTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;
	private String phoneNumber;
	private String verifyCode;

	public ValidateLoginTask(Context context, Handler handler,
			String phoneNumber, String verifyCode) {
		this.context = context;
		this.handler = handler;
		this.phoneNumber = phoneNumber;
		this.verifyCode = verifyCode;
	}

	protected BindUnicom validateLogin(Void... params) {
		// Uri.encode percent-encodes each value, so characters such as '&', '=' or '+' in the
		// input cannot split the form body into extra fields.
		String body = "userPhoneNumber=" + Uri.encode(phoneNumber) + "&verifyCode="
				+ Uri.encode(verifyCode);
		BindUnicom carrierCheck = null;
		String result = HttpUtils.buildUrl(context, body,
				R.string.validate_login);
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
		context = null;
		handler = null;
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The execute arguments are ignored; everything the request needs comes from the
		// constructor.
		return validateLogin();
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
