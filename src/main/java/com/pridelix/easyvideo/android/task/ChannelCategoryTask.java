/*
 * Fetches the category list of one channel, caches the raw JSON in preferences, and hands the
 * parsed ChannelCategoryInfo to a Handler. loadChannelCategory does the request, parse and cache
 * write from doInBackground. onChannelCategoryLoaded posts the outcome once onPostExecute hands it
 * the result.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.ChannelCategoryInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

public class ChannelCategoryTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;
	private String cacheKey;
	private String query;

	public ChannelCategoryTask(Context context, Handler handler, int channelId) {
		this.context = context;
		this.handler = handler;
		query = "channelId=" + channelId;
		// The cache key is per channel, so channel 5 is stored under "ChannelCategory5" and
		// channels don't overwrite each other.
		cacheKey = "ChannelCategory" + channelId;
	}
	
	protected ChannelCategoryInfo loadChannelCategory(Void... params) {
		ChannelCategoryInfo channelCategory = null;
		String result = HttpUtils.buildUrl(context, query, R.string.channel);
		if (!TextUtils.isEmpty(result)) {
			channelCategory = JsonUtils.parseObject(result, ChannelCategoryInfo.class);
			if (channelCategory != null) {
				// Only a reply that parsed is written, so a bad reply never replaces a copy cached
				// earlier.
				PrefsUtils.putString(cacheKey, result, context);
			}
		}
		return channelCategory;
	}
	
	protected void onChannelCategoryLoaded(ChannelCategoryInfo channelCategory) {
		if (channelCategory != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = channelCategory;
			handler.sendMessage(msg);
		} else {
			// what 4 with no object covers a null reply, an empty reply and a failed parse alike.
			handler.sendEmptyMessage(4);
		}
		super.onPostExecute(channelCategory);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadChannelCategory((Void[]) params);
	}

	@Override
    protected void onPostExecute(Object result) {
    	onChannelCategoryLoaded((ChannelCategoryInfo) result);
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
