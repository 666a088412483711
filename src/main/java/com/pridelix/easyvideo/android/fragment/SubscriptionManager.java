/*
 * Handles subscribing and unsubscribing for a BusinessActivity, either through a server bind
 * request or by opening the SMS app with a number and body stored in preferences.
 * startSubscribeTask runs the request and shows a non-cancelable processing dialog; messageHandler
 * then dismisses it and shows either a tip dialog or an error dialog. After an SMS is composed, a
 * confirmation dialog offers two choices: restart at MenuActivity with a carrier check, or open
 * feedback. Missing preference values produce a toast instead of an SMS.
 */
package com.pridelix.easyvideo.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.FeedBackActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.MyApplication;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.BindUnicom;
import com.pridelix.easyvideo.android.task.BindUnicomTask2;
import com.pridelix.easyvideo.android.utils.ActivityStack;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.CustomDialog;
import com.pridelix.easyvideo.android.views.OpenTipDialog;

/**
 * 订阅信息
 */
public class SubscriptionManager {
	private BusinessActivity activity;
	private String phone;
	private ToastHelper toastHelper;
	private CustomDialog dialog = null;
	private Dialog processingDialog = null;
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the manager.
	 * BindUnicomTask2 reports to it with what 0 and a BindUnicom response, or with what 4.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message = null;
			switch (msg.what) {
			case 0:
				BindUnicom rsp = (BindUnicom) msg.obj;
				// Return code 1 counts as success: the tip dialog shows the stored "OpenTip" text
				// (empty if unset) with the phone number. Any other code shows the response's
				// content.
				if (rsp.getReturnCode() == 1) {
					processingDialog.dismiss();
					String orderTip = PrefsUtils.getString(
							"OpenTip", activity, "");
					OpenTipDialog orderTipDialog = new OpenTipDialog();
					orderTipDialog.show(activity, phone);
					orderTipDialog.setTip(orderTip, phone);
				} else {
					processingDialog.dismiss();
					showError(rsp.getContent());
				}
				break;
			case 4:
				// message is still null on this path, so showError falls back to the default
				// failure string.
				processingDialog.dismiss();
				showError(message);
				break;
			}

		}
	};

	public SubscriptionManager(BusinessActivity activity, String phone) {
		this.activity = activity;
		this.phone = phone;
		this.toastHelper = new ToastHelper(activity);
		// Confirming finishes every activity on the stack and starts MenuActivity with
		// SendCarrierCheckMsg set to true; cancelling opens FeedBackActivity instead.
		DialogInterface.OnClickListener subscriberOKListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ActivityStack.getInstance().finishAll();
				Intent intent = new Intent(SubscriptionManager.this.activity,
						MenuActivity.class);
				intent.putExtra("SendCarrierCheckMsg", true);
				SubscriptionManager.this.activity.startActivity(intent);
				dialog.dismiss();
			}
		};
		DialogInterface.OnClickListener subscriberCancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(SubscriptionManager.this.activity,
						FeedBackActivity.class);
				SubscriptionManager.this.activity.startActivity(intent);
			}
		};
		// Built once here and shown again by each sendSubscribeSms call.
		dialog = new CustomDialog.CustomDialogBuilder(
				SubscriptionManager.this.activity)
				.setMessage(
						this.activity
								.getString(R.string.sms_subscriber_success_msg))
				.setMessagePadding(12)
				.setPositiveButton(
						this.activity
								.getString(R.string.sms_subscriber_positive),
						subscriberOKListener)
				.setNegativeButton(
						this.activity
								.getString(R.string.sms_subscriber_negative),
						subscriberCancelListener).create();
		processingDialog = new Dialog(this.activity, R.style.dialog_1);
		processingDialog.setContentView(R.layout.processing_dialog);
		// Non-cancelable, so it stays up until the handler or sendSubscribeSms dismisses it.
		processingDialog.setCancelable(false);
	}

	/** 显示错误 */
	private void showError(String errorMessage) {
		DialogInterface.OnClickListener orderErrorListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		// A null or empty message falls back to sms_subscriber_failure_msg.
		new CustomDialog.CustomDialogBuilder(activity)
				.setTitle("验证错误")
				.setMessage(
						TextUtils
								.isEmpty(errorMessage) ? activity
								.getString(R.string.sms_subscriber_failure_msg)
								: errorMessage)
				.setPositiveButton("确定", orderErrorListener).create().show();
	}

	/** 发送订购短信 */
	public void sendSubscribeSms() {
		String subscriberNumber = PrefsUtils.getString(
				"MessageNumber", activity, null);
		String subscriberMessage = PrefsUtils.getString(
				"OrderMessage", activity, null);
		// Dismissed first in case a bind request left it showing.
		processingDialog.dismiss();
		if (!TextUtils.isEmpty(subscriberNumber)
				&& !TextUtils.isEmpty(subscriberMessage)) {
			openSmsApp(subscriberNumber, subscriberMessage);
			dialog.show();
		} else {
			toastHelper.showToast("短信订购不支持");
		}
	}

	/** 发送订购请求 */
	public void startSubscribeTask(String channelId, String sign) {
		new BindUnicomTask2(activity, messageHandler, channelId, sign,
				activity.attributionCode).execute(new Void[0]);
		// Shown after the task starts; the handler closes it when a result arrives.
		processingDialog.show();
	}

	/** 发送退订短信 */
	public void sendUnsubscribeSms() {
		String unsubscribeNumber = PrefsUtils.getString(
				"MessageNumber", activity, null);
		String unsubscribeMessage = PrefsUtils.getString(
				"UnorderMessage", activity, null);
		if (!TextUtils.isEmpty(unsubscribeNumber)
				&& !TextUtils.isEmpty(unsubscribeMessage)) {
			openSmsApp(unsubscribeNumber, unsubscribeMessage);
			// Unlike subscribing, this confirmation dialog is built anew on each call. It uses the
			// unsubscribe success message but the same button labels and actions.
			DialogInterface.OnClickListener unsubscriberOKListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActivityStack.getInstance().finishAll();
					Intent intent = new Intent(
							SubscriptionManager.this.activity,
							MenuActivity.class);
					intent.putExtra("SendCarrierCheckMsg", true);
					SubscriptionManager.this.activity.startActivity(intent);
					dialog.dismiss();
				}
			};
			DialogInterface.OnClickListener unsubscriberCancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(
							SubscriptionManager.this.activity,
							FeedBackActivity.class);
					SubscriptionManager.this.activity.startActivity(intent);
				}
			};
			new CustomDialog.CustomDialogBuilder(activity)
					.setMessage(
							activity.getString(R.string.sms_unsubscriber_success_msg))
					.setPositiveButton(
							activity
									.getString(R.string.sms_subscriber_positive),
							unsubscriberOKListener)
					.setNegativeButton(
							activity.getString(R.string.sms_subscriber_negative),
							unsubscriberCancelListener).create().show();
		} else {
			toastHelper.showToast("短信退订不支持");
		}
	}

	public void openSmsApp(String number, String message) {
		// Resets the application's check counter before handing off to the SMS app. The smsto URI
		// carries the number, and the sms_body extra fills in the text.
		MyApplication.resetCheckCounter();
		Uri smsToUri = Uri.parse("smsto:" + number);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", message);
		activity.startActivity(intent);
	}

}
