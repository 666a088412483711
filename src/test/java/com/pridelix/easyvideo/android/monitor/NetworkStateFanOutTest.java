/*
 * Feeds fake active networks to Robolectric's ConnectivityManager shadow and checks two readers of
 * them. The first is the connectivity broadcast path through NetworkStateNotifier to its
 * observers; the second is NetworkUtils.getNetworkType. setNetwork installs a connected
 * NetworkInfo of the given type, or null for no network.
 */
package com.pridelix.easyvideo.android.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.pridelix.easyvideo.android.utils.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class NetworkStateFanOutTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void setNetwork(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** The receiver MyApplication registers hands each change to the observers, once each. */
	@Test
	public void connectivityChangeReachesObservers() {
		final List<Integer> seen = new ArrayList<Integer>();
		NetworkStateObserver observer = new NetworkStateObserver() {
			@Override
			public void update(int state) {
				seen.add(state);
			}
		};
		NetworkStateNotifier.getInstance().addObserver(observer);
		// The same observer is added and then replaced; the expected list has one entry per
		// broadcast, so a duplicate registration would show up as extra entries.
		NetworkStateNotifier.getInstance().replaceObserver(observer);
		try {
			setNetwork(ConnectivityManager.TYPE_WIFI);
			context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
			// Idling delivers the broadcast to the registered receiver before the network changes
			// again.
			shadowOf(Looper.getMainLooper()).idle();
			setNetwork(null);
			context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
			shadowOf(Looper.getMainLooper()).idle();
			// Wifi and then no network reach the observer as 1 and -1, the same values
			// getNetworkType returns below.
			assertEquals("[1, -1]", seen.toString());
		} finally {
			// The notifier is a shared singleton, so the observer is removed even when an
			// assertion fails.
			NetworkStateNotifier.getInstance().deleteObserver(observer);
		}
	}

	@Test
	public void networkTypeFromActiveNetwork() {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals(0, NetworkUtils.getNetworkType(context));
		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals(1, NetworkUtils.getNetworkType(context));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// A wifi network in DISCONNECTED state gives -1, the same as no network at all, so the
		// type alone does not decide the result.
		assertEquals(-1, NetworkUtils.getNetworkType(context));
	}
}
