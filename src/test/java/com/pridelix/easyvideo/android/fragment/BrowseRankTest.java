/*
 * Opens the charts page from the side menu and exercises its RankFragment. Each of the five rank
 * lists has a tab whose view id is the list's id. The fragment's pull listener is called directly
 * to load more rows or to refresh back to the first page. The RankHandler is fed replies that have
 * no album list. The fragment reloads when the network notifier reports a connection again. The
 * list is an XListView, so row positions count a header row and the item helpers read through the
 * wrapped adapter.
 */
package com.pridelix.easyvideo.android.fragment;

import static com.pridelix.easyvideo.android.AppTestSupport.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pridelix.easyvideo.android.AppTestSupport;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.NewMovieDetail;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.SearchActivity;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.RankInfo;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.views.XListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The charts opened from the menu: a tab per rank list, paging, refresh, reload on network. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRankTest {

	private MenuActivity activity;
	private RankFragment rank;
	private View root;

	@Rule public final TestRule backend = AppTestSupport.backend(false);

	@Before
	public void setUp() throws Exception {
		activity = AppTestSupport.startMenu(new Intent());
		// home, live, rank
		rank = (RankFragment) AppTestSupport.openMenuRow(activity, R.id.main_list, 2);
		root = rank.getView();
		// Waits for all five rank tabs and an adapter on the list.
		waitTicking(() -> tabs().getChildCount() == 5 && list().getAdapter() != null);
	}

	private RadioGroup tabs() {
		return (RadioGroup) root.findViewById(R.id.radio_group);
	}

	private XListView list() {
		return (XListView) root.findViewById(R.id.rank_listView);
	}

	private int rows() {
		// The XListView's adapter is a HeaderViewListAdapter, so counting its wrapped adapter
		// leaves out the header and footer rows.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getCount();
	}

	private String name(int row) {
		return ((MovieInfo) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getItem(row)).getAlbumname();
	}

	@Test
	public void rankTabsListAndLoadMore() throws Exception {
		assertEquals("电影", ((TextView) tabs().getChildAt(0)).getText().toString());
		// Tab view ids are rank ids; 10002 is checked first.
		assertEquals(10002, tabs().getCheckedRadioButtonId());
		// by plays
		assertEquals(4, rows());
		assertEquals("城市猎人", name(0));
		assertEquals("港湾往事", name(3));

		// The load-more callback is invoked directly rather than through a gesture, and it appends
		// the second page: 4 rows become 6.
		rank.pullListener.onLoadMore();
		waitTicking(() -> rows() == 6);
		assertEquals("星河之恋", name(4));
		assertEquals("老街喜事", name(5));

		// a pull down brings back the first page only
		rank.pullListener.onRefresh();
		waitTicking(() -> rows() == 4);

		// header row first: row 0 of the albums is position 1
		list().performItemClick(null, 1, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewMovieDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("城市猎人", ((MovieInfo) detail.getParcelableExtra("movieInfo")).getAlbumname());

		// The next line asserts with no wait, so the list switches to rank 10003 within the check
		// call.
		tabs().check(10003);
		assertEquals("繁城岁月", name(0));
		root.findViewById(R.id.bt_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void replyWithoutAlbumListKeepsTheTab() throws Exception {
		// The RankInfo carries only an id and no album list.
		RankInfo info = new RankInfo();
		info.setId(10002);
		// a pull-down reply (1) and a load-more reply (3)
		rank.new RankHandler(rank).handleMessage(Message.obtain(null, 1, info));
		rank.new RankHandler(rank).handleMessage(Message.obtain(null, 3, info));
		// Neither reply changes the shown rows, so the current tab keeps its 4 albums.
		assertEquals(4, rows());
	}

	@Test
	public void networkBackReloadsTheCharts() throws Exception {
		// A state of -1 leaves no load running, so the progress frame stays hidden.
		NetworkStateNotifier.getInstance().notifyNetworkState(-1);
		assertEquals(View.GONE, root.findViewById(R.id.frame_progress).getVisibility());
		// State 1 shows the progress frame at once; the reload then brings back all five tabs.
		NetworkStateNotifier.getInstance().notifyNetworkState(1);
		assertTrue(root.findViewById(R.id.frame_progress).isShown());
		waitTicking(() -> !root.findViewById(R.id.frame_progress).isShown());
		assertEquals(5, tabs().getChildCount());
	}
}
