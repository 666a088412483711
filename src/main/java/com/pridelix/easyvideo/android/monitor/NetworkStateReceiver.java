/*
 * On each connectivity broadcast, reads the current type from NetworkUtils and publishes it to
 * every NetworkStateObserver through the shared notifier, on the main thread where onReceive runs.
 */
package com.pridelix.easyvideo.android.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridelix.easyvideo.android.utils.NetworkUtils;

/**
 * CONNECTIVITY_CHANGE receiver (registered by MyApplication): hands the new network type on.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkStateNotifier.getInstance().notifyNetworkState(NetworkUtils.getNetworkType(context));
	}
}
