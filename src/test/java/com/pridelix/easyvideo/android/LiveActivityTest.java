/*
 * Drives LiveActivity under Robolectric. Each test opens album 300001 through
 * AppTestSupport.openPlayer, then ticks until the player reports state 0 with the seek bar frame
 * shown. It then works the page: the day tabs and programme list inside movie_info_fragment, the
 * source strip, the play buttons, the favourite button and the network type. Results are checked
 * in views, in shared preferences or in PlaybackDatabase. The player rule wraps every test, and
 * the @After close tears down the controller that open() stored, so a test must call open before
 * it reads activity.
 */
package com.pridelix.easyvideo.android;

import static com.pridelix.easyvideo.android.AppTestSupport.click;
import static com.pridelix.easyvideo.android.AppTestSupport.network;
import static com.pridelix.easyvideo.android.AppTestSupport.playState;
import static com.pridelix.easyvideo.android.AppTestSupport.playStateView;
import static com.pridelix.easyvideo.android.AppTestSupport.toast;
import static com.pridelix.easyvideo.android.AppTestSupport.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.HorizontalListView;
import com.pridelix.easyvideo.db.PlaybackDatabase;
import com.pridelix.easyvideo.db.PlaybackRecord;
import com.pridelix.easyvideo.stub.BackendServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Watching a live channel (LiveActivity) against the backend stand-in and the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

	/**
	 * Album id of the channel under test; its string form keys the favourites ids, the playback
	 * record and the stream path checked below.
	 */
	private static final long CCTV1 = 300001;

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<LiveActivity> controller;
	private LiveActivity activity;

	/**
	 * Built by AppTestSupport.player() and applied around every test; no test reads the field
	 * directly.
	 */
	@Rule public final TestRule player = AppTestSupport.player();

	@After
	public void close() {
		// AppTestSupport.close returns the value to keep in the field. leavingSavesAPlaybackRecord
		// calls close() itself before it reads its record, so the @After run meets the field as
		// that call left it.
		controller = AppTestSupport.close(controller);
	}

	/** Opens a channel as a row of the channel list does. */
	private void open(long albumId, String name) {
		controller = AppTestSupport.openPlayer(LiveActivity.class, albumId, name);
		activity = controller.get();
	}

	/**
	 * Playback counts as running only when the reported state is 0 and the seek bar frame is
	 * visible; waitTicking polls this until both hold.
	 */
	private boolean playing() {
		return playState(activity) == 0 && activity.findViewById(R.id.frame_seekbar).getVisibility() == View.VISIBLE;
	}

	private View guide() {
		// Every guide view is looked up inside the view of the fragment held in
		// movie_info_fragment, so these helpers only work once the activity has attached that
		// fragment.
		return activity.getSupportFragmentManager().findFragmentById(R.id.movie_info_fragment).getView();
	}

	private RadioGroup days() {
		return (RadioGroup) guide().findViewById(R.id.radio_group);
	}

	private ListView programmes() {
		return (ListView) guide().findViewById(R.id.program_list);
	}

	/** The start times of the rows marked as on air. */
	private List<String> marked() {
		ListView list = programmes();
		ListAdapter adapter = list.getAdapter();
		List<String> marked = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built afresh with no view to recycle, so the on-air flag comes from the
			// adapter's current data and not from what the list has laid out.
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.program_ongoing).getVisibility() == View.VISIBLE) {
				marked.add(((TextView) row.findViewById(R.id.program_showTime)).getText().toString());
			}
		}
		return marked;
	}

	@Test
	public void openChannelShowsTodaysGuideWithCurrentProgrammeAndPlays() throws Exception {
		open(CCTV1, "CCTV-1 综合");
		waitTicking(this::playing);
		// five days, the middle one is today
		assertEquals(5, days().getChildCount());
		// The checked button's id is expected to be 2, the same number as the index of the middle
		// child labelled today.
		assertEquals(2, days().getCheckedRadioButtonId());
		assertEquals("今天", ((RadioButton) days().getChildAt(2)).getText().toString());

		// CCTV-1's schedule of the data file: the programme started last is on air
		Calendar now = Calendar.getInstance();
		// Turns Calendar's Sunday=1..Saturday=7 into Monday=1..Sunday=7. Sunday gives (1+5)%7+1 =
		// 7, Monday gives (2+5)%7+1 = 1 and Saturday gives (7+5)%7+1 = 6.
		int isoDay = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		List<String> times = new ArrayList<String>();
		for (String t : new String[] {"00:00", "06:00", "12:00", "15:00", "19:00", "20:00"}) {
			// The 15:00 slot is expected only on days 6 and 7, so the guide has five rows on a
			// weekday and six at the weekend.
			if (!t.equals("15:00") || isoDay >= 6) {
				times.add(t);
			}
		}
		// Zero-padded HH:mm strings sort in time order, so the loop keeps the latest start not
		// after now. For example, at 16:30 on a weekday 15:00 is absent and 12:00 is on air; 00:00
		// is never later than now, so some start always matches.
		String hhmm = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
		String onAir = times.get(0);
		for (String t : times) {
			if (t.compareTo(hhmm) <= 0) {
				onAir = t;
			}
		}
		assertEquals(times.size(), programmes().getAdapter().getCount());
		assertEquals(java.util.Collections.singletonList(onAir), marked());
		// Only the prefix is checked: the channel name and one space, with whatever follows left
		// free.
		assertTrue(((TextView) activity.findViewById(R.id.movie_name)).getText().toString().startsWith("CCTV-1 综合 "));
		// the stream of the channel's first source is what plays
		assertEquals("http://" + BackendServer.HOST_PORT + "/hls/live/300001.m3u8",
				activity.getMovieInfo().getSourceInfos().get(0).getTvSimples().get(0).getMp4Url());
	}

	@Test
	public void switchDayAndSource() throws Exception {
		open(CCTV1, "CCTV-1 综合");
		waitTicking(this::playing);
		// the day before yesterday has no programme on air
		((RadioButton) days().getChildAt(0)).setChecked(true);
		// Checking a radio button only posts work, so the main looper is idled before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// At least five rows fits either schedule length; a past day has no row on air, while
		// going back to today marks exactly one.
		assertTrue(programmes().getAdapter().getCount() >= 5);
		assertTrue(marked().isEmpty());
		((RadioButton) days().getChildAt(2)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, marked().size());

		// the source strip: a tap keeps the position watched and reloads the stream of that source
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		// Two seconds of looper time have passed before the strip is read; the position check
		// after the tap depends on that time.
		HorizontalListView sources = (HorizontalListView) guide().findViewById(R.id.frame_icon);
		ListAdapter adapter = sources.getAdapter();
		// CCTV-1 is carried by two sources: switch to the second
		assertEquals(2, adapter.getCount());
		// The row view comes straight from the adapter and is clicked there, which runs its click
		// handler without the strip laying it out.
		adapter.getView(1, null, sources).performClick();
		// The playback record is keyed by the album id as a string.
		assertTrue(PlaybackDatabase.getInstance().getLatestRecord("300001").getPosition() > 0);
		waitTicking(this::playing);
		// After the switch, the source_layout text is expected to end with the channel's page
		// path.
		assertTrue(((TextView) activity.findViewById(R.id.source_layout)).getText().toString()
				.endsWith("/page/live/300001"));
	}

	@Test
	public void pauseAndResume() throws Exception {
		open(CCTV1, "CCTV-1 综合");
		waitTicking(this::playing);
		// A tap on play while the state is 0 leads to state 3; the start_play_1 view of the player
		// brings it back to 0.
		click(activity, R.id.play);
		assertEquals(3, playState(activity));
		playStateView(activity, R.id.start_play_1).performClick();
		// This tap goes straight to the view, so the looper is idled by hand before the state is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, playState(activity));
		// the bottom button of the fullscreen bar does the same
		click(activity, R.id.bt_play);
		assertEquals(3, playState(activity));
		click(activity, R.id.bt_play);
		assertEquals(0, playState(activity));
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		open(CCTV1, "CCTV-1 综合");
		waitTicking(this::playing);
		// The id list is stored as '|' before each id, so one favourite reads '|300001' and an
		// empty list reads ''.
		click(activity, R.id.bt_collect);
		assertEquals("|300001", PrefsUtils.getString("MyCollectId", app, ""));
		// The JSON list is parsed with fastjson into MovieInfo, so the saved fields can be checked
		// one by one.
		List<MovieInfo> collected = JSON.parseArray(PrefsUtils.getString("MyCollectJson", app, ""), MovieInfo.class);
		assertEquals("CCTV-1 综合", collected.get(0).getAlbumname());
		// showType 5 makes the favourites list reopen it here
		assertEquals(5, collected.get(0).getShowType());
		// The page's loaded info still holds its source list after the save.
		assertNotNull(activity.getMovieInfo().getSourceInfos());

		// A second tap removes the favourite: the id string becomes empty and the JSON becomes an
		// empty array.
		click(activity, R.id.bt_collect);
		assertEquals("", PrefsUtils.getString("MyCollectId", app, ""));
		assertEquals("[]", PrefsUtils.getString("MyCollectJson", app, ""));

		// another album's id containing this one leaves it not saved
		PrefsUtils.putString("MyCollectId", "|1300001", app);
		// '|1300001' contains '300001' as a substring, yet the tap still appends '|300001', so
		// membership must be matched on whole ids and not on a substring search.
		click(activity, R.id.bt_collect);
		assertEquals("|1300001|300001", PrefsUtils.getString("MyCollectId", app, ""));
	}

	@Test
	public void historyOnAnUnsupportedSourcePlaysTheFirstSource() throws Exception {
		// the channel as served, with its second source copied under an id the player does not support
		MovieInfo info = AppTestSupport.withUnsupportedSource("300001", 1);
		// a channel the backend does not serve, so the page waits with nothing loaded
		open(399999, "CCTV-1 综合");
		// Album 399999 fails to load and shows this toast, so nothing is playing yet. The info
		// built above, with its unsupported source and history tv id '30000101', is then handed to
		// the page's 'playbackHandler', and the first source must be the one that starts.
		waitTicking(() -> "片源失效，加载失败".equals(toast()));
		// the channel arrives as the page's loader delivers it
		AppTestSupport.deliverWithUnsupportedHistory(activity, "playbackHandler", info, "30000101");
		// the first source plays
		waitTicking(this::playing);
	}

	@Test
	public void sourceSwitchOnMobileReleasesAStreamStillOpening() throws Exception {
		open(CCTV1, "CCTV-1 综合");
		waitTicking(this::playing);
		// the stream is reopened, and its open result is still queued when a source switch on
		// mobile data lets the player go
		activity.playUrl(activity.getMovieInfo().getSourceInfos().get(0).getTvSimples().get(0).getMp4Url());
		// Real time rather than looper time, so the reopen's result can be queued before the
		// network turns to mobile.
		Thread.sleep(500);
		network(ConnectivityManager.TYPE_MOBILE);
		HorizontalListView sources = (HorizontalListView) guide().findViewById(R.id.frame_icon);
		// Tapping the second source while on mobile data releases the player while that queued
		// open result still waits.
		sources.getAdapter().getView(1, null, sources).performClick();
		// State 4 is the same state mobileDataWithoutPackageAsksBeforePlaying waits for before its
		// play tap asks first.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		// the released player reports nothing: the page keeps asking
		assertEquals(4, playState(activity));
	}

	@Test
	public void leavingSavesAPlaybackRecord() throws Exception {
		open(CCTV1, "CCTV-1 综合");
		waitTicking(this::playing);
		// Three seconds of looper time give a position above zero to save.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		// close() destroys the activity, so the record read next is what leaving wrote.
		close();
		PlaybackRecord record = PlaybackDatabase.getInstance().getLatestRecord("300001");
		// '19' and '30000101' are the source and tv ids the backend serves for what played.
		assertEquals("19", record.getSourceId());
		assertEquals("30000101", record.getTvId());
		// showType 5 is the same value the favourites entry carries.
		assertEquals(5, record.getShowType());
		assertEquals("CCTV-1 综合", record.getAlbumName());
		assertTrue(record.getPosition() > 0);
	}

	@Test
	public void mobileDataWithoutPackageAsksBeforePlaying() throws Exception {
		// The network is set to mobile before the page opens, so the page stops at state 4 instead
		// of playing.
		network(ConnectivityManager.TYPE_MOBILE);
		open(CCTV1, "CCTV-1 综合");
		waitTicking(() -> playState(activity) == 4);
		// the tap asks first; "play this time" plays through the server parser of the served config
		playStateView(activity, R.id.start_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// order_item_2 is the dialog's "play this time" choice.
		ask.findViewById(R.id.order_item_2).performClick();
		waitTicking(this::playing);
		// ask_again keeps its default of true, so playing once does not turn off later asking.
		assertTrue(PrefsUtils.getBoolean("ask_again", app, true));
	}
}
