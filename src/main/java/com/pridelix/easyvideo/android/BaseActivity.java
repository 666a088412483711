/*
 * Base activity for screens that register with the shared ActivityStack. Each instance pushes
 * itself there on creation and routes the back key and finishActivity through it. It also reports
 * resume and pause to the Umeng analytics agent.
 */
package com.pridelix.easyvideo.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pridelix.easyvideo.android.utils.ActivityStack;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

	public void exitApp() {
		ActivityStack.getInstance().finishLast();
	}

	@Override
	public void finishActivity(int requestCode) {
		ActivityStack.getInstance().finishTop(requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityStack.getInstance().pushActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
		}
		// The back key is not consumed: after exitApp the default key handling still runs.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent在关闭页面时需要调用的统计方法
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

}
