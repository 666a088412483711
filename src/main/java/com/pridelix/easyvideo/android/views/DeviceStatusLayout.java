/*
 * Inflates its own layout into itself, then turns a network code and a battery level into the two
 * status labels; setDeviceStatus updates both at once.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;

/**
 * Network and battery status shown in the full-screen player's title bar.
 */
public class DeviceStatusLayout extends LinearLayout {
	private TextView networkText;
	private TextView batteryText;

	public DeviceStatusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.device_status, this, true);
		networkText = (TextView) findViewById(R.id.device_network);
		batteryText = (TextView) findViewById(R.id.device_battery);
	}

	/**
	 * state as NetworkUtils.getNetworkState: -1 none, 1 Wi-Fi, anything else mobile data.
	 */
	public void setNetworkState(int state) {
		// The labels are fixed strings, not resources, so they are not localized; code 0 and any
		// code other than -1 or 1 show the mobile label.
		networkText.setText(state == -1 ? "无网络" : state == 1 ? "WiFi" : "移动网络");
	}

	public void setBatteryState(int level, boolean charging) {
		// For example, level 85 while charging shows 85% followed by the charging marker; the
		// level is printed exactly as given.
		batteryText.setText(level + "%" + (charging ? " 充电中" : ""));
	}

	public void setDeviceStatus(int networkState, int level, boolean charging) {
		setNetworkState(networkState);
		setBatteryState(level, charging);
	}

}
