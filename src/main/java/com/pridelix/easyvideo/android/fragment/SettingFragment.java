/*
 * Runs the settings and account screen: entry rows that open other activities or fragments, an
 * auto-play toggle stored in preferences, and a login and subscription header taken from the host
 * MenuActivity's carrierCheck. Cache clearing and update checks run as background tasks that
 * report to SettingHandler, which shows a toast or starts the package installer. Login state is
 * applied once in onCreateView and applied again on each resume through refreshLoginState, so the
 * last view state follows the resume rule.
 */
package com.pridelix.easyvideo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.AboutActivity;
import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.FeedBackActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.SkinActivity;
import com.pridelix.easyvideo.android.TrafficDetail;
import com.pridelix.easyvideo.android.task.CacheSizeTask;
import com.pridelix.easyvideo.android.task.UpdateCheckTask;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.TitleSkin;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 个人设置 + 菜单
*/
public class SettingFragment extends Fragment {

	/**
	 * Set only by refreshLoginState, and it decides which extras the account click sends to
	 * BusinessActivity.
	 */
	private boolean loggedIn = false;
	private RelativeLayout trafficLayout;  //流量管理
	private RelativeLayout feedBackLayout;   //意见反馈
	private RelativeLayout aboutLayout;    //关于
	private RelativeLayout skinLayout;    //皮肤
	private RelativeLayout updateLayout;   //检查更新
	private RelativeLayout faqLayout;  //常见问题
	private RelativeLayout clearCacheLayout;  //清除缓存
	LayoutInflater inflater;
	private Context context;

	MenuActivity activity;

	TextView loginInfoView;        //登录
	TextView loginValidateView; //去认证
	TextView bookStateView;        //订购
	ImageView userIconView;  	   //登录状态
	ImageView dredgeView;  
	private ImageView autoPlayView;  //自动播放设置

	ToastHelper toaster;
	
	/**
	 * Built once in onCreateView and reused whenever the logged-out state shows the validate link.
	 */
	SpannableStringBuilder underlinedLoginText;
	
	SettingHandler handler;

	// 已订购用户的手机号
	String phoneNumber="";

	/**
	 * Receives CacheSizeTask and UpdateCheckTask results; messages are dropped once the weakly
	 * held activity has been collected.
	 */
	class SettingHandler extends Handler {
		WeakReference<Activity> activity;

		public SettingHandler(Activity activity) {
			this.activity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity ac = activity.get();
			if (ac != null) {
				switch (msg.what) {
				case 0:
					// msg.obj is joined to the text as is, so the task decides how the cleared
					// amount reads.
					toaster.showToast("已清除" + msg.obj);
					break;
				case 9:
					// Installation is posted, not run directly, so it happens in a later pass of
					// the message loop after this message has finished.
					scheduleInstall();
					break;
				case 10:
					toaster.showToast("当前已是最新版本");
					break;
				default:
					break;
				}
				
				// Reached only while the activity is alive; after it is gone the base handler is
				// skipped too.
				super.handleMessage(msg);
			}
		}
	}
	
	private void scheduleInstall() {

		handler.post(new Runnable() {
			
			@Override
			public void run() {
				installApk();
			}
		});
		
	}
	
	private void installApk() {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package lies in the private files; the installer may read it through the provider,
		// or before Android 7, which takes no content URI, as a readable file
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Always reads this fixed name in the app's files directory, so whatever saves the
		// download must write it there under this name.
		File apkFile = new File(context.getFilesDir(), "easy_video.apk");
		apkFile.setReadable(true, false);
		// The authority is the package name plus ".fileprovider", which must match a FileProvider
		// declared in the manifest or getUriForFile throws.
		intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile) : Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	public void refreshLoginState() {
		
		// With no carrierCheck nothing changes, and the views keep the state set in onCreateView.
		if(activity.carrierCheck != null) {
			// Only status 1 counts as logged in; every other value shows the logged-out header.
			if (activity.carrierCheck.getStatus() ==1) {
				loggedIn = true;
				userIconView.setImageResource(R.drawable.user_login);
				// Kept so the account click can pass it to BusinessActivity.
				phoneNumber=activity.carrierCheck.getPhoneNumber();
				bookStateView.setText("已订购");
				loginInfoView.setText(activity.carrierCheck.getPhoneNumber());
				loginValidateView.setVisibility(View.GONE);
			} else {
				loggedIn = false;
				userIconView.setImageResource(R.drawable.user_logout);
				bookStateView.setText("未订购");
				loginInfoView.setText(getResources().getString(R.string.setting_login_info));
				loginValidateView.setVisibility(View.VISIBLE);
				loginValidateView.setText(underlinedLoginText);
			}

		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built on the activity, not the fragment, so its liveness check follows the activity.
		handler = new SettingHandler(this.getActivity());
		context = this.getActivity();
		this.inflater = LayoutInflater.from(context);
		activity = ((MenuActivity)this.getActivity());
		toaster = new ToastHelper(this.getActivity());
		View v = inflater.inflate(R.layout.activity_setting, null);
		TitleSkin.applySkin(v, context);
		String loginText = getResources().getString(R.string.setting_login_validate);
		underlinedLoginText = new SpannableStringBuilder(loginText);
		// The underline spans the whole string, from 0 to its length.
		underlinedLoginText.setSpan(new UnderlineSpan(), 0, loginText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		loginInfoView = (TextView)v.findViewById(R.id.login_info);
		loginValidateView = (TextView) v.findViewById(R.id.login_validate);
		// 判断登录状态
		if(activity.carrierCheck != null && activity.carrierCheck.getStatus() != 0) {
			// Here any nonzero status shows the phone number, but onResume's refreshLoginState
			// then applies the stricter status-1 rule.
			loginInfoView.setText(activity.carrierCheck.getPhoneNumber());
			loginValidateView.setVisibility(View.GONE);
		} else {
			loginInfoView.setText(getResources().getString(R.string.setting_login_info));
			loginValidateView.setVisibility(View.VISIBLE);
			loginValidateView.setText(underlinedLoginText);
		}
		// One listener serves all account views and branches on the clicked view's id.
		loginValidateView.setOnClickListener(accountClickListener);
		bookStateView= (TextView)v.findViewById(R.id.book_state);
		userIconView = (ImageView)v.findViewById(R.id.user_icon);		
		dredgeView = (ImageView)v.findViewById(R.id.dredge);		
		dredgeView.setOnClickListener(accountClickListener);
		userIconView.setOnClickListener(accountClickListener);
		bookStateView.setOnClickListener(accountClickListener);
		// 切换下拉窗口按钮
		ImageButton menuButton = (ImageButton) v.findViewById(R.id.menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuActivity activity = (MenuActivity)getActivity();
				activity.toggleMenu();
			}
		});
		
		trafficLayout = (RelativeLayout)v.findViewById(R.id.frame_traffic);
		feedBackLayout = (RelativeLayout)v.findViewById(R.id.feed_back);
		aboutLayout = (RelativeLayout)v.findViewById(R.id.frame_about);
		skinLayout = (RelativeLayout)v.findViewById(R.id.frame_skin);
		updateLayout = (RelativeLayout)v.findViewById(R.id.frame_update);
		faqLayout = (RelativeLayout)v.findViewById(R.id.frame_faq);
		clearCacheLayout = (RelativeLayout)v.findViewById(R.id.frame_clear_cache);
		trafficLayout.setOnClickListener(menuItemClickListener);
		feedBackLayout.setOnClickListener(menuItemClickListener);
		aboutLayout.setOnClickListener(menuItemClickListener);
		skinLayout.setOnClickListener(menuItemClickListener);
		updateLayout.setOnClickListener(menuItemClickListener);
		faqLayout.setOnClickListener(menuItemClickListener);
		clearCacheLayout.setOnClickListener(menuItemClickListener);
		autoPlayView = (ImageView)v.findViewById(R.id.auto_play);
		autoPlayView.setOnClickListener(autoPlayListener);
		// Auto-play defaults to on when the preference has never been written.
		if (PrefsUtils.getBoolean("wifi_auto_play", context, true)) {
			autoPlayView.setImageResource(R.drawable.auto_on);
		} else {
			autoPlayView.setImageResource(R.drawable.auto_off);
		}
		//获取当前用户的开通状态
		//starus 		信息说明
		//0  			未开通
		//1				已开通并且认证
		int starus = activity.carrierCheck==null?0:activity.carrierCheck.getStatus();
		// Checked only at creation; a status change later does not show or hide this row until the
		// view is rebuilt.
		if(starus == 0){
			//未开通 隐藏
			trafficLayout.setVisibility(View.GONE);
		}else{
			//已开通 显示
			trafficLayout.setVisibility(View.VISIBLE);
		}
		return v;
	}

	View.OnClickListener autoPlayListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the stored value rather than the icon, so the icon and the preference cannot
			// drift apart.
			if (PrefsUtils.getBoolean("wifi_auto_play", context, true)) {
				autoPlayView.setImageResource(R.drawable.auto_off);
				PrefsUtils.putBoolean("wifi_auto_play", false, context);
			} else {
				autoPlayView.setImageResource(R.drawable.auto_on);
				PrefsUtils.putBoolean("wifi_auto_play", true, context);
			}
		}
	};
	
	View.OnClickListener accountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dredge:
			case R.id.user_icon:
			case R.id.book_state:
			case R.id.text:
				Intent businessActivity = new Intent(context, BusinessActivity.class);
				// loggedIn comes from the last refreshLoginState call, so it reflects the state at
				// the last resume.
				if(loggedIn){
					businessActivity.putExtra("type", "login");
					businessActivity.putExtra("PhoneNumber", phoneNumber);
					// Used only when logged in, and loggedIn can be true only when carrierCheck
					// was non-null.
					businessActivity.putExtra("AttributionCode", activity.carrierCheck.getAttributionCode());
				}else{
					businessActivity.putExtra("type", "logout");
				}

				// Started from the activity, so the result with request code 1 goes to the
				// activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(businessActivity, 1);
				break;
			case R.id.login_validate:
				Intent loginValidateActivity = new Intent(context, BusinessActivity.class);
				loginValidateActivity.putExtra("type", "loginValidate");
				getActivity().startActivity(loginValidateActivity);
				break;
			}
		}
	};
	
	View.OnClickListener menuItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i;
			switch (v.getId()) {
			case R.id.frame_traffic:
				i = new Intent(context, TrafficDetail.class);
				startActivity(i);
				break;
			case R.id.frame_about:
				i = new Intent(context, AboutActivity.class);
				startActivity(i);
				break;
			case R.id.frame_skin:
				i = new Intent(context, SkinActivity.class);
				startActivity(i);
				break;
			case R.id.frame_clear_cache:
				toaster.showToast("正在清除缓存...");
				// The toast appears at once; the cleared amount comes later through handler case
				// 0.
				new CacheSizeTask(context, handler).execute(new Void[0]);
				break;
			case R.id.frame_faq:
                FaqFragment faqFragment = new FaqFragment();
                activity.showFragment(faqFragment);
				break;
			case R.id.feed_back:
				i = new Intent(context, FeedBackActivity.class);
				startActivity(i);
				break;
			case R.id.frame_update:
				// A result of 9 starts installation and 10 reports the app is up to date, both
				// through SettingHandler.
				new UpdateCheckTask(context, handler, true).execute(new Void[0]);
			}

		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Runs before super.onResume, so the header is refreshed each time the screen returns,
		// such as after BusinessActivity closes.
		refreshLoginState();
		// 皮肤标志为1时隐藏皮肤入口
		int SkinFlag = PrefsUtils.getInt("SkinFlag", context, 0);
		if (SkinFlag == 1) {
			skinLayout.setVisibility(View.GONE);
		} else {
			skinLayout.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
}
