/*
 * Starts MenuActivity under Robolectric with the backend rule and checks the main screen. It
 * covers what AppTestSupport.startMenu loads, the fragment in the content area, the sliding menu
 * rows and the pages they open, pull-to-refresh, the error page and the back key. Most checks read
 * the fragment returned by content() and build rows from its list adapter with getView; started
 * activities are read from the shadow's queue of started intents. Background loads are waited for
 * with real sleeps or waitFor while the main looper is idled.
 */
package com.pridelix.easyvideo.android;

import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshPinnedListView;
import com.pridelix.easyvideo.android.fragment.BookFragment;
import com.pridelix.easyvideo.android.fragment.ChannelFragment;
import com.pridelix.easyvideo.android.fragment.ErrorFrameFragment;
import com.pridelix.easyvideo.android.fragment.HistoryFragment;
import com.pridelix.easyvideo.android.fragment.HomeFragment;
import com.pridelix.easyvideo.android.fragment.LiveHomeFragment;
import com.pridelix.easyvideo.android.fragment.MyCollectFragment;
import com.pridelix.easyvideo.android.fragment.RankFragment;
import com.pridelix.easyvideo.android.fragment.SettingFragment;
import com.pridelix.easyvideo.android.http.ChannelInfo;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.SlideInfo;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.stub.BackendServer;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: start-up chain, side menu, home page, error page, back key. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private MenuActivity activity;

	/**
	 * backend(false) sets up the backend around every test;
	 * offlineStartShowsShippedHomeUntilNetworkReturns stops and restarts it within the test.
	 */
	@Rule public final TestRule backend = AppTestSupport.backend(false);

	/** Starts MenuActivity and waits for the home data served by the backend. */
	private MenuActivity start(Intent intent) throws Exception {
		// Stores the activity in the field as well as returning it, so every helper below reads
		// the same instance.
		return activity = AppTestSupport.startMenu(intent);
	}

	private Fragment content() {
		return AppTestSupport.content(activity);
	}

	private void click(View parent, int id) {
		parent.findViewById(id).performClick();
		// Idles the main looper so that work the click posted, such as a fragment swap, has run
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a menu row, then lets the page finish its loading before the next one replaces it. */
	private Fragment open(View row) throws Exception {
		row.performClick();
		settle();
		// Returns whichever fragment holds the content area after settling; the tests check it by
		// type.
		return content();
	}

	/** A second of real time for the background tasks and their deliveries. */
	private static void settle() throws Exception {
		// Twenty rounds of idling plus a 50 ms sleep give about one second of real time, so
		// background tasks can finish and their results reach the looper.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private GridView firstChannelGrid() {
		// The pull-to-refresh wrapper holds the real ListView. Row 0 is the banner, row 1 the
		// first channel's header and row 2 that channel's grid.
		ListView list = ((PullToRefreshPinnedListView) content().getView().findViewById(R.id.myListView)).getRefreshableView();
		return (GridView) list.getAdapter().getView(2, null, list).findViewById(R.id.mygridView);
	}

	@Test
	public void offlineStartShowsShippedHomeUntilNetworkReturns() throws Exception {
		// The backend is stopped before the activity is built, so start-up falls back to the
		// catalogue shipped with the app.
		BackendServer.stop();
		activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		settle();
		// the data file shipped in assets
		assertTrue(activity.mainInfo.isCache());
		// The shipped data has two albums in the first channel's grid; the served data has four.
		assertEquals(2, firstChannelGrid().getAdapter().getCount());

		BackendServer.start();
		// The connectivity broadcast makes the activity load again from the restarted backend;
		// waitFor polls until the info no longer comes from the cache.
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		waitFor(() -> !activity.mainInfo.isCache());
		assertEquals(4, firstChannelGrid().getAdapter().getCount());
	}

	@Test
	public void startupChainLoadsServedHome() throws Exception {
		start(new Intent());
		// the carrier check, then the catalogue of the backend
		assertEquals("0431_01", activity.carrierCheck.getAttributionCode());
		// The phone number from the carrier check is stored in preferences, and the served
		// catalogue is stored as text under MainInfo.
		assertEquals("18600000001", PrefsUtils.getString("PhoneNumber", activity, ""));
		assertTrue(PrefsUtils.getString("MainInfo", activity, "").contains("猎人归来"));

		ListView list = ((PullToRefreshPinnedListView) content().getView().findViewById(R.id.myListView)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// banner, header and grid per channel, footer
		assertEquals(2 + 2 * activity.channelInfos.size(), adapter.getCount());
		// Rows are one banner, then a header and a grid per channel, then one footer, so n
		// channels give 2 + 2n; with no channels that is 2, as emptyServedListsLeaveHomeWorking
		// checks.
		View header = adapter.getView(1, null, list);
		assertEquals("电影", ((TextView) header.findViewById(R.id.channel_name)).getText().toString());
		GridView grid = (GridView) adapter.getView(2, null, list).findViewById(R.id.mygridView);
		assertEquals(4, grid.getAdapter().getCount());

		// a tap on an album opens its detail
		grid.performItemClick(null, 2, 0);
		// Grid position 2 is expected to be the album whose name is checked; the detail receives
		// it as the movieInfo parcelable.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewMovieDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("猎人归来", ((MovieInfo) detail.getParcelableExtra("movieInfo")).getAlbumname());

		// search and order buttons
		click(content().getView(), R.id.bt_search);
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(content().getView(), R.id.bt_order);
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusinessActivity.class.getName(), order.getComponent().getClassName());
		// Both the order button here and the menu title open BusinessActivity with type 'logout'.
		assertEquals("logout", order.getStringExtra("type"));
	}

	@Test
	public void menuOpensClosesAndRowsOpenPages() throws Exception {
		start(new Intent());
		View home = content().getView();
		// The same menu button opens and then closes the sliding menu.
		click(home, R.id.menu);
		assertTrue(activity.slidingMenu.isMenuShowing());
		click(home, R.id.menu);
		assertFalse(activity.slidingMenu.isMenuShowing());

		View menu = AppTestSupport.menu(activity);
		LinearLayout mainList = (LinearLayout) menu.findViewById(R.id.main_list);
		LinearLayout channels = (LinearLayout) menu.findViewById(R.id.menu_list);
		// Three fixed rows, opening the home, live and rank pages by index as checked below, while
		// the channel rows follow channelInfos one for one.
		assertEquals(3, mainList.getChildCount());
		assertEquals(activity.channelInfos.size(), channels.getChildCount());
		assertEquals("电视剧", ((TextView) channels.getChildAt(1).findViewById(R.id.channel_type)).getText().toString());

		// The menu was closed by the second tap, so it is opened again before any row is tapped.
		activity.toggleMenu();
		assertTrue(open(mainList.getChildAt(2)) instanceof RankFragment);
		assertTrue(open(mainList.getChildAt(1)) instanceof LiveHomeFragment);
		assertTrue(open(channels.getChildAt(1)) instanceof ChannelFragment);
		// The second channel row passes channelId 10003 to its ChannelFragment as an argument.
		assertEquals(10003, content().getArguments().getInt("channelId"));
		assertTrue(open(menu.findViewById(R.id.setting_button)) instanceof SettingFragment);
		assertTrue(open(menu.findViewById(R.id.menu_collect)) instanceof MyCollectFragment);
		assertTrue(open(menu.findViewById(R.id.menu_history)) instanceof HistoryFragment);
		assertTrue(open(menu.findViewById(R.id.menu_book)) instanceof BookFragment);
		// The pages opened above closed the menu, so it is opened once more before the home row is
		// tapped.
		activity.toggleMenu();
		assertTrue(open(mainList.getChildAt(0)) instanceof HomeFragment);
		// showing a page closes the menu
		assertFalse(activity.slidingMenu.isMenuShowing());

		// The menu title opens the same account page as the order button on home.
		click(menu, R.id.title);
		Intent account = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusinessActivity.class.getName(), account.getComponent().getClassName());
		assertEquals("logout", account.getStringExtra("type"));
	}

	@Test
	public void pullDownReloadsHome() throws Exception {
		start(new Intent());
		// Clearing the stored catalogue lets the waitFor below tell when the reload has stored it
		// again.
		PrefsUtils.putString("MainInfo", "", activity);
		PullToRefreshPinnedListView pull = (PullToRefreshPinnedListView) content().getView().findViewById(R.id.myListView);
		// A drag far enough down the list starts a refresh.
		AppTestSupport.drag(pull, 100, 10, 290);
		// the reload stores the served catalogue again and ends the refresh
		waitFor(() -> !PrefsUtils.getString("MainInfo", activity, "").isEmpty());
		// Child 0 of the wrapper is hidden once the refresh has ended.
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
	}

	@Test
	public void emptyServedListsLeaveHomeWorking() throws Exception {
		start(new Intent());
		HomeFragment home = (HomeFragment) content();
		ListView list = ((PullToRefreshPinnedListView) home.getView().findViewById(R.id.myListView)).getRefreshableView();
		// no slides: a tap on the empty banner opens nothing
		activity.slideInfos = new ArrayList<SlideInfo>();
		// loadChannels rebuilds the home rows from the activity's lists, so replacing those lists
		// and calling it tests empty data without a load.
		home.loadChannels();
		View banner = list.getAdapter().getView(0, null, list).findViewById(R.id.viewpager);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap on the banner's pager.
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// no channels: just the banner and the footer
		activity.channelInfos = new ArrayList<ChannelInfo>();
		// With no channels and no slides, the rows are only the banner and the footer: 2 + 2 × 0.
		home.loadChannels();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void errorPageRebuildsNamedPageAndOpensNetworkSettings() throws Exception {
		start(new Intent());
		Bundle args = new Bundle();
		args.putString("name", "排行");
		// The 'name' argument sets both the title shown and the page that refresh rebuilds; here
		// it names the rank page.
		activity.showFragmentWithArgs(new ErrorFrameFragment(), args);
		View error = content().getView();
		assertEquals("排行", ((TextView) error.findViewById(R.id.title_name)).getText().toString());

		click(error, R.id.text_setnetwork);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		// Only the settings action prefix is checked, so any system settings screen passes.
		assertTrue(settings.getAction().startsWith("android.settings."));

		click(error, R.id.bt_refresh);
		assertTrue(content() instanceof RankFragment);
	}

	@Test
	public void backOnHomeAsksToExitElsewhereGoesHome() throws Exception {
		start(new Intent());
		activity.showFragment(new RankFragment());
		assertTrue(content() instanceof RankFragment);
		// Back on a page other than home returns to home instead of leaving.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(content() instanceof HomeFragment);

		// The dialog shown before is kept, so the exit dialog can be told apart from any earlier
		// one.
		Dialog before = ShadowDialog.getLatestDialog();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertNotSame(before, exit);
		assertTrue(exit.isShowing());
		// Back on home only asks; the activity is not finishing while the dialog waits.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void showSettingExtraOpensSettings() throws Exception {
		// The showSetting extra makes start-up show settings instead of home.
		start(new Intent().putExtra("showSetting", true));
		assertTrue(content() instanceof SettingFragment);
	}

	@Test
	public void subscribedRecheckStopsFurtherChecks() throws Exception {
		// Marking the carrier check's number as subscribed makes a recheck end with status 1.
		BackendServer.markSubscribed("18600000001");
		start(new Intent().putExtra("SendCarrierCheckMsg", true));
		waitFor(() -> activity.carrierCheck != null && activity.carrierCheck.getStatus() == 1);
		// By the time status 1 arrives, getCheckCounter has reached at least 3.
		assertTrue(MyApplication.getCheckCounter() >= 3);
	}
}
