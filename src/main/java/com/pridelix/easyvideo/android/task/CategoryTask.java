/*
 * Loads one page of a category's entries and sends the parsed CategoryNormals to a Handler. The
 * constructor fixes the query, doInBackground fetches and parses it through loadCategory, and
 * onPostExecute forwards the result to onCategoryLoaded.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.CategoryNormals;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

/**
 * 
 * 栏目数据
 *
 */
public class CategoryTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;
	private String query;
	private boolean isRefresh = false;

	public CategoryTask(Context context, Handler handler, int categoryId, int start) {
		this.context = context;
		this.handler = handler;
		// The offset sent is start minus 2. For example, start 12 gives
		// "categoryId=<id>&currentSize=10", and start 2 gives currentSize=0.
		query = "categoryId=" + categoryId + "&currentSize=" + (start - 2);
	}

	protected CategoryNormals loadCategory(Void... params) {
		CategoryNormals category = null;
		String result = HttpUtils.buildUrl(context, query, R.string.category);
		// A null or empty reply skips parsing, so the method returns null.
		if (!TextUtils.isEmpty(result))
			category = JsonUtils.parseObject(result, CategoryNormals.class);

		return category;
	}

	protected void onCategoryLoaded(CategoryNormals category) {
		if (category != null) {
			Message msg = new Message();
			// The message uses what 0 while isRefresh is set and what 1 otherwise. Either way, obj
			// carries the CategoryNormals.
			if (isRefresh)
				msg.what = 0;
			else
				msg.what = 1;
			msg.obj = category;
			handler.sendMessage(msg);
		} else {
			// A failure carries no payload, only what 4.
			handler.sendEmptyMessage(4);
		}
		super.onPostExecute(category);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadCategory((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onCategoryLoaded((CategoryNormals) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
