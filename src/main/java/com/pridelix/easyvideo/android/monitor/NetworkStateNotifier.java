/*
 * A process-wide Observable that the connectivity receiver calls with each new network type.
 * Observers run on the thread that calls notifyNetworkState.
 */
package com.pridelix.easyvideo.android.monitor;

import java.util.Observable;

/**
 * Passes the network type from NetworkStateReceiver to the registered observers (main thread).
 */
public class NetworkStateNotifier extends Observable {
	private static NetworkStateNotifier instance;

	public static synchronized NetworkStateNotifier getInstance() {
		if (instance == null) {
			instance = new NetworkStateNotifier();
		}
		return instance;
	}

	/** Adds the observer once, whether or not it was added before. */
	public void replaceObserver(NetworkStateObserver observer) {
		deleteObserver(observer);
		addObserver(observer);
	}

	public void notifyNetworkState(int state) {
		// Observable sends nothing unless it is marked as changed first.
		setChanged();
		notifyObservers(Integer.valueOf(state));
	}
}
