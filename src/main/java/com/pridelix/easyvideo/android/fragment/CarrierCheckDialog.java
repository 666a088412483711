/*
 * Shows a non-cancellable dialog that tracks the carrier bind request. submitBind starts
 * BindUnicomTask with the activity's attribution code and opens the dialog. The task replies
 * through the handler: 11 swaps the progress frame for the result text, and 12 closes the dialog
 * with a toast. On return code 1 the activity moves to step 4 and the confirm button is
 * relabelled. The click listener reads that label to decide whether to finish every stacked
 * activity and open MenuActivity.
 */
package com.pridelix.easyvideo.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.task.BindUnicomTask;
import com.pridelix.easyvideo.android.http.BindUnicom;
import com.pridelix.easyvideo.android.utils.ActivityStack;

public class CarrierCheckDialog {
	private BusinessActivity activity;
	//内部联网结果
	private LinearLayout resultFrame;
	private RelativeLayout progressFrame;
	private TextView resultText;
	private Button confirmButton;
	Dialog dialog;
	ToastHelper toaster ;
	private BindUnicom bindUnicom;
	public CarrierCheckDialog(BusinessActivity activity){
		this.activity = activity;
		toaster = new ToastHelper(this.activity);
		LayoutInflater flater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog  = new Dialog(this.activity, R.style.dialog_1);
		View resultView = flater.inflate(R.layout.dialog_result,null);
		resultText = (TextView)resultView.findViewById(R.id.toast_info);
		resultFrame = (LinearLayout)resultView.findViewById(R.id.frame_result);
		progressFrame = (RelativeLayout)resultView.findViewById(R.id.frame_progress);
		confirmButton = (Button)resultView.findViewById(R.id.comfirm);
		confirmButton.setOnClickListener(clickListener);
		dialog.setContentView(resultView);
		// Back and outside taps cannot close it, so it leaves the screen only through the confirm
		// button or a network-error message.
		dialog.setCancelable(false);
	
	}
	/**
	 * 提交绑定供运营商推送验证码
	 */
	public void submitBind(String phoneNumber,String validCode){
		// The task reports to the handler below. The dialog opens at once and keeps its progress
		// frame until a reply swaps it for the result frame.
		new BindUnicomTask(activity,handler,phoneNumber,activity.attributionCode,validCode).execute(new Void[0]);
		dialog.show();
	}
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			case 11:
				//绑定返回结果
				resultFrame.setVisibility(View.VISIBLE);
				progressFrame.setVisibility(View.GONE);
				bindUnicom = (BindUnicom)msg.obj;
				// Only return code 1 counts as success: the activity goes to step 4 and the button
				// gets the label the click listener tests for. Any other code still shows the
				// content text and leaves the label unchanged.
				if(bindUnicom.getReturnCode()==1){
					//绑定成功
					activity.showStep(4);
					confirmButton.setText("立即体验");
				}
				resultText.setText(bindUnicom.getContent());
				break;
			case 12:
				dialog.dismiss();
				toaster.showToast("联网错误，请检查网络");
				break;
			}
		}
		
		
		
	};
	/**
	 * 点击事件监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.comfirm:
                // The button text is the only record of success, so this string must match the one
                // set in the handler exactly. Otherwise the tap just closes the dialog.
                if(confirmButton.getText().toString().equals("立即体验")){
					ActivityStack.getInstance().finishAll();
					//跳转到menu页面
					Intent intent=new Intent(activity,MenuActivity.class);
					intent.putExtra("SendCarrierCheckMsg", true);
					activity.startActivity(intent);
				}
				dialog.dismiss();
				break;

			}
		}
		
	};
	
}
