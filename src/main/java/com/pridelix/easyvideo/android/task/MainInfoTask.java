/*
 * Loads the data from the main endpoint, keeps its raw JSON under the "MainInfo" preference, and
 * reports the parsed MainInfo to a Handler. doInBackground runs loadMainInfo, and onPostExecute
 * passes its result to onMainInfoLoaded.
 */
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

public class MainInfoTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;

	public MainInfoTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	protected MainInfo loadMainInfo(Void... params) {
		MainInfo mainInfo = null;
		// This request takes no query arguments, so an empty string is passed.
		String result = HttpUtils.buildUrl(context, "", R.string.main);
		if (!TextUtils.isEmpty(result)) {
			mainInfo = JsonUtils.parseObject(result, MainInfo.class);
			if (mainInfo != null) {
				// The reply is stored only after a successful parse, which leaves any earlier copy
				// in place when the reply is bad.
				PrefsUtils.putString("MainInfo", result, context);
			}
		}

		return mainInfo;
	}

	protected void onMainInfoLoaded(MainInfo mainInfo) {
		if (mainInfo != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = mainInfo;
			handler.sendMessage(msg);
		} else {
			// An empty reply and a failed parse both end here as what 4.
			handler.sendEmptyMessage(4);
		}

		// The task drops its Context and Handler after posting, so the result can be delivered
		// only once.
		context = null;
		handler = null;
		super.onPostExecute(mainInfo);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadMainInfo((Void[]) params);
	}

	@Override
    protected void onPostExecute(Object result) {
    	onMainInfoLoaded((MainInfo) result);
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
