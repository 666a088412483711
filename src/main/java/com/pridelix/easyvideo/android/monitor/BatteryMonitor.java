/*
 * Registers itself for battery broadcasts and keeps the latest percentage and charging flag, which
 * the getters return. Each update is also forwarded to the listener. A flag guards register and
 * unregister, so repeated calls do nothing extra.
 */
package com.pridelix.easyvideo.android.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows the battery level (0-100) and charging state for the player's status bar.
 */
public class BatteryMonitor extends BroadcastReceiver {

	public interface ChargeStatusListener {
		void onChargeStatusChanged(int level, boolean isCharging);
	}

	private final Context context;
	private ChargeStatusListener listener;
	private boolean registered;
	/**
	 * The level reads as full until the first broadcast arrives.
	 */
	private int level = 100;
	private boolean charging;

	public BatteryMonitor(Context context) {
		this.context = context;
	}

	public void setListener(ChargeStatusListener listener) {
		this.listener = listener;
	}

	public void register() {
		if (!registered) {
			registered = true;
			context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}

	public void unregister() {
		if (registered) {
			registered = false;
			context.unregisterReceiver(this);
		}
	}

	public int getLevel() {
		return level;
	}

	public boolean isCharging() {
		return charging;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// The raw level becomes a percentage: level 45 on scale 50 gives 90. A missing or zero
		// scale counts as 100.
		level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, level) * 100 / (scale > 0 ? scale : 100);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A status of FULL also counts as charging.
		charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		if (listener != null) {
			listener.onChargeStatusChanged(level, charging);
		}
	}
}
