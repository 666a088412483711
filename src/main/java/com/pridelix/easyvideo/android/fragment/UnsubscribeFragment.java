/*
 * Runs the unsubscribe step. At creation it loads the service-order config and builds two
 * reusable, non-cancellable dialogs: a confirmation dialog and a result dialog. The book button
 * fills the confirmation dialog from the config and opens it. Commit then uses the config's order
 * type to either start UnsubscribeTask and open the result dialog, or send an unsubscribe SMS.
 * ResultHandler receives both the config reply and the unsubscribe reply on one handler. The
 * result dialog's confirm button finishes every stacked activity and opens MenuActivity.
 */
package com.pridelix.easyvideo.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.task.ServiceOrderConfigTask;
import com.pridelix.easyvideo.android.task.UnsubscribeTask;
import com.pridelix.easyvideo.android.http.BindUnicom;
import com.pridelix.easyvideo.android.http.PracticeConfig;
import com.pridelix.easyvideo.android.http.ServiceOrderConfig;
import com.pridelix.easyvideo.android.utils.ActivityStack;
import com.pridelix.easyvideo.android.utils.NetworkUtils;
import com.pridelix.easyvideo.android.views.TextViewEx;

import java.lang.ref.WeakReference;

public class UnsubscribeFragment extends Fragment{
	private BindUnicom bindUnicom;
	private ServiceOrderConfig serviceOrderConfig;
	BusinessActivity activity;
	View progressFrame;
	TextViewEx serviceDesc;
	Button bookButton;
	ResultHandler handler;
	ToastHelper toaster ;
	private TextView toastInfo;
	Dialog unsubscribeDialog,resultDialog;
	//取消订购对话框--------------
	TextViewEx unsubscribeText;
	RelativeLayout dialogProgressFrame;
	LinearLayout tipFrame;
	TextView dialogTitle;
	private Button commitButton,cancelButton;
	private PracticeConfig practiceConfig;
	//内部联网结果
	private LinearLayout resultFrame;
	private RelativeLayout resultProgressFrame;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity=(BusinessActivity)this.getActivity();
		View rootView=inflater.inflate(R.layout.layout_step_four, null);
		//初始化第四步业务组件
		bookButton=(Button)rootView.findViewById(R.id.book);
		
		progressFrame = (View)rootView.findViewById(R.id.frame_progress);
		serviceDesc=(TextViewEx)rootView.findViewById(R.id.service_desc);
		//绑定事件监听
		bookButton.setOnClickListener(clickListener);
		//加载服务条款配置
		 handler = new ResultHandler(activity);
		// The config reply (0) fills serviceOrderConfig and practiceConfig, which the book and
		// commit taps read. The failure reply (4) hides the book button.
		new ServiceOrderConfigTask(activity, handler).execute(new Void[0]);
		
		toaster = new ToastHelper(activity);
		//初始化对话框
		unsubscribeDialog = new Dialog(activity, R.style.dialog_1);
		LayoutInflater flater = (LayoutInflater)inflater;
		View eView = flater.inflate(R.layout.subscribe_dialog_layout, null);
		dialogTitle = (TextView)eView.findViewById(R.id.dialog_title);
		dialogTitle.setText("退订提示");
		
		unsubscribeText=(TextViewEx)eView.findViewById(R.id.unsubscribe);
		tipFrame = (LinearLayout)eView.findViewById(R.id.frame_tip);
		dialogProgressFrame = (RelativeLayout)eView.findViewById(R.id.frame_progress);
		commitButton=(Button)eView.findViewById(R.id.commit);
		cancelButton=(Button)eView.findViewById(R.id.cancel);
		commitButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		unsubscribeDialog.setContentView(eView);
		unsubscribeDialog.setCancelable(false);
		//初始化结果对话框
		resultDialog = new Dialog(activity, R.style.dialog_1);
		// Same layout and ids as CarrierCheckDialog's result dialog. Its progress frame shows
		// until message 11 swaps it for the result frame.
		View resultView = flater.inflate(R.layout.dialog_result,null);
		resultFrame = (LinearLayout)resultView.findViewById(R.id.frame_result);
		resultProgressFrame = (RelativeLayout)resultView.findViewById(R.id.frame_progress);
		toastInfo = (TextView)resultView.findViewById(R.id.toast_info);
		Button button = (Button)resultView.findViewById(R.id.comfirm);
		button.setOnClickListener(clickListener);
		resultDialog.setContentView(resultView);
		resultDialog.setCancelable(false);
		return rootView;
	}
	/**
	 * 处理接口返回结果
	 */
	class ResultHandler extends Handler{
		WeakReference<Activity> activityRef;
		public ResultHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}
		public void handleMessage(Message msg) {
		
			Activity activity = activityRef.get();
			if(activity!=null){
				// Hides the page's progress frame for every reply.
				progressFrame.setVisibility(View.INVISIBLE);
				switch (msg.what) {
				case 0:
					//加载服务条款数据成功
					serviceOrderConfig = (ServiceOrderConfig) msg.obj;
					practiceConfig=serviceOrderConfig.getPracticeConfig();
					serviceDesc.setContentText(serviceOrderConfig.getServiceDesc(), true);
					break;
				case 4:
					serviceDesc.setContentText("服务条款加载失败,无法退订",true);
					bookButton.setVisibility(View.GONE);
					break;
				case 10:
					// Message 10 closes the confirmation dialog. Message 12 closes the result
					// dialog, which is the one open while UnsubscribeTask runs.
					unsubscribeDialog.dismiss();
					toaster.showToast("联网错误，请检查网络");
					break;
				case 11:
					//退订返回结果
					resultFrame.setVisibility(View.VISIBLE);
					resultProgressFrame.setVisibility(View.GONE);
					bindUnicom = (BindUnicom)msg.obj;
					// Return code 1 sends the activity back to step 1. The content text is shown
					// either way.
					if(bindUnicom.getReturnCode()==1){
						//退订成功案例
						UnsubscribeFragment.this.activity.showStep(1);
					}
					toastInfo.setText(bindUnicom.getContent());
					break;
				case 12:
					resultDialog.dismiss();
					toaster.showToast("联网错误，请检查网络");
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
				if(NetworkUtils.getNetworkType(activity) == 0 ){
				 //退订
					//判断是否需要退订体验
					if(practiceConfig!=null&&practiceConfig.getBtnCancelFlag()==1){
						commitButton.setVisibility(View.GONE);
						cancelButton.setText("确定");
					}
					if(serviceOrderConfig!=null){
						// The "toReplace" marker is swapped for the activity's phone number, or
						// removed when that number is null or empty. For example,
						// "...toReplace..." with no number becomes "......". If the config has not
						// loaded, the view keeps its current text.
						String unSubscribeText=serviceOrderConfig.getCloseTip().replace("toReplace", TextUtils.isEmpty(activity.phoneNumber)?"":activity.phoneNumber);
						unsubscribeText.setText(unSubscribeText);
					}
					// Resets the dialog to its tip view each time before it opens.
					tipFrame.setVisibility(View.VISIBLE);
					dialogProgressFrame.setVisibility(View.GONE);
					unsubscribeDialog.show();
				}else{
					toaster.showToast("如需订购/退订套餐，请切换到3G网络下\n进行操作");
				}
				
				break;
		     case R.id.comfirm:
		    	 
				// Runs whether or not the unsubscribe succeeded. All activities in ActivityStack
				// are finished, then MenuActivity starts with "showSetting" set to true.
				resultDialog.dismiss();
				ActivityStack.getInstance().finishAll();
				//跳转到menu页面
				Intent intent=new Intent(activity,MenuActivity.class);
				 intent.putExtra("showSetting", true);
				activity.startActivity(intent);
				
				break;
				case R.id.commit://退订确定
					if(NetworkUtils.getNetworkType(activity) == 0 ){
						// This needs serviceOrderConfig to have been loaded; until then the tap
						// does nothing. Only "internetOrder" and "messageOrder" are handled, and the
						// match is case-sensitive.
						if(serviceOrderConfig == null){
							break;
						}
						String channelType = serviceOrderConfig.getOrderType();
						if("internetOrder".equals(channelType)){//内部联网退订
							String unOrderUrl = serviceOrderConfig.getInternetUnOrderUrl();
							// The task replies to the handler (11 for the result, 12 for a network
							// error). The confirmation dialog is swapped for the result dialog
							// immediately.
							new UnsubscribeTask(activity,handler,activity.phoneNumber,unOrderUrl).execute(new Void[0]);
							
							unsubscribeDialog.dismiss();
							resultDialog.show();
							
						}else if("messageOrder".equals(channelType)){
							SubscriptionManager sm = new SubscriptionManager(activity, "");
							// The SMS path opens no result dialog; it only closes the confirmation
							// dialog.
							sm.sendUnsubscribeSms();
							unsubscribeDialog.dismiss();
						}else{
							toaster.showToast("当前手机号码所属的运营商不支持此业务");
						}
					}else{
						toaster.showToast("如需订购/退订套餐，请切换到3G网络下\n进行操作");
					}
					
					break ;
				case R.id.cancel://取消退订
					unsubscribeDialog.dismiss();
					break ;
			}
		}
	};
}
