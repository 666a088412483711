/*
 * Runs the second step: the user types a phone number and an SMS code. The get-code button checks
 * the number, starts SendVerifyCodeTask and starts a 60-second countdown. A Timer thread posts
 * message 5 each second to the handler, which updates the button on the handler's thread. The
 * confirm button checks both fields and that the countdown is still above zero, then hands the
 * number and code to SubscriptionManager. countdown is the state shared by the timer, the handler
 * and validateInput.
 */
package com.pridelix.easyvideo.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.task.SendVerifyCodeTask;
import com.pridelix.easyvideo.android.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 第二步业务布局fragment 
 */
public class ValidationFragment extends Fragment{
	private BusinessActivity activity;
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button getCodeButton;
	private Button confirmButton;
	private String phone;
	private String validateCode;
	/**
	 * 倒计时时间
	 */
	private int countdown = 0;
	private ToastHelper toaster;
	/**
	 * Exactly 11 digits starting with 1. A 10-digit string fails the length check in isPhoneValid,
	 * and a 12-digit one fails this match.
	 */
	private final String phonePattern = "1[0-9]{10}";
	private String buttonText = null;
	
	private Timer timer = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 5:
				if (countdown > 0) {
					getCodeButton.setEnabled(false);
					getCodeButton.setText(countdown + "秒后重试");
				} else {
					resetGetCodeButton();
				}
				// Trace: ticks show 60, 59 … 1. At 0 the handler calls resetGetCodeButton, which
				// zeroes countdown, and this line then leaves it at -1.
				countdown--;
				break;
			default:
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		activity=(BusinessActivity)this.getActivity();
		View rootView = inflater.inflate(R.layout.layout_step_two, null);
		//初始化第二步业务组件
		toaster = new ToastHelper(activity);
		phoneEdit = (EditText) rootView.findViewById(R.id.et_phone_number);
		codeEdit = (EditText) rootView.findViewById(R.id.et_validation_number);
		getCodeButton = (Button) rootView
				.findViewById(R.id.btn_get_validate_number);
		confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
		TextView tipText = (TextView)rootView.findViewById(R.id.tv_tip);
		// Only the first match is coloured red, since find is called once.
		Pattern pattern = Pattern.compile("本机号码");
		String str = tipText.getText().toString();
		Matcher matcher = pattern.matcher(str);
		if(matcher.find()){
			int start = matcher.start();
			int end = matcher.end();
			SpannableStringBuilder builder = new SpannableStringBuilder(str);
			builder.setSpan(new ForegroundColorSpan(Color.rgb( 0xEE , 0x00 , 0x00 ) ), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tipText.setText(builder);
		}
		getCodeButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		buttonText=activity.getString(R.string.get_validation_number);
		return rootView;
	}
	/**
	 * 点击事件监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_get_validate_number:
				// Clears any old code, because a new one is about to be sent.
				codeEdit.setText("");
				if(!isPhoneValid(phoneEdit.getText().toString())){
					toaster.showToast("请输入正确的号码");
					return;
				}
				if (NetworkUtils.getNetworkType(activity) == 0) {
				
					new SendVerifyCodeTask(activity,phoneEdit.getText().toString())
					.execute(new Void[0]);
					// Cancels any running countdown so two timers never post ticks at once.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					countdown = 60;
					timer = new Timer();
					// A delay of 0 makes the first tick immediate, so the button shows 60 right
					// after the tap.
					timer.schedule(new TimerTask(){

						@Override
						public void run() {
							handler.sendEmptyMessage(5);
						}
					}, 0,1000);
					
				} else {
					toaster.showToast("请切换到3G网络下进行操作");
				}
				break;
			case R.id.btn_confirm:
				final String phoneNumber =  phoneEdit.getText().toString();
				final String captchaNumber = codeEdit.getText().toString();
				if(!validateInput(phoneNumber,captchaNumber)){
					return;
				}
				phone = phoneNumber.trim();
				validateCode = captchaNumber.trim();
				if (NetworkUtils.getNetworkType(activity) == 0) {
					// This zeroes countdown, so a second confirm tap reports the code as expired
					// until a new code is requested.
					resetGetCodeButton();
					SubscriptionManager sm = new SubscriptionManager(activity,phone);
					sm.startSubscribeTask(phone, validateCode);
					
				} else {
					toaster.showToast("请切换到3G网络下进行操作");
				}
				break;
			}
		}
	};
	/**
	 * 判断是否是手机号
	 */
	private boolean isPhoneValid(String phone) {
		// trim() here only affects the check: onClick still sends the untrimmed text to
		// SendVerifyCodeTask.
		if (TextUtils.isEmpty(phone) || phone.trim().length() <= 10)
			return false;
		Pattern p = Pattern.compile(phonePattern);
		Matcher m = p.matcher(phone.trim());
		return m.matches();
	}

	private boolean validateInput(String phoneNumber,String validCode) {

		if (!isPhoneValid(phoneNumber)) {
			toaster.showToast("请输入正确的号码");
			return false;
		}
		// Only a minimum of 6 trimmed characters is checked, so longer codes pass.
		if (TextUtils.isEmpty(validCode) || validCode.trim().length() < 6 ) {
			toaster.showToast("请输入6位验证码");
			return false;
		}
		if(countdown <= 0){
			toaster.showToast("验证码已过期，请重新获取。");
			return false;
		}
		return true;
	}
	

	
	/**
	 * countdown is zeroed only while a timer is running. The button is re-enabled and its original
	 * label restored either way.
	 */
	public void resetGetCodeButton() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			countdown=0;
		}
		getCodeButton.setEnabled(true);
		getCodeButton.setText(buttonText);
	}

}
