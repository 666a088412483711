/*
 * Hosts a chain of step fragments in the book_step container and picks the first step from the
 * intent's "type" extra. "login" opens step 4 with the phone number and operator code from the
 * intent, "logout" opens step 0, and "loginValidate" retitles the screen and opens step 5. The
 * back button and the back key share one rule: while the fragment back stack holds more than one
 * entry and the login step has not been reached, they pop it; otherwise they call exitApp. The
 * login flag survives recreation through saved state, and each resume reapplies the title skin and
 * reports to Umeng.
 */
package com.pridelix.easyvideo.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.fragment.AttributionFragment;
import com.pridelix.easyvideo.android.fragment.PhoneBindFragment;
import com.pridelix.easyvideo.android.fragment.PhoneNumberFragment;
import com.pridelix.easyvideo.android.fragment.UnsubscribeFragment;
import com.pridelix.easyvideo.android.fragment.ValidationFragment;
import com.pridelix.easyvideo.android.utils.ActivityStack;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.NetworkUtils;
import com.pridelix.easyvideo.android.views.TitleSkin;
import com.umeng.analytics.MobclickAgent;

public class BusinessActivity extends FragmentActivity {

	private ImageButton backButton;
	public String phoneNumber;// 手机号码
	public String attributionCode;// 运营商编码
	/**
	 * Once true, back never pops a step and always exits; it is written to and read from saved
	 * state under "isLoginStep".
	 */
	private boolean isLoginStep = false;
	private View rootView;
	private Context context;
	/**
	 * 页面操作相应
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// 返回
			case R.id.bt_back:
				FragmentManager fragmentManager = getSupportFragmentManager();
				int count = fragmentManager.getBackStackEntryCount();
				// Example: showing steps 0 then 1 gives a count of 2, so back returns to step 0.
				// At a count of 1, popping would empty the container, so the screen exits instead.
				if (count > 1 && !isLoginStep) {
					fragmentManager.popBackStack();
				} else {
					exitApp();
				}
				break;
			}
		}
	};

	/**
	 * This is the same exit path as BaseActivity, repeated here because this class extends
	 * FragmentActivity instead.
	 */
	public void exitApp() {
		ActivityStack.getInstance().finishLast();
	}

	/**
	 * Maps step numbers 0, 1, 2, 4 and 5 to their fragments. Each step is added to the back stack
	 * so back returns to the previous one. Step 4 also sets isLoginStep, which stays set for the
	 * life of the activity, across recreation too. Any exception here is only logged.
	 */
	public void showStep(int step) {
		try {
			Fragment fragment = null;
			if (step == 0) {
				fragment = new AttributionFragment();
			} else if (step == 1) {
				fragment = new PhoneNumberFragment();
			} else if (step == 2) {
				fragment = new ValidationFragment();
			} else if (step == 4) {
				isLoginStep = true;
				fragment = new UnsubscribeFragment();
			} else if (step == 5) {
				fragment = new PhoneBindFragment();
			}
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.book_step, fragment);
			fragmentTransaction.addToBackStack(null);
			// commitAllowingStateLoss lets the transaction run even after state has been saved,
			// without throwing, but the change may be lost if the activity is then recreated.
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			Log.i("tag", "Exception");
		}
	}

	/**
	 * Shows the given failure layout when NetworkUtils reports -1 and hides it for any other
	 * network type.
	 */
	public void updateNetworkLayout(LinearLayout layoutFailure) {
		int networkTyle = NetworkUtils.getNetworkType(context);
		// -1 表示无可用网络
		if (networkTyle == -1) {
			layoutFailure.setVisibility(View.VISIBLE);
		} else {
			layoutFailure.setVisibility(View.GONE);
		}
	}

	@Override
	public void finishActivity(int requestCode) {
		ActivityStack.getInstance().finishTop(requestCode);
	}

	public void gotoNetwork() {
		MobileOS.openSettings(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// context is set first because the inflation below reads it, and so do updateNetworkLayout
		// and gotoNetwork.
		context = this;
		rootView = LayoutInflater.from(context).inflate(R.layout.activity_business, null);
		setContentView(rootView);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry a "type" extra; any value other than the three handled below shows
		// no step.
		String type = bundle.getString("type");
		backButton = (ImageButton) findViewById(R.id.bt_back);
		backButton.setOnClickListener(clickListener);
		ActivityStack.getInstance().pushActivity(this);
		super.onCreate(savedInstanceState);
		// A recreated activity has its steps and back stack back from super.onCreate, so only a
		// first start shows a step.
		boolean restored = savedInstanceState != null;
		if (restored) {
			isLoginStep = savedInstanceState.getBoolean("isLoginStep");
		}
		if (type.equals("login")) {
			// These are read again on every creation, recreation included, since only isLoginStep
			// goes into saved state.
			phoneNumber = intent.getStringExtra("PhoneNumber");
			attributionCode = intent.getStringExtra("AttributionCode");
			if (!restored) {
				showStep(4);
			}
		} else if (type.equals("logout")) {
			if (!restored) {
				showStep(0);
			}
		} else if (type.equals("loginValidate")) {
			TextView textView = (TextView) rootView.findViewById(R.id.business_title);
			textView.setText(getResources().getString(R.string.title_login_validate));
			if (!restored) {
				showStep(5);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isLoginStep", isLoginStep);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isback = false;
			FragmentManager fragmentManager = getSupportFragmentManager();
			int count = fragmentManager.getBackStackEntryCount();
			// Back is handled here with the same pop-or-exit rule as the back button, and
			// super.onKeyDown is skipped for it; every other key goes to the default handler.
			if (count > 1 && !isLoginStep) {
				fragmentManager.popBackStack();
			} else {
				exitApp();
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return isback;
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		TitleSkin.applySkin(rootView, context);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
