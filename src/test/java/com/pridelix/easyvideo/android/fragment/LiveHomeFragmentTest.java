/*
 * Drives the live tab under Robolectric. It starts the main menu activity against the test
 * BackendServer and taps the menu row tagged with the live icon. It then polls the fragment's
 * radio-button tabs and the pager's child LiveChannelFragments until the categories appear.
 * Helpers find a category page by its checkedId argument and read channels past the list's header
 * views. The tests cover served categories and tab switching, cached categories replaced by served
 * ones, and the error layout that shows when neither source has categories, until a refresh
 * succeeds.
 */
package com.pridelix.easyvideo.android.fragment;

import static com.pridelix.easyvideo.android.AppTestSupport.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pridelix.easyvideo.android.AppTestSupport;
import com.pridelix.easyvideo.android.LiveActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.stub.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live tab opened from the side menu: one tab and page per live category of the backend. */
@RunWith(RobolectricTestRunner.class)
public class LiveHomeFragmentTest {

	/**
	 * Set by openLiveTab, so every test must call it before using the helpers.
	 */
	private MenuActivity activity;
	private LiveHomeFragment live;

	/**
	 * Shared by all three tests; openLiveTab(false) stops the server within it, and tests call
	 * BackendServer.start() to bring it back.
	 */
	@Rule public final TestRule backend = AppTestSupport.backend(true);

	private RadioGroup tabs() {
		return (RadioGroup) live.getView().findViewById(R.id.radio_group);
	}

	/** The channel list of a category page, once the pager has made it. */
	private ListView channels(int categoryId) {
		// Scans every child fragment because the pager creates pages lazily. It returns null until
		// the page for categoryId has a view, and the waitTicking conditions rely on that null.
		for (Fragment f : live.getChildFragmentManager().getFragments()) {
			if (f instanceof LiveChannelFragment && f.getView() != null
					&& f.getArguments().getInt("checkedId") == categoryId) {
				return (ListView) f.getView().findViewById(R.id.liveChannel_listView);
			}
		}
		return null;
	}

	/** The channel at a position of the list (after the list's pull-down header). */
	private static MovieInfo channel(ListView list, int position) {
		// Adapter positions include header views, so with one header, channel position 0 is
		// adapter item 1.
		return (MovieInfo) list.getAdapter().getItem(position + list.getHeaderViewsCount());
	}

	/** Starts the app's main screen and opens the side menu's live row. */
	private void openLiveTab(boolean backendUp) throws Exception {
		// Runs before startMenu so that the business dialog is already ruled out when the screen
		// comes up.
		AppTestSupport.noBusinessDialog();
		activity = AppTestSupport.startMenu(new Intent());
		// The server is stopped only after startMenu, so only requests made from here on find it
		// down, such as the category load the live row's click starts.
		if (!backendUp) {
			BackendServer.stop();
		}
		ViewGroup rows = (ViewGroup) AppTestSupport.menu(activity).findViewById(R.id.main_list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Menu rows carry their icon drawable id as an Integer tag, so the live row is found
			// by that tag rather than by position; every matching row is clicked.
			if (((Integer) rows.getChildAt(i).getTag()) == R.drawable.menu_icon_live) {
				rows.getChildAt(i).performClick();
			}
		}
		// After the click, the menu's content slot holds the live fragment; the cast fails if no
		// row matched.
		live = (LiveHomeFragment) AppTestSupport.content(activity);
	}

	@Test
	public void liveTabsFromTheBackendAndCategorySwitch() throws Exception {
		openLiveTab(true);
		// Waits for two tabs and for the first category's page to have its list view; 2001 and
		// 2002 are the category ids the backend serves.
		waitTicking(() -> tabs().getChildCount() == 2 && channels(2001) != null);

		assertEquals("央视", ((RadioButton) tabs().getChildAt(0)).getText().toString());
		// The radio buttons take category ids as view ids, so the checked id equals the first
		// category's id.
		assertEquals(2001, tabs().getCheckedRadioButtonId());
		ListView cctv = channels(2001);
		assertEquals("CCTV-1 综合", channel(cctv, 0).getAlbumname());
		assertEquals("CCTV-5 体育", channel(cctv, 1).getAlbumname());
		// Builds the first channel's row straight from the adapter, at the position just past the
		// header, to read its current-program line: a fixed prefix followed by that channel's
		// update tip.
		View row = cctv.getAdapter().getView(cctv.getHeaderViewsCount(), null, cctv);
		assertEquals("正播:  " + channel(cctv, 0).getUpdateTip(),
				((TextView) row.findViewById(R.id.channel_current_program)).getText().toString());

		// the second tab turns the pager to its page
		((RadioButton) tabs().getChildAt(1)).setChecked(true);
		ViewPager pager = (ViewPager) live.getView().findViewById(R.id.viewpager);
		// Checking the second button alone must move the pager to item 1 and create the page for
		// category 2002.
		waitTicking(() -> pager.getCurrentItem() == 1 && channels(2002) != null);
		ListView satellite = channels(2002);
		assertEquals("东方卫视", channel(satellite, 0).getAlbumname());

		// a tap on a channel opens it
		satellite.performItemClick(null, satellite.getHeaderViewsCount(), 0);
		// The tap starts LiveActivity with the tapped MovieInfo as the movieInfo parcel extra;
		// 300003 is that channel's album id in the served data.
		Intent watch = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals(300003, ((MovieInfo) watch.getParcelableExtra("movieInfo")).getAlbumid());
		assertTrue(live.getView().findViewById(R.id.frame_error).getVisibility() != View.VISIBLE);
	}

	@Test
	public void servedCategoriesReplaceCachedOnesOfTheSameCount() throws Exception {
		// Seeds the cache key with two categories whose names and single album differ from the
		// served ones, so later assertions can tell which source filled the tabs.
		PrefsUtils.putString("ChannelCategory10012", "{\"categoryNormals\":[{\"id\":2001,\"categoryName\":\"旧\","
				+ "\"albumList\":[{\"albumid\":1,\"albumname\":\"旧台\"}]},{\"id\":2002,\"categoryName\":\"旧\","
				+ "\"albumList\":[]}]}", RuntimeEnvironment.getApplication());
		// offline first: the tabs come from the cache
		openLiveTab(false);
		waitTicking(() -> tabs().getChildCount() == 2 && channels(2001) != null);
		assertEquals("旧台", channel(channels(2001), 0).getAlbumname());

		BackendServer.start();
		// Called on the same fragment without reopening the tab, so that fragment must swap its
		// cached pages for the served ones.
		live.loadCategories();
		View progress = live.getView().findViewById(R.id.frame_progress);
		// The progress frame going back to GONE marks the end of the load, and only then is the
		// first tab's text checked.
		waitTicking(() -> progress.getVisibility() == View.GONE);
		assertEquals("央视", ((RadioButton) tabs().getChildAt(0)).getText().toString());
		// Page content can lag behind the tabs, so the first channel is polled until it turns into
		// the served name.
		waitTicking(() -> channels(2001) != null && "CCTV-1 综合".equals(channel(channels(2001), 0).getAlbumname()));
	}

	@Test
	public void noCategoriesShowTheErrorLayoutUntilRefresh() throws Exception {
		openLiveTab(false);
		View error = live.getView().findViewById(R.id.frame_error);
		// With the server down and nothing cached, the error frame shows and no tabs are made.
		waitTicking(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(0, tabs().getChildCount());

		BackendServer.start();
		// The refresh button inside the error frame retries the load; success hides the frame and
		// builds both tabs.
		error.findViewById(R.id.bt_refresh).performClick();
		waitTicking(() -> tabs().getChildCount() == 2 && channels(2001) != null);
		assertEquals(View.GONE, error.getVisibility());
	}
}
