/*
 * Asks the server for a carrier check and hands the parsed CarrierCheck to a Handler. checkCarrier
 * calls the carrier_check endpoint and, when that returns nothing, tries again through
 * buildHostUrl. deliverResult then sends message 11 with the result and the flag in arg1, or empty
 * message 12 when nothing was parsed, and drops its Context and Handler.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.CarrierCheck;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.LogUtils;

public class CarrierCheckTask extends AsyncTaskBase {
	/**
	 * Echoed back unchanged as arg1, 1 for true and 0 for false; the two-argument constructor
	 * leaves it false.
	 */
	private boolean flag = false;

	private Context context;
	private Handler handler;

	public CarrierCheckTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public CarrierCheckTask(Context context, Handler handler, boolean flag) {
		this.context = context;
		this.handler = handler;
		this.flag = flag;
	}

	protected CarrierCheck checkCarrier(Void... params) {
		CarrierCheck carrierCheck = null;
		
		String result = HttpUtils.buildUrl(context, "", R.string.carrier_check);
		// The fallback runs only on a null or empty first response. If the fallback is also empty,
		// the method returns null and the Handler gets message 12.
		if(TextUtils.isEmpty(result)){
			result = HttpUtils.buildHostUrl(context, "", R.string.carrier_check,false);
		}
		if (!TextUtils.isEmpty(result)) {
			LogUtils.logVerbose("tag", "carrier check : " + result);
			carrierCheck = JsonUtils.parseObject(result, CarrierCheck.class);
		}
		return carrierCheck;
	}

	protected void deliverResult(CarrierCheck result) {
		if (result != null) {
			Message msg = new Message();
			msg.what = 11;
			msg.obj = result;
			msg.arg1 = flag ? 1 : 0;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(12);
		}
		context = null;
		handler = null;
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return checkCarrier((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((CarrierCheck) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
