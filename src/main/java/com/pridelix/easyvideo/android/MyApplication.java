/*
 * Holds process-wide state in static fields and sets up the process: it registers a connectivity
 * receiver, installs itself as the default uncaught-exception handler and starts the proxy address
 * lookup. Activities record the foreground context and fragment here, and MenuActivity reads the
 * check counter and the sending flag to limit repeated carrier checks. cleanup releases the
 * receiver and the playback database and is shared by MenuActivity.exitApp and onTerminate. A
 * crash is logged and schedules SplashActivity to restart one second later before the process is
 * killed.
 */
package com.pridelix.easyvideo.android;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.pridelix.easyvideo.android.monitor.NetworkStateReceiver;
import com.pridelix.easyvideo.android.proxy.ProxySettings;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.pridelix.easyvideo.android.utils.LogUtils;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.NetworkUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.db.PlaybackDatabase;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {

	/**
	 * reset sets the flag and zeroes the count. MenuActivity.onStart then runs checks while the
	 * count is below 3, so each reset allows up to three more.
	 */
	public static class CheckState {
		private int count = 0;
		private boolean flag = false;

		public void reset() {
			flag = true;
			count = 0;
		}

		public void increment() {
			count += 1;
		}

		public int getCount() {
			return count;
		}

		public boolean isFlagSet() {
			return flag;
		}
	}

	/**
	 * Created in the constructor so it exists when onCreate registers it; nulled in cleanup so a
	 * second cleanup skips unregistering, which Android rejects for a receiver that is not
	 * registered.
	 */
	private NetworkStateReceiver networkReceiver;
	/**
	 * Set in onCreate; the static helpers below do nothing, or return a fixed string, while it is
	 * null.
	 */
	private static Context appContext;
	private static CheckState checkState = new CheckState();
	private static long timestamp = 0;
	private static Context activeContext = null;
	private static Fragment activeFragment = null;
	private static boolean sendingCheckMsg = false;

	public MyApplication() {
		super();

		networkReceiver = new NetworkStateReceiver();
	}

	public static void setTimestamp(long timestamp) {
		MyApplication.timestamp = timestamp;
	}

	public static void setActiveContext(Context cxt) {
		activeContext = cxt;
	}

	public static void setActiveFragment(Fragment fragment) {
		activeFragment = fragment;
	}

	public static void setSendingCheckMsg(boolean sending) {
		sendingCheckMsg = sending;
	}

	public static boolean isSendingCheckMsg() {
		return sendingCheckMsg;
	}

	public static long getTimestamp() {
		return timestamp;
	}

	public static void clearActiveContext(Context context) {
		// Clears only when the caller is the recorded context, so a late pause or destroy of an
		// older activity leaves a newer one's registration in place.
		if ((activeContext != null) && activeContext.equals(context)) {
			activeContext = null;
		}
	}

	public static void clearActiveFragment(Fragment fragment) {
		// Compares by identity, so only the exact recorded fragment can clear itself.
		if (activeFragment != null
				&& activeFragment == fragment) {
			activeFragment = null;
		}
	}

	public static Fragment getActiveFragment() {
		return activeFragment;
	}

	public static Context getActiveContext() {
		return activeContext;
	}

	/**
	 * Builds the query parameters describing the app package, device id and network type.
	 */
	public static String buildMatoParams() {
		if (appContext == null) {
			return "&mato_app_package_name=com.pridelix.easyvideo.android&context=null";
		}
		// Builds a fragment that starts with '&' for appending to an existing query, e.g.
		// "&mato_app_package_name=<package>&mato_id=<id>&mato_net_type=<type>".
		StringBuilder builder = new StringBuilder();
		String pkgName = appContext.getPackageName();
		String imsi = MobileOS.getImsiOrDeviceId(appContext);
		int networkType = NetworkUtils.getNetworkType(appContext);
		builder.append("&mato_app_package_name=").append(pkgName)
				.append("&mato_id=").append(imsi)
				.append("&mato_net_type=").append(networkType);
		return builder.toString();
	}

	public static void reportTmSdkUsed() {
		if (appContext != null) {
			// Defaults to 1 when the pref has never been written.
			int status = PrefsUtils.getInt("TmSdkUsed", appContext, 1);
			ProxySettings.setTmSdkUsed(status);
		}
	}

	public static void reportSdkUsed() {
		if (appContext != null) {
			int status = PrefsUtils.getInt("SdkUsed", appContext, 1);
			ProxySettings.setSdkUsed(status);
		}
	}

	public static void reportProxyAddress() {
		if (appContext != null) {
			// Defaults to "error" when no proxy address has been stored.
			String proxyAddress = PrefsUtils.getString("ProxyAddress", appContext, "error");
			ProxySettings.setHost(proxyAddress);
		}
	}

	public static void resetCheckCounter() {
		checkState.reset();
	}

	public static void incrementCheckCounter() {
		checkState.increment();
	}

	public static boolean isCheckFlagSet() {
		return checkState.isFlagSet();
	}

	public static int getCheckCounter() {
		return checkState.getCount();
	}

	public void cleanup() {
		LogUtils.logDebug("tag","Application cleanup");
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		if (PlaybackDatabase.getInstance() != null) {
			PlaybackDatabase.getInstance().closeDatabase();
		}
		// Drops the static references so nothing keeps the last activity or fragment reachable.
		MyApplication.activeFragment = null;
		MyApplication.activeContext = null;
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate, so the static helpers work for anything started during
		// startup.
		appContext = this;
		super.onCreate();
		IntentFilter netFilter = new IntentFilter();
		// Listens for the platform connectivity-change broadcast.
		netFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, netFilter);
		// Replaces the default handler for every thread in the process with uncaughtException
		// below.
		Thread.setDefaultUncaughtExceptionHandler(this);
		ProxyUtil.getAddress(this);
	}

	@Override
	public void onLowMemory() {
		LogUtils.logDebug("tag","Application onLowMemory");
		super.onLowMemory();
		// Only the database is closed here; the receiver and proxy keep running.
		if (PlaybackDatabase.getInstance() != null) {
			PlaybackDatabase.getInstance().closeDatabase();
		}
	}

	@Override
	public void onTerminate() {
		LogUtils.logDebug("tag","Application onTerminate");
		super.onTerminate();
		ProxyUtil.stopProxy();
		cleanup();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		if (exception != null) {
			LogUtils.logException(exception, MobileOS.getVersionName(this));
			Intent intent = new Intent(this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_CANCEL_CURRENT replaces any earlier pending restart; the RTC alarm fires one
			// second later, and the process is killed right after.
			PendingIntent restartIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
