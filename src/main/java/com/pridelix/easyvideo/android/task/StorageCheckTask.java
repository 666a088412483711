/*
 * Runs StorageUtils.prepare in the background step when StorageUtils reports that storage is not
 * yet prepared, and returns nothing to the completion step.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;

import com.pridelix.easyvideo.android.utils.StorageUtils;

public class StorageCheckTask extends AsyncTaskBase {
	private Context context;

	public StorageCheckTask(Context context) {
		this.context = context;
	}

	protected Void prepareStorage(Void... params) {
		if (!StorageUtils.isPrepared(context))
			StorageUtils.prepare(context);

		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return prepareStorage((Void[]) params);
	}
}
