/*
 * Fetches the subscription channel list, caches the raw JSON under "MyBookInfo", and reports the
 * parsed MyInfo list to a Handler. loadSubscriptionChannels runs from doInBackground, and
 * onChannelsLoaded handles the result passed on by onPostExecute.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MyInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

import java.util.List;

public class SubscriptionChannelsTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;

	public SubscriptionChannelsTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * 组装频道请求List
	 */
	protected List<MyInfo> loadSubscriptionChannels(Void... params) {
		List<MyInfo> channels = null;
		String result = HttpUtils.buildUrl(context, "", R.string.subscription_channels);
		if (!TextUtils.isEmpty(result)) {
			channels = JsonUtils.parseArray(result, MyInfo.class);
			if (channels != null) {
				// The reply is cached only after a successful parse, so an earlier copy survives a
				// bad reply.
				PrefsUtils.putString("MyBookInfo", result, context);
			}
		}
		return channels;
	}
	
	protected void onChannelsLoaded(List<MyInfo> channels) {
		// Null and empty lists both go out as what 4, although an empty list was still cached.
		if (channels != null && channels.size() > 0) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = channels;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(4);
		}
		super.onPostExecute(channels);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadSubscriptionChannels((Void[]) params);
	}

	@Override
    protected void onPostExecute(Object result) {
    	onChannelsLoaded((List<MyInfo>) result);
    }
}
