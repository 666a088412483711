/*
 * Runs the first step of the order flow. At creation it loads the service-order config, shows its
 * description and keeps its open tip in preferences. A tap on the book button calls
 * fetchPhoneNumber, which uses the config's phone-number channel. It either jumps straight to step
 * 2 or asks PhoneNumberTask for the number. PhoneHandler gets every reply on one handler: 0 and 4
 * for the config, 13 and 14 for the number. A found number opens OpenTipDialog, and any other
 * result moves the activity to step 2.
 */
package com.pridelix.easyvideo.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.task.PhoneNumberTask;
import com.pridelix.easyvideo.android.task.ServiceOrderConfigTask;
import com.pridelix.easyvideo.android.http.PhoneNumber;
import com.pridelix.easyvideo.android.http.ServiceOrderConfig;
import com.pridelix.easyvideo.android.utils.NetworkUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.OpenTipDialog;
import com.pridelix.easyvideo.android.views.TextViewEx;

import java.lang.ref.WeakReference;

/**
 * 第一步业务fragment 
 */
public class PhoneNumberFragment extends Fragment{
	private ServiceOrderConfig serviceOrderConfig;
	BusinessActivity activity;
	View progressFrame;
	TextViewEx serviceDesc;
	Button bookButton;
	PhoneHandler handler;
	ToastHelper toaster ;
	private PhoneNumber phoneNumber ;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity=(BusinessActivity)this.getActivity();
		View rootView=inflater.inflate(R.layout.layout_step_one, null);
		//初始化第一步业务组件
		bookButton=(Button)rootView.findViewById(R.id.book);
		progressFrame = (View)rootView.findViewById(R.id.frame_progress);
		//绑定事件监听
		bookButton.setOnClickListener(clickListener);
		
		serviceDesc=(TextViewEx)rootView.findViewById(R.id.service_desc);
		// Built before either task starts so both can report to it. It holds the activity only
		// weakly, and handleMessage drops messages once that activity is gone.
		handler = new PhoneHandler(activity);
		//加载服务条款配置
		new ServiceOrderConfigTask(activity, handler, activity.attributionCode).execute(new Void[0]);
		
		toaster = new ToastHelper(activity);
		return rootView;
	}
	/**
	 * 取号操作
	 */
	private void fetchPhoneNumber(){
	   // Only network type 0 goes on. Every other type only shows the toast. This needs
	   // serviceOrderConfig from a what-0 reply; until it has come the tap does nothing.
	   if(NetworkUtils.getNetworkType(activity) == 0 ){
		   if(serviceOrderConfig == null){
			   return;
		   }
		   // Both values are compared ignoring case, so any casing of "messageGet" or "carrierGet"
		   // matches.
		   String channelType = serviceOrderConfig.getPhoneNumGetType();
		   if("messageGet".equalsIgnoreCase(channelType)){
			   //获取短信下发的手机号码    跳转到第二步输入短信验证码
			   activity.showStep(2);//发送验证码
		   }else if("carrierGet".equalsIgnoreCase(channelType)){
			   //取运营商下发的手机号码
			   PhoneNumberTask pt = new PhoneNumberTask(activity,handler,activity.attributionCode);
			   pt.execute(new Void[0]);
			   // The progress frame stays up until the handler's next message, which hides it
			   // before reading the result.
			   progressFrame.setVisibility(View.VISIBLE);
		   }else{
			   toaster.showToast("当前手机号码所属的运营商不支持此业务");
		   }
	   }else{
		   toaster.showToast("如需订购/退订套餐，请切换到3G网络下\n进行操作");
	   }
		
	}
	/**
	 * 处理接口返回数据
	 */
	class PhoneHandler extends Handler{
		WeakReference<Activity> activityRef;
		public PhoneHandler(Activity activity) {
			activityRef =new WeakReference<Activity>(activity);
		}
		public void handleMessage(Message msg) {
			Activity activity = activityRef.get();
			if(activity!=null){
				// Every reply hides the progress frame first, whatever its code.
				progressFrame.setVisibility(View.INVISIBLE);
				switch (msg.what) {
				case 0:
					//加载服务条款数据成功
					serviceOrderConfig = (ServiceOrderConfig) msg.obj;
					serviceDesc.setContentText(serviceOrderConfig.getServiceDesc(), true);
					// Stored in preferences under "OpenTip", overwriting any earlier value.
					PrefsUtils.putString("OpenTip", serviceOrderConfig.getOpenTip(), activity);
					break;
				case 4:
					serviceDesc.setContentText("服务条款加载失败,无法订购",true);
					// Hiding the book button means fetchPhoneNumber can no longer be reached from
					// this screen.
					bookButton.setVisibility(View.GONE);
					break;
				case 13:
					phoneNumber = (PhoneNumber)msg.obj;
					// A null reply or an empty number falls through to step 2. A number that
					// arrives while the config is still null does nothing more.
					if(phoneNumber!=null&&!TextUtils.isEmpty(phoneNumber.getPhoneNumber())){
						if(serviceOrderConfig!=null){
							String openTip=serviceOrderConfig.getOpenTip();
							OpenTipDialog openTipDialog=new OpenTipDialog();
							openTipDialog.show(PhoneNumberFragment.this.activity, phoneNumber.getPhoneNumber());
							// The dialog is shown first and the tip is set afterwards, with the
							// same number passed to both calls.
							openTipDialog.setTip(openTip, phoneNumber.getPhoneNumber());
						}
					}else{
						progressFrame.setVisibility(View.GONE);
						//跳转到第二步输入短信验证码
						if(PhoneNumberFragment.this.activity != null){
							PhoneNumberFragment.this.activity.showStep(2);
						}else{
							toaster.showToast("订购号码获取失败，请重试");
							phoneNumber = null;
						}
						 
					}
					break;
				case 14:
					progressFrame.setVisibility(View.GONE);
					//跳转到第二步输入短信验证码
					if(PhoneNumberFragment.this.activity != null){
						// A failed number lookup also leads to step 2, the same as an empty
						// number.
						PhoneNumberFragment.this.activity.showStep(2);
					}else{
						toaster.showToast("联网错误，请检查网络");
					}
					break;
				}
				super.handleMessage(msg);
			}
		
		}
		
	}
	/**
	 * 点击事件监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
	public void onClick(View v) {
		 switch(v.getId()){
			 case R.id.book:
			 		fetchPhoneNumber();	
				break;
		 	}
		}
	};
	
}
