/*
 * Covers the "book" page of the side menu against the served subscriptions. It checks the default
 * booked grid and its count line, then edit mode. Booking an item there appends its id to the
 * stored "MyBookId" string and grows the grid, and the booking survives leaving the page and
 * coming back. It also checks where a grid tap leads, which depends on the subscription's query
 * type, and that an edit list first filled from the cached "MyBookInfo" is replaced by the served
 * one once the network returns. Each test starts from a fresh MenuActivity made in setUp.
 */
package com.pridelix.easyvideo.android.fragment;

import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.android.AppTestSupport;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.MyBookCategory;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.SubscriptionsInfo;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.stub.BackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My subscriptions: the booked grid, edit mode, and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class BookSubscriptionsTest {

	private MenuActivity activity;

	/**
	 * The rule from AppTestSupport wraps every test in the backend setup; this class passes true,
	 * where the browse tests pass false.
	 */
	@Rule public final TestRule backend = AppTestSupport.backend(true);

	@Before
	public void setUp() throws Exception {
		activity = AppTestSupport.startMenu(new Intent());
	}

	/** Opens "book" from the menu and waits for the served subscriptions. */
	private View openBook() throws Exception {
		// The hidden progress frame marks the end of the subscription load, so the grid holds
		// served data once the wait returns.
		final View v = ((BookFragment) AppTestSupport.openMenuRow(activity, R.id.menu_book)).getView();
		waitFor(() -> v.findViewById(R.id.frame_progress).getVisibility() == View.GONE);
		return v;
	}

	private static String name(GridView grid, int position) {
		// The grid adapter's items are SubscriptionsInfo objects; their names are what the tiles
		// show.
		return ((SubscriptionsInfo) grid.getAdapter().getItem(position)).getName();
	}

	@Test
	public void bookShowsSubscriptionsAndKeepsAnAddedOne() throws Exception {
		View v = openBook();
		GridView grid = (GridView) v.findViewById(R.id.myGridView);
		// the default booked ids, in the order of the stored string
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("电影", name(grid, 0));
		assertEquals("真人秀", name(grid, 5));
		assertEquals("足球", name(grid, 8));
		assertEquals("已订阅9个频道  快速观看走起", ((TextView) v.findViewById(R.id.book_count_text)).getText().toString());
		assertTrue(PrefsUtils.getString("MyBookInfo", activity, "").contains("爱情片"));

		// edit mode: book 爱情片 (the 4th subscription of the first channel) and leave edit mode
		v.findViewById(R.id.bt_edit).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.frame_edit).getVisibility());
		assertEquals("订阅编辑", ((TextView) v.findViewById(R.id.title_text)).getText().toString());
		ExpandableListView list = (ExpandableListView) v.findViewById(R.id.expandablelist);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(4, adapter.getGroupCount());
		View row = adapter.getChildView(0, 3, false, null, list);
		assertEquals("爱情片", ((TextView) row.findViewById(R.id.channel_name)).getText().toString());
		row.findViewById(R.id.channel_add).performClick();
		v.findViewById(R.id.bt_edit).performClick();
		// The id joins the end of the pipe-delimited string, so the nine default ids become ten
		// and each id stays wrapped in "|".
		assertEquals("|10001|10002|10003|10006|10004|10005|20018|20019|20020|100010|", PrefsUtils.getString("MyBookId", activity, ""));
		assertEquals(10, grid.getAdapter().getCount());

		// leave for settings, come back: still booked
		AppTestSupport.openMenuRow(activity, R.id.setting_button);
		v = openBook();
		grid = (GridView) v.findViewById(R.id.myGridView);
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("爱情片", name(grid, 3));
	}

	@Test
	public void tapOpensChannelOrSubscriptionPage() throws Exception {
		View v = openBook();
		GridView grid = (GridView) v.findViewById(R.id.myGridView);
		// query type 2: its own page with the subscription as JSON
		grid.performItemClick(null, 1, 0);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyBookCategory.class.getName(), page.getComponent().getClassName());
		SubscriptionsInfo sub = JSON.parseObject(page.getStringExtra("MyBookSubscription"), SubscriptionsInfo.class);
		assertEquals(1001, sub.getQueryId());
		assertEquals(2, sub.getQueryType());

		// query type 1: the channel inside the main screen
		grid.performItemClick(null, 0, 0);
		Fragment channel = AppTestSupport.content(activity);
		assertTrue(channel instanceof ChannelFragment);
		assertEquals(10002, channel.getArguments().getInt("channelId"));
		assertTrue(channel.getArguments().getBoolean("isSubscriptionsInfo"));
	}

	@Test
	public void editListFollowsAListDeliveredWhileShown() throws Exception {
		// the last session cached one channel; the server cannot be reached at first
		PrefsUtils.putString("MyBookInfo", "[{\"channelName\":\"电影\",\"subscriptions\":[{\"id\":10001,\"name\":\"电影\"}]}]", activity);
		BackendServer.stop();
		View v;
		// The finally block restarts the server even if opening the page fails, so the network
		// reload below and later tests still reach it.
		try {
			v = openBook();
			v.findViewById(R.id.bt_edit).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			BackendServer.start();
		}
		ExpandableListView list = (ExpandableListView) v.findViewById(R.id.expandablelist);
		// One group shows, so the list came from the cached value rather than the server.
		assertEquals(1, list.getCount());
		// the network comes back: the served four channels reach the edit list on screen
		NetworkStateNotifier.getInstance().notifyNetworkState(ConnectivityManager.TYPE_WIFI);
		waitFor(() -> v.findViewById(R.id.frame_progress).getVisibility() == View.GONE);
		assertEquals(4, list.getCount());
	}
}
