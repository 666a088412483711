package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MainInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

/**
 * Loads the main page data, caches the raw JSON under MainInfo, and sends 0 or 4.
 */
public class MainInfoTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;

	public MainInfoTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	protected MainInfo loadMainInfo(Void... params) {
		MainInfo obj = null;
		String result = HttpUtils.buildUrl(context, "", R.string.main);
		if (!TextUtils.isEmpty(result)) {
			obj = JsonUtils.parseObject(result, MainInfo.class);
			if (obj != null) {
				// Cached only when parsing succeeds.
				PrefsUtils.putString("MainInfo", result, context);
			}
		}

		return obj;
	}

	protected void onMainInfoLoaded(MainInfo obj) {
		if (obj != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = obj;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(4);
		}

		// Cleared after delivery; running the delivery a second time would find a null handler.
		context = null;
		handler = null;
		super.onPostExecute(obj);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadMainInfo((Void[]) params);
	}

	@Override
    protected void onPostExecute(Object params) {
    	onMainInfoLoaded((MainInfo) params);
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
