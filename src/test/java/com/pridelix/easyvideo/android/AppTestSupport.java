/*
 * Static helpers for Robolectric tests of the app, which runs with a paused main looper. They
 * provide JUnit rules that prepare the backend, the proxy settings and the playback database;
 * polling waits that drive the looper; and shortcuts for opening pages, tapping, dragging and
 * reading toasts or player state. Helpers that change the UI idle the main looper afterwards, so
 * posted work has run before the test checks it. Several reach private fields by reflection, so
 * renaming those fields breaks tests at run time, not at compile time.
 */
package com.pridelix.easyvideo.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.SourceInfo;
import com.pridelix.easyvideo.android.proxy.ProxySettings;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.db.PlaybackDatabase;
import com.pridelix.easyvideo.db.PlaybackRecord;
import com.pridelix.easyvideo.stub.BackendServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** What the app's tests share: the backend stand-in, waiting for background work, gestures, toasts. */
public final class AppTestSupport {

	/**
	 * Runs the backend stand-in, cleared, around each test, with no carrier-check message pending;
	 * noUpdate also ignores the update the backend offers (no update dialog).
	 */
	public static TestRule backend(final boolean noUpdate) {
		// JUnit runs before ahead of each test and after even when the test fails, so one test's
		// backend state never reaches the next.
		return new ExternalResource() {
			@Override
			protected void before() {
				BackendServer.start();
				// Reset follows start, so each test begins with the server's initial data.
				BackendServer.reset();
				MyApplication.setSendingCheckMsg(false);
				if (noUpdate) {
					PrefsUtils.putString("ignore_update", "200", RuntimeEnvironment.getApplication());
				}
			}

			@Override
			protected void after() {
				BackendServer.reset();
			}
		};
	}

	/** The business ad dialog counts as shown: none comes over the page under test. */
	public static void noBusinessDialog() {
		PrefsUtils.putInt("BusinessDialogVersion", 999999, RuntimeEnvironment.getApplication());
		PrefsUtils.putBoolean("PopBusinessDialog", true, RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds; ticking moves its clock 20 ms a pass. */
	private static void waitFor(Callable<Boolean> condition, boolean ticking) throws Exception {
		// the paused looper's clock stands still: time the wait by the wall clock
		long end = System.currentTimeMillis() + 15000;
		// The condition is checked before any idling, so one that is already true returns after
		// just the final idle.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which ends the loop.
				fail("timed out");
			}
			if (ticking) {
				// idleFor advances the looper clock, so delayed posts come due; a post delayed 100
				// ms needs five passes. idle only runs what is due now.
				shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			} else {
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The sleep gives background threads, such as HTTP calls to the backend, time to
			// finish before the next check.
			Thread.sleep(20);
		}
		// A last idle runs whatever the satisfying step posted, so callers see a settled UI.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, false);
	}

	/**
	 * Use this for work posted with a delay, which waitFor would never reach because its looper
	 * clock stays put.
	 */
	public static void waitTicking(Callable<Boolean> condition) throws Exception {
		waitFor(condition, true);
	}

	/** Starts the main screen and waits for the home data served by the backend. */
	public static MenuActivity startMenu(Intent intent) throws Exception {
		final MenuActivity activity = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		// The cached home data shown first does not count; only fresh data ends the wait.
		waitFor(() -> activity.mainInfo != null && !activity.mainInfo.isCache());
		return activity;
	}

	/** The side menu's view. */
	public static View menu(FragmentActivity activity) {
		// Throws NullPointerException if no fragment sits in frame_menu.
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_menu).getView();
	}

	/** The page the main screen shows, once pending transactions ran. */
	public static Fragment content(FragmentActivity activity) {
		// Idling first applies a fragment transaction a click committed, before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
	}

	/** A tap on a view of the activity, and what it posts. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of the side menu and returns the page it shows. */
	public static Fragment openMenuRow(FragmentActivity activity, int id) {
		menu(activity).findViewById(id).performClick();
		return content(activity);
	}

	/** Taps the row at index of a list of the side menu and returns the page it shows. */
	public static Fragment openMenuRow(FragmentActivity activity, int listId, int index) {
		((ViewGroup) menu(activity).findViewById(listId)).getChildAt(index).performClick();
		return content(activity);
	}

	/** A finger drag by dy pixels from (x, y). */
	public static void drag(View view, float x, float y, float dy) {
		long t = SystemClock.uptimeMillis();
		// All four events share the down time t, and their event times step 50 ms apart. The move
		// goes in two halves: with dy -300 it passes y - 150, then y - 300. A negative dy drags
		// up.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The text of the last toast (null if none): ToastHelper shows its own view and reuses one toast. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// The text is read from the net_toast label of the toast's own view. This throws if the
		// latest toast has no such view.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.net_toast)).getText().toString();
	}

	/** A connected network of the given type, or none if type < 0. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// type is a ConnectivityManager constant such as TYPE_WIFI; -1 leaves the device with no
		// active network.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * The backend rule, then a player page's start: a fresh playback database, the proxy settings the
	 * backend's carrier config sets (no TM SDK, so urls are played as given) and Wi-Fi.
	 */
	public static TestRule player() {
		// The backend rule wraps this one, so it is set up first and cleaned up last.
		return RuleChain.outerRule(backend(false)).around(new ExternalResource() {
			@Override
			protected void before() throws Exception {
				freshPlaybackDatabase();
				// the SDK MyApplication started is stopped before it is switched off
				ProxyUtil.stopProxy();
				ProxySettings.setTmSdkUsed(0);
				ProxySettings.setSdkUsed(1);
				network(ConnectivityManager.TYPE_WIFI);
			}
		});
	}

	/** Opens a player page as a row of the app does, with the album (and its name if given). */
	public static <T extends Activity> ActivityController<T> openPlayer(Class<T> page, long albumId, String name) {
		MovieInfo info = new MovieInfo();
		info.setAlbumid(albumId);
		if (name != null) {
			info.setAlbumname(name);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("movieInfo", info);
		// setup drives create, start, postCreate, resume and visible, so the page is on screen
		// when this returns.
		return Robolectric.buildActivity(page, intent).setup();
	}

	/** Leaves a page as the user does; returns null for the caller's field. */
	public static <T extends Activity> ActivityController<T> close(ActivityController<T> controller) {
		if (controller != null) {
			// Pause, stop, then destroy, in the order the system uses when the user leaves a page.
			controller.pause().stop().destroy();
		}
		// Lets callers write controller = close(controller), so a second close does nothing.
		return null;
	}

	/** The database helper is a process-wide singleton; each test has its own files. */
	public static void freshPlaybackDatabase() throws Exception {
		Field instance = PlaybackDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes the next getInstance build a new helper. A static field
		// takes null as its target object.
		instance.set(null, null);
	}

	/** The key of the player state overlay: 0 playing, 1 loading, 3 paused, 4/6 tap to play, 5 error. */
	public static int playState(FragmentActivity activity) {
		Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.play_state_fragment);
		// Returns -1 while the fragment is absent or has no view yet; otherwise the key argument,
		// e.g. 5 on error.
		return f == null || f.getView() == null ? -1 : f.getArguments().getInt("key");
	}

	public static View playStateView(FragmentActivity activity, int id) {
		// Throws when no state fragment is showing; check playState first.
		return activity.getSupportFragmentManager().findFragmentById(R.id.play_state_fragment).getView().findViewById(id);
	}

	/** The album as served, with the source at index copied under id 2, which no player supports. */
	public static MovieInfo withUnsupportedSource(String albumId, int index) {
		MovieInfo info = JsonUtils.parseObject(HttpUtils.buildUrl(RuntimeEnvironment.getApplication(),
				"albumId=" + albumId, R.string.movie), MovieInfo.class);
		// A JSON round trip copies the source, so changing the copy's id leaves the served source
		// untouched.
		SourceInfo unsupported = JSON.parseObject(JSON.toJSONString(info.getSourceInfos().get(index)), SourceInfo.class);
		unsupported.setSourceId(2);
		info.getSourceInfos().add(unsupported);
		return info;
	}

	/** Records tvId on source 2 as last watched, then hands the album to the page's handler field. */
	public static void deliverWithUnsupportedHistory(Activity activity, String handlerField, MovieInfo info, String tvId)
			throws Exception {
		PlaybackRecord record = new PlaybackRecord();
		record.setAlbumId(info.getStringAlbumid());
		record.setTvId(tvId);
		record.setSourceId("2");
		record.setRecordedDate(System.currentTimeMillis());
		// Saved before the message is sent, so the page finds this record when it handles the
		// album.
		PlaybackDatabase.getInstance().savePlaybackRecord(record);
		// getDeclaredField looks only at the exact class, not its superclasses, and throws
		// NoSuchFieldException if the name is wrong. The message goes out with what 0 and the
		// album as obj.
		Field handler = activity.getClass().getDeclaredField(handlerField);
		handler.setAccessible(true);
		((Handler) handler.get(activity)).obtainMessage(0, info).sendToTarget();
	}
}
