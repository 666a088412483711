/*
 * Drives SearchActivity under Robolectric against the backend rule and checks what the search page
 * shows and what it starts. setUp builds a fresh activity, empties the search history kept in
 * PlaybackDatabase and waits for the four top searches, so every test starts on the top-search
 * frame with no history. The helpers tap rows and buttons and then idle the main looper, or wait
 * on the suggestion executor's completed-task count, so work posted by the activity has run before
 * each assertion. Results are read through the SearchResultAdapter wrapped inside the xListView's
 * header and footer adapter.
 */
package com.pridelix.easyvideo.android;

import static com.pridelix.easyvideo.android.AppTestSupport.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pridelix.easyvideo.android.adapter.SearchResultAdapter;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.db.PlaybackDatabase;
import com.pridelix.easyvideo.stub.BackendServer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Search: top searches, suggestions, results by channel with paging, history, no network. */
@RunWith(RobolectricTestRunner.class)
public class BrowseSearchTest {

	private SearchActivity activity;

	@Rule public final TestRule backend = AppTestSupport.backend(false);

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The database is reached through getOrCreateInstance rather than through the activity, so
		// history is cleared here explicitly; the history test counts rows from zero and the
		// no-network test expects none.
		PlaybackDatabase.getOrCreateInstance(activity).clearSearchHistory();
		// the top searches the backend ranks by plays
		waitTicking(() -> list(R.id.search_top).getAdapter().getCount() == 4);
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	private boolean shown(int id) {
		return activity.findViewById(id).isShown();
	}

	/**
	 * Passes a null view and id 0, so only the position matters; on xListView positions include
	 * the header row. Idling the main looper runs the click's posted work before the caller
	 * asserts.
	 */
	private static void tap(AdapterView<?> list, int position) {
		list.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SearchResultAdapter results() {
		// xListView wraps its adapter in a HeaderViewListAdapter for its header and footer rows;
		// the wrapped adapter holds only the albums, so getMovie(0) is the first album while list
		// position 0 is the header.
		return (SearchResultAdapter) ((HeaderViewListAdapter) activity.xListView.getAdapter()).getWrappedAdapter();
	}

	/** Types a word and waits for its suggestions to be answered. */
	private void type(String word) throws Exception {
		// The count is taken before the text changes, so the wait passes only when a suggestion
		// task finishes after this edit; without the baseline, a task already finished for an
		// earlier word would satisfy it at once.
		long done = activity.suggestExecutor.getCompletedTaskCount();
		activity.searchInput.setText(word);
		waitTicking(() -> activity.suggestExecutor.getCompletedTaskCount() > done);
	}

	private void search(String word) throws Exception {
		type(word);
		activity.findViewById(R.id.bt_search).performClick();
		// Both conditions must hold, so a result frame that is still under the progress overlay
		// does not count as loaded.
		waitTicking(() -> !shown(R.id.frame_progress) && shown(R.id.frame_result));
	}

	@Test
	public void topSearchOpensResultsAndAlbum() throws Exception {
		assertTrue(shown(R.id.frame_search_top));
		ListView top = list(R.id.search_top);
		assertEquals("欢乐大本营", top.getAdapter().getItem(0));
		tap(top, 0);
		waitTicking(() -> shown(R.id.frame_result));
		assertEquals("欢乐大本营", activity.searchInput.getText().toString());
		assertEquals("取消", ((TextView) activity.findViewById(R.id.bt_search)).getText().toString());
		assertEquals("欢乐大本营", results().getMovie(0).getAlbumname());

		// Position 1 is the first album because the header takes position 0.
		tap(activity.xListView, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewMovieDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("欢乐大本营", ((MovieInfo) detail.getParcelableExtra("movieInfo")).getAlbumname());
	}

	@Test
	public void typingShowsSuggestions() throws Exception {
		type("猎人");
		assertTrue(shown(R.id.list_suggest));
		ListAdapter suggest = list(R.id.list_suggest).getAdapter();
		assertEquals(3, suggest.getCount());
		assertEquals("城市猎人", activity.suggestions.get(0));
		tap(list(R.id.list_suggest), 2);
		waitTicking(() -> shown(R.id.frame_result));
		assertEquals("写字楼的猎人", activity.searchInput.getText().toString());
	}

	@Test
	public void closingEndsTheSuggestionThread() throws Exception {
		// Builds its own controller instead of using the setUp activity, since this test must
		// close the page itself.
		ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class).setup();
		activity = page.get();
		type("猎人");
		AppTestSupport.close(page);
		// awaitTermination returns true only once the executor has been shut down and its tasks
		// have finished, so the task started by type must have ended too.
		assertTrue(activity.suggestExecutor.awaitTermination(5, TimeUnit.SECONDS));
	}

	@Test
	public void emptySuggestionAnswerClearsTheList() throws Exception {
		type("猎人");
		assertEquals(3, activity.suggestions.size());
		// The longer word gets an empty answer, and both the suggestion list and its adapter drop
		// to zero rather than keeping the three rows from the first word.
		type("猎人xyz");
		assertEquals(0, activity.suggestions.size());
		assertEquals(0, list(R.id.list_suggest).getAdapter().getCount());
	}

	@Test
	public void resultsByChannelPageOnTheirTab() throws Exception {
		// one album a page, so each channel tab of "猎人" has a next page
		Field f = BackendServer.class.getDeclaredField("data");
		// data is a static field, so the changed page size reaches every request of this test and
		// has to be restored in finally before other tests run.
		f.setAccessible(true);
		JSONObject data = (JSONObject) f.get(null);
		int pageSize = data.getIntValue("pageSize");
		data.put("pageSize", 1);
		try {
			search("猎人");
			RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.radio_group);
			assertEquals(3, tabs.getChildCount());
			assertEquals("电影", ((TextView) tabs.getChildAt(1)).getText().toString());
			assertEquals(0, tabs.getCheckedRadioButtonId());

			// Checks the radio button with id 10002; the combined tab has id 0, as asserted above.
			// With one album a page, this tab starts with one result.
			tabs.check(10002);
			assertEquals(1, results().getCount());
			activity.loadMoreListener.onLoadMore();
			// the channel's next page shows when its tab is picked again
			waitTicking(() -> {
				// RadioGroup.check returns early for the id that is already checked, so switching
				// to 0 and back makes the change listener fire on every poll until the loaded next
				// page shows: 1 result before, 2 after.
				tabs.check(0);
				tabs.check(10002);
				return results().getCount() == 2;
			});
			assertEquals("城市猎人", results().getMovie(0).getAlbumname());
			assertEquals("猎人归来", results().getMovie(1).getAlbumname());
		} finally {
			data.put("pageSize", pageSize);
		}
	}

	@Test
	public void combinedTabPagesTheOtherResults() throws Exception {
		// five hosts' shows match by cast only: four come first, then the fifth
		search("主持人");
		// First page: 5 rows, and the first row's related_count shows 4. Loading more adds one
		// row, 5 to 6, and getOtherCount then reports 5.
		assertEquals(5, results().getCount());
		assertEquals("4结果", ((TextView) results().getView(0, null, activity.xListView).findViewById(R.id.related_count)).getText().toString());
		activity.loadMoreListener.onLoadMore();
		waitTicking(() -> results().getCount() == 6);
		assertEquals(5, results().getOtherCount());
	}

	@Test
	public void tapOnFooterRowOpensNothing() throws Exception {
		search("猎人");
		ListAdapter all = activity.xListView.getAdapter();
		// header, 3 albums, footer
		assertEquals(5, all.getCount());
		// Of the five rows, position 4 is the footer and position 0 the header; neither tap may
		// start an activity.
		tap(activity.xListView, 4);
		tap(activity.xListView, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noMatchShowsNotice() throws Exception {
		search("无此影片");
		assertTrue(shown(R.id.frame_none));
		assertEquals("未找到有关\"无此影片\"的结果\n请尝试其他语句",
				((TextView) activity.findViewById(R.id.search_tip)).getText().toString());
	}

	@Test
	public void historyIsKeptAndCleared() throws Exception {
		ListView top = list(R.id.search_top);
		tap(top, 0);
		waitTicking(() -> shown(R.id.frame_result));
		// Puts a second of looper time between the first search and the third top search tapped
		// next.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		tap(top, 2);
		waitTicking(() -> "城市猎人".equals(results().getMovie(0).getAlbumname()));
		// Emptying the input brings back the history list.
		activity.searchInput.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(R.id.list_history));
		ListView history = list(R.id.list_history);
		// newest first, then the clear row
		assertEquals(3, history.getAdapter().getCount());
		assertEquals("城市猎人", history.getAdapter().getItem(0));

		// The row view is built from the adapter directly and its delete button clicked; the count
		// drops from 3 to 2, leaving the older search first.
		View row = history.getAdapter().getView(0, null, history);
		row.findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("欢乐大本营", history.getAdapter().getItem(0));

		// Row 1 is now the clear row; after it nothing remains and the top-search frame returns.
		history.getAdapter().getView(1, null, history).findViewById(R.id.history_clear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, history.getAdapter().getCount());
		assertTrue(shown(R.id.frame_search_top));
	}

	@Test
	public void withoutNetworkSearchIsRefusedAndSettingsOffered() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the activity see no connection, so refresh shows the error
		// frame.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.bt_refresh).performClick();
		waitTicking(() -> shown(R.id.frame_error));
		type("猎人");
		activity.findViewById(R.id.bt_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!shown(R.id.frame_result));
		// The refused search is not written to history.
		assertEquals(0, PlaybackDatabase.getOrCreateInstance(activity).getSearchHistory().size());

		activity.findViewById(R.id.text_setnetwork).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
