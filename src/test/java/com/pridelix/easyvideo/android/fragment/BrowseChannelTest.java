/*
 * Opens the first channel of the side menu and exercises its ChannelFragment. The category tabs
 * and the pager pages come from the backend. Pulling up pages a category until the server has no
 * more. Switching channels rebuilds the tabs and ends a pull that was left open. The filter panel,
 * with one type group per filter, shows tags and a separate result grid and goes back to the tabs
 * when every group is left at "all". The helpers find the category grids inside the pager's child
 * fragments, since the pager creates those fragments and their views only when needed.
 */
package com.pridelix.easyvideo.android.fragment;

import static com.pridelix.easyvideo.android.AppTestSupport.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pridelix.easyvideo.android.AppTestSupport;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.NewMovieDetail;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MovieInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A channel opened from the menu: category tabs and pages, paging, channel switch, filters. */
@RunWith(RobolectricTestRunner.class)
public class BrowseChannelTest {

	/**
	 * Rebuilt for every test by setUp, as are channel and root.
	 */
	private MenuActivity activity;
	private ChannelFragment channel;
	private View root;

	/**
	 * The backend rule runs with false here, unlike the book test's true.
	 */
	@Rule public final TestRule backend = AppTestSupport.backend(false);

	@Before
	public void setUp() throws Exception {
		activity = AppTestSupport.startMenu(new Intent());
		// the first channel row of the side menu: 电影 (movie categories 热播 and 经典)
		channel = (ChannelFragment) AppTestSupport.openMenuRow(activity, R.id.menu_list, 0);
		root = channel.getView();
		// Waits until both category tabs exist and the pager has built the first category's page
		// with its grid.
		waitTicking(() -> tabs().getChildCount() == 2 && grid(1001) != null);
	}

	private RadioGroup tabs() {
		return (RadioGroup) root.findViewById(R.id.radio_group);
	}

	/** The grid of the category page, once the pager has made it. */
	private GridView grid(int categoryId) {
		// The child fragments are scanned on every call, because the pager can add pages or drop
		// their views. The category id passed in the "checkedId" argument names the page.
		for (Fragment f : channel.getChildFragmentManager().getFragments()) {
			if (f instanceof MovieGridFragment && f.getView() != null
					&& f.getArguments().getInt("checkedId") == categoryId) {
				return ((PullToRefreshGridView) f.getView().findViewById(R.id.gridView)).getRefreshableView();
			}
		}
		// null means that page has not been built yet; the waits poll on that.
		return null;
	}

	private static String name(GridView grid, int position) {
		return ((MovieInfo) grid.getAdapter().getItem(position)).getAlbumname();
	}

	private void click(int id) {
		root.findViewById(id).performClick();
		// Idling runs what the click posted to the main looper, so the next line sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag up from the bottom of a pull grid, past its threshold. */
	private static void pullUp(View pull) {
		// Starts 10 px above the bottom edge and moves 250 px upward, far enough to trigger the
		// grid's load-more.
		AppTestSupport.drag(pull, pull.getWidth() / 2, pull.getHeight() - 10, -250);
	}

	/** Picks a type (by position) in each filter group and confirms. */
	private void filter(int... positions) {
		// Opens the filter panel. It holds one group per filter, and the assert ties the picks
		// given to that count.
		click(R.id.bt_filter);
		LinearLayout groups = (LinearLayout) root.findViewById(R.id.frame_filter_switch);
		assertEquals(positions.length, groups.getChildCount());
		for (int i = 0; i < positions.length; i++) {
			GridView types = (GridView) groups.getChildAt(i).findViewById(R.id.grid_types);
			// Position 0 in each group is "all", going by the later tests, where it narrows
			// nothing.
			types.performItemClick(null, positions[i], 0);
		}
		click(R.id.bt_confirm);
	}

	@Test
	public void categoryTabsAndPagesComeFromTheBackend() throws Exception {
		assertEquals("电影", ((Button) root.findViewById(R.id.bt_channel)).getText().toString());
		assertEquals("热播", ((TextView) tabs().getChildAt(0)).getText().toString());
		// The radio buttons use category ids as their view ids, so the checked id is the selected
		// category, 1001 for 热播.
		assertEquals(1001, tabs().getCheckedRadioButtonId());
		GridView hot = grid(1001);
		assertEquals(4, hot.getAdapter().getCount());
		assertEquals(3, hot.getNumColumns());
		assertEquals("城市猎人", name(hot, 0));

		// the second tab turns the pager to its page
		((android.widget.RadioButton) tabs().getChildAt(1)).setChecked(true);
		ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
		waitTicking(() -> pager.getCurrentItem() == 1 && grid(1002) != null);
		assertEquals(3, grid(1002).getAdapter().getCount());
		assertEquals("港湾往事", name(grid(1002), 0));

		// a tap on an album opens its detail
		grid(1002).performItemClick(null, 2, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewMovieDetail.class.getName(), detail.getComponent().getClassName());
		// The tapped album reaches the detail activity as the Parcelable "movieInfo" extra.
		assertEquals("星河之恋", ((MovieInfo) detail.getParcelableExtra("movieInfo")).getAlbumname());
	}

	@Test
	public void pullingUpPagesTheCategoryUntilNoMore() throws Exception {
		GridView hot = grid(1001);
		View pull = (View) hot.getParent();
		// The first pull loads the next page, taking the grid from 4 albums to 5.
		pullUp(pull);
		waitTicking(() -> hot.getAdapter().getCount() == 5);
		assertEquals("老街喜事", name(hot, 4));
		// the parent's category holds the same albums
		assertEquals(5, channel.getCategories().get(0).getAlbumList().size());

		// A second pull gets no new albums, so the fragment shows the "no more" toast and keeps
		// the count at 5.
		pullUp(pull);
		waitTicking(() -> "没有更多数据！".equals(AppTestSupport.toast()));
		assertEquals(5, hot.getAdapter().getCount());
	}

	@Test
	public void channelSwitchRebuildsTabs() throws Exception {
		click(R.id.bt_channel);
		assertTrue(root.findViewById(R.id.back_groud).isShown());
		LinearLayout rows = (LinearLayout) root.findViewById(R.id.frame_channel_switch);
		// five channels fill one row of five
		assertEquals(1, rows.getChildCount());
		ViewGroup row = (ViewGroup) rows.getChildAt(0);
		assertEquals(5, row.getChildCount());
		// Child 1 of the row is the second channel, 电视剧, whose first category is 1011 "最新".
		row.getChildAt(1).performClick();
		waitTicking(() -> "最新".equals(((TextView) tabs().getChildAt(0)).getText().toString()) && grid(1011) != null);
		assertEquals("电视剧", ((Button) root.findViewById(R.id.bt_channel)).getText().toString());
		assertTrue(!root.findViewById(R.id.back_groud).isShown());
		assertEquals("繁城岁月", name(grid(1011), 0));

		// the channel's results end the pull of the new first page, not of the old channel's
		ViewGroup pull = (ViewGroup) grid(1011).getParent();
		// Drags 290 px down from 10 px below the top to open the pull header of the new channel's
		// first page; child 0 of that pull view is the header.
		AppTestSupport.drag(pull, pull.getWidth() / 2, 10, 290);
		assertEquals(View.VISIBLE, pull.getChildAt(0).getVisibility());
		// Running the result handler directly, with an empty message, stands for a delivery of
		// channel results. The header it hides belongs to the current page's pull.
		channel.new ResultHandler(channel).handleMessage(new Message());
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
	}

	@Test
	public void filterByTwoGroupsShowsTagsAndMatches() throws Exception {
		// 类型 动作, 地区 香港
		filter(1, 2);
		GridView result = ((PullToRefreshGridView) root.findViewById(R.id.filter_gridView)).getRefreshableView();
		// Only one album matches both picks.
		waitTicking(() -> result.getAdapter() != null && result.getAdapter().getCount() == 1);
		assertTrue(root.findViewById(R.id.frame_filter).isShown());
		LinearLayout tags = (LinearLayout) root.findViewById(R.id.filter_ids);
		assertEquals(2, tags.getChildCount());
		assertEquals("动作", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("香港", ((TextView) tags.getChildAt(1)).getText().toString());
		assertEquals("猎人归来", name(result, 0));
		// the result kept the picks: confirming again gives the same tags
		click(R.id.bt_filter);
		click(R.id.bt_confirm);
		assertEquals(2, tags.getChildCount());
		// The reload started by the second confirm must end before the clear, so its result cannot
		// show the filter frame again.
		waitTicking(() -> !root.findViewById(R.id.frame_progress).isShown());

		// Clearing hides the filter results and shows the tab strip again.
		click(R.id.clear_filter);
		assertTrue(!root.findViewById(R.id.frame_filter).isShown());
		assertTrue(root.findViewById(R.id.frame_tab).isShown());
	}

	@Test
	public void filterPagesUntilNoMoreResults() throws Exception {
		// 类型 全部 narrows nothing: only 地区 内地 gives a tag
		filter(0, 1);
		GridView result = ((PullToRefreshGridView) root.findViewById(R.id.filter_gridView)).getRefreshableView();
		// Four matches, with one tag: "all" in the first group adds no tag.
		waitTicking(() -> result.getAdapter() != null && result.getAdapter().getCount() == 4);
		assertEquals(1, ((LinearLayout) root.findViewById(R.id.filter_ids)).getChildCount());
		// Pulls up on the filter result grid, which pages the filter query rather than a category.
		pullUp(root.findViewById(R.id.filter_gridView));
		waitTicking(() -> "没有更多筛选结果".equals(AppTestSupport.toast()));
		// No further results, so the grid keeps its four albums.
		assertEquals(4, result.getAdapter().getCount());
	}

	@Test
	public void filterWithoutMatchShowsNotice() throws Exception {
		// 喜剧 from 香港: none
		filter(2, 2);
		// frame_none is the notice shown when a filter matches nothing.
		waitTicking(() -> root.findViewById(R.id.frame_none).isShown());
		assertEquals("未找到相关筛选结果\n请选择其它分类",
				((TextView) root.findViewById(R.id.result_tip)).getText().toString());
	}

	@Test
	public void allAfterAFilterGivesBackTabsThatFollowThePages() throws Exception {
		filter(1, 2);
		GridView result = ((PullToRefreshGridView) root.findViewById(R.id.filter_gridView)).getRefreshableView();
		waitTicking(() -> result.getAdapter() != null && result.getAdapter().getCount() == 1);
		// Setting both groups to "all" after a filter ends filtering and shows the tab strip
		// again.
		filter(0, 0);
		assertTrue(root.findViewById(R.id.frame_tab).isShown());
		((ViewPager) root.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals(1002, tabs().getCheckedRadioButtonId());
	}

	@Test
	public void filterLeftAtAllKeepsTheTabs() throws Exception {
		// Confirming all-"all" from the start leaves no tags and no filter frames, and tab 1001
		// stays checked.
		filter(0, 0);
		assertTrue(!root.findViewById(R.id.frame_filter).isShown());
		assertTrue(!root.findViewById(R.id.filter_back_groud).isShown());
		assertEquals(0, ((LinearLayout) root.findViewById(R.id.filter_ids)).getChildCount());
		assertEquals(1001, tabs().getCheckedRadioButtonId());
	}
}
