/*
 * Acts on a carrier check that arrives during a post-order re-check. If the server reports status
 * 1, it sets MyApplication's counter and sending flag so that the re-checks end. Nothing is sent
 * to the server here.
 */
package com.pridelix.easyvideo.android.task;

import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.MyApplication;
import com.pridelix.easyvideo.android.http.CarrierCheck;

/**
 * Handles a carrier-check result while MenuActivity re-checks the status after an order
 * (SendCarrierCheckMsg extra or MyApplication's check flag; up to 3 checks in onStart). Once the
 * server reports the phone subscribed, the re-checks stop and the next resume shows the login
 * dialogs (message 5). The status itself is only read.
 */
public class CarrierResultTask {
	private MenuActivity activity;
	private CarrierCheck carrierCheck;

	public CarrierResultTask(MenuActivity activity, CarrierCheck carrierCheck) {
		this.activity = activity;
		this.carrierCheck = carrierCheck;
	}

	public void process() {
		// A task built without an activity or a result does nothing.
		if (activity == null || carrierCheck == null) {
			return;
		}
		boolean rechecking = MyApplication.isCheckFlagSet()
				|| activity.getIntent().getBooleanExtra("SendCarrierCheckMsg", false);
		if (rechecking && carrierCheck.getStatus() == 1) {
			// 订购已生效，不再重复检测
			while (MyApplication.getCheckCounter() < 3) {
				// Raises the counter to at least 3, one step at a time: at 1 this takes two
				// increments, and at 3 or more it takes none.
				MyApplication.incrementCheckCounter();
			}
			MyApplication.setSendingCheckMsg(true);
		}
	}
}
