/*
 * Adapts Observer to an int callback: the Integer the notifier sends is unboxed and passed to
 * update(int).
 */
package com.pridelix.easyvideo.android.monitor;

import java.util.Observable;
import java.util.Observer;

/**
 * Told of each network change: -1 lost, 0 mobile, 1 Wi-Fi.
 */
public abstract class NetworkStateObserver implements Observer {

	public abstract void update(int state);

	@Override
	public void update(Observable observable, Object state) {
		update(((Integer) state).intValue());
	}
}
