/*
 * Covers the history and favourites pages of the side menu. History reads from PlaybackDatabase,
 * which setUp empties before each test; favourites read the "MyCollectId" string of pipe-separated
 * ids and the "MyCollectJson" list of MovieInfo. Data is stored before the menu activity starts or
 * before a pause and resume, so the pages load it on show. The tests check row texts, that a tap
 * opens the album detail or the live activity depending on show type, and that edit mode selects
 * rows and deletes them from the store. They also check when the edit button shows.
 */
package com.pridelix.easyvideo.android.fragment;

import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.android.AppTestSupport;
import com.pridelix.easyvideo.android.LiveActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.NewMovieDetail;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.db.PlaybackDatabase;
import com.pridelix.easyvideo.db.PlaybackRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history and favourites pages of the side menu. */
@RunWith(RobolectricTestRunner.class)
public class DetailHistoryCollectTest {

	private MenuActivity activity;

	@Rule public final TestRule backend = AppTestSupport.backend(false);

	@Before
	public void setUp() throws Exception {
		// Every test starts from an empty playback database, so only the records each test saves
		// are listed.
		AppTestSupport.freshPlaybackDatabase();
	}

	/** Opens the side menu row with the given id and returns the page it shows. */
	private View openPage(int row) throws Exception {
		// the served home arrives first: its refreshFragments would reload the page under the test
		activity = AppTestSupport.startMenu(new Intent());
		return AppTestSupport.openMenuRow(activity, row).getView();
	}

	/**
	 * The last recorded date handed out. It is static, so it keeps rising across tests in the same
	 * run.
	 */
	private static long recorded;

	/** A record newer than the one made before it. */
	private static PlaybackRecord record(String albumId, String name, int showType, int episode, String tvName, int position) {
		PlaybackRecord r = new PlaybackRecord();
		r.setAlbumId(albumId);
		r.setAlbumName(name);
		r.setShowType(showType);
		r.setEpisode(episode);
		r.setTvName(tvName);
		// The TV id is the album id, a "0" and the episode, so "200102" with episode 2 gives
		// "20010202".
		r.setTvId(albumId + "0" + episode);
		r.setSourceId("3");
		r.setPosition(position);
		// max(recorded + 1, now) keeps dates strictly increasing even within one millisecond: two
		// calls at now = 1000 give 1000 and 1001.
		r.setRecordedDate(recorded = Math.max(recorded + 1, System.currentTimeMillis()));
		return r;
	}

	private static String row(AdapterView<?> list, int position, int id) {
		// A new row view is built from the adapter with no recycled view, so the text read is what
		// the adapter gives for that position.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void tap(AdapterView<?> list, int position) {
		// The position is passed as the item id too.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user leaves the main screen and comes back to it. */
	private void leaveAndReturn() {
		// The pause and resume go through the instrumentation, so the pages see a real return to
		// the screen and reload; idling delivers that reload.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Favourites with the given album ids, stored as the detail pages store them. */
	private static void collect(long... ids) {
		List<MovieInfo> movies = new ArrayList<MovieInfo>();
		StringBuilder stored = new StringBuilder();
		for (long id : ids) {
			MovieInfo m = new MovieInfo();
			m.setAlbumid(id);
			m.setAlbumname("片" + id);
			movies.add(m);
			// The stored form puts "|" before each id, so ids 12 and 2 give "|12|2".
			stored.append("|").append(id);
		}
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		PrefsUtils.putString("MyCollectId", stored.toString(), app);
		PrefsUtils.putString("MyCollectJson", JSON.toJSONString(movies), app);
	}

	@Test
	public void historyListsRecordsReopensAndDeletes() throws Exception {
		PlaybackDatabase db = PlaybackDatabase.getOrCreateInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// A position of 125000 ms is 2 min 5 s, shown as "观看至2分钟"; the 30000 ms record below is
		// under a minute and shows "观看不足1分钟".
		db.savePlaybackRecord(record("200102", "长安侠影", 1, 2, "第2集", 125000));
		db.savePlaybackRecord(record("300001", "CCTV-1 综合", 5, 1, "CCTV-1 综合", 30000));
		View page = openPage(R.id.menu_history);
		AdapterView<?> list = (AdapterView<?>) page.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// newest first, each with its episode and position
		assertEquals("CCTV-1 综合", row(list, 0, R.id.movie_name));
		assertEquals("观看不足1分钟", row(list, 0, R.id.movie_actors));
		assertEquals("长安侠影  第2集", row(list, 1, R.id.movie_name));
		assertEquals("观看至2分钟", row(list, 1, R.id.movie_actors));

		// The show-type-1 album opens NewMovieDetail with its album id; the show-type-5 record
		// opens LiveActivity.
		tap(list, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewMovieDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(200102, ((MovieInfo) detail.getParcelableExtra("movieInfo")).getAlbumid());
		tap(list, 0);
		assertEquals(LiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Edit mode turns taps into selection, so this tap marks row 1 for bt_delete instead of
		// opening it.
		page.findViewById(R.id.bt_edit).performClick();
		tap(list, 1);
		page.findViewById(R.id.bt_delete).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// All records of album 200102 are gone from the database, not only from the list.
		assertTrue(db.getRecordsByAlbumId("200102").isEmpty());
		assertEquals(1, db.getRecentRecords().size());
	}

	@Test
	public void favouritesListOpensAndRemoves() throws Exception {
		List<MovieInfo> movies = new ArrayList<MovieInfo>();
		MovieInfo film = new MovieInfo();
		film.setAlbumid(200001);
		film.setAlbumname("城市猎人");
		film.setShowType(2);
		movies.add(film);
		MovieInfo live = new MovieInfo();
		live.setAlbumid(300001);
		live.setAlbumname("CCTV-1 综合");
		live.setShowType(5);
		movies.add(live);
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// The id string and the JSON list must hold the same albums in the same order as the grid.
		PrefsUtils.putString("MyCollectId", "|200001|300001", app);
		PrefsUtils.putString("MyCollectJson", JSON.toJSONString(movies), app);

		View page = openPage(R.id.menu_collect);
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.mygridView);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("城市猎人", row(grid, 0, R.id.movie_name));

		tap(grid, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewMovieDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("城市猎人", ((MovieInfo) detail.getParcelableExtra("movieInfo")).getAlbumname());
		tap(grid, 1);
		assertEquals(LiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		page.findViewById(R.id.bt_edit).performClick();
		tap(grid, 0);
		page.findViewById(R.id.bt_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getAdapter().getCount());
		// Removing the first favourite leaves only "|300001", and its JSON entry stays.
		assertEquals("|300001", PrefsUtils.getString("MyCollectId", app, ""));
		assertTrue(PrefsUtils.getString("MyCollectJson", app, "").contains("CCTV-1"));
	}

	@Test
	public void historyEditWaitsForTheLoadAndReturnsWithRecords() throws Exception {
		activity = AppTestSupport.startMenu(new Intent());
		AppTestSupport.menu(activity).findViewById(R.id.menu_history).performClick();
		// the page is up, its first load not yet delivered
		activity.getSupportFragmentManager().executePendingTransactions();
		View page = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content).getView();
		page.findViewById(R.id.bt_edit).performClick();
		AdapterView<?> list = (AdapterView<?>) page.findViewById(R.id.listView);
		waitFor(() -> page.findViewById(R.id.frame_progress).getVisibility() == View.GONE);
		// The load finds no records, so the edit button ends up hidden even though it was clicked.
		assertEquals(View.GONE, page.findViewById(R.id.bt_edit).getVisibility());

		PlaybackDatabase.getOrCreateInstance(activity).savePlaybackRecord(record("200102", "长安侠影", 1, 2, "第2集", 125000));
		leaveAndReturn();
		// The record saved while away is loaded on return, and the edit button shows again.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.bt_edit).getVisibility());
	}

	@Test
	public void favouritesEditShowsOnceSomethingIsCollected() throws Exception {
		View page = openPage(R.id.menu_collect);
		// With nothing collected, the page shows no edit button.
		assertEquals(View.GONE, page.findViewById(R.id.bt_edit).getVisibility());
		collect(200001);
		leaveAndReturn();
		assertEquals(View.VISIBLE, page.findViewById(R.id.bt_edit).getVisibility());
	}

	@Test
	public void favouritesSelectAndDeleteByWholeIds() throws Exception {
		// "2" lies inside "|12"
		collect(12, 2);
		View page = openPage(R.id.menu_collect);
		AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.mygridView);
		page.findViewById(R.id.bt_edit).performClick();
		tap(grid, 0);
		tap(grid, 1);
		// With both items selected the select-all button reads "取消全选"; the next tap deselects item
		// 0 and leaves item 1 marked.
		assertEquals("取消全选", ((TextView) page.findViewById(R.id.bt_all)).getText().toString());
		tap(grid, 0);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.movie_selected).getVisibility());
		page.findViewById(R.id.bt_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("片12", row(grid, 0, R.id.movie_name));
		// Only item 1, id 2, was deleted and "|12" was kept, so deletion matches whole ids rather
		// than substrings.
		assertEquals("|12", PrefsUtils.getString("MyCollectId", activity, ""));
	}
}
