// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): the page-session calls this app makes;
// no statistics are gathered or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Both calls do nothing here; Umeng's record the start and end of a page session for its
	 * statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
