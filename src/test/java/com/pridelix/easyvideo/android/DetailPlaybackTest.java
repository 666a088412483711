/*
 * Opens NewMovieDetail for an album through AppTestSupport.openPlayer with the player rule in
 * place, then checks the album info, episode and related grids, playback controls, source
 * switching, favourites, saved positions and the network branches that decide whether and what to
 * play. Playback state is read through AppTestSupport.playState, where 0 is what the playing
 * helper treats as playing, and the page is closed after each test. Expected URLs are built from
 * PAGE and HLS, with album id, source id and episode number as path segments. BackendServer's
 * private static reports list is read by reflection to see what the page reported.
 */
package com.pridelix.easyvideo.android;

import static com.pridelix.easyvideo.android.AppTestSupport.click;
import static com.pridelix.easyvideo.android.AppTestSupport.network;
import static com.pridelix.easyvideo.android.AppTestSupport.playState;
import static com.pridelix.easyvideo.android.AppTestSupport.playStateView;
import static com.pridelix.easyvideo.android.AppTestSupport.toast;
import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static com.pridelix.easyvideo.android.AppTestSupport.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.MovieSimplesInfo;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.HorizontalListView;
import com.pridelix.easyvideo.db.PlaybackDatabase;
import com.pridelix.easyvideo.db.PlaybackRecord;
import com.pridelix.easyvideo.stub.BackendServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Album detail and playback (NewMovieDetail) against the backend stand-in and the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailPlaybackTest {

	/**
	 * source_layout text ends with PAGE plus album id, source id and episode number, for example
	 * PAGE + "200102/3/2" for episode 2 of source 3.
	 */
	private static final String PAGE = "http://" + BackendServer.HOST_PORT + "/page/album/";
	/**
	 * Episode playlists take the form album/source/episode.m3u8, such as HLS + "200102/3/1.m3u8".
	 */
	private static final String HLS = "http://" + BackendServer.HOST_PORT + "/hls/album/";

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<NewMovieDetail> controller;
	private NewMovieDetail activity;

	@Rule public final TestRule player = AppTestSupport.player();

	@After
	public void close() {
		// Also called mid-test so that the page's saving on close runs before the database is
		// read; the returned value replaces the controller.
		controller = AppTestSupport.close(controller);
	}

	private void open(long albumId) {
		controller = AppTestSupport.openPlayer(NewMovieDetail.class, albumId, null);
		activity = controller.get();
	}

	private SeekBar seekBar() {
		return (SeekBar) activity.findViewById(R.id.seekBar);
	}

	private boolean playing() {
		return playState(activity) == 0;
	}

	private int playIcon() {
		// Reads which drawable resource the play button was created from, so tests can tell the
		// play_1 and pause_1 icons apart.
		return shadowOf(((ImageButton) activity.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Seeks as a drag of the progress bar does. */
	private void seek(int ms) {
		SeekBar bar = seekBar();
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// Calls the listener's start and stop tracking callbacks around setProgress, in the order
		// a touch drag delivers them; progress is in milliseconds, with a max of 30000 for the
		// served episodes.
		l.onStartTrackingTouch(bar);
		bar.setProgress(ms);
		l.onStopTrackingTouch(bar);
	}

	private List<MovieSimplesInfo> episodes() {
		// Episodes of the first source; tests rewrite their URLs in place through this list.
		return activity.getMovieInfo().getSourceInfos().get(0).getTvSimples();
	}

	private View infoView() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.movie_info_fragment).getView();
	}

	@SuppressWarnings("unchecked")
	private static List<String> reports() throws Exception {
		// reports is a private static list in BackendServer; it is read afresh on each call, so
		// polling sees new entries.
		Field f = BackendServer.class.getDeclaredField("reports");
		f.setAccessible(true);
		return (List<String>) f.get(null);
	}

	@Test
	public void openAlbumShowsInfoEpisodesAndRelatedThenPlays() throws Exception {
		open(200101);
		// two sources with Youku first: the Youku tip comes before playing
		waitTicking(() -> ShadowDialog.getLatestDialog() != null);
		// The tip dialog is still open while the grids and tabs are checked.
		Dialog tip = ShadowDialog.getLatestDialog();
		View infos = infoView();
		GridView series = (GridView) infos.findViewById(R.id.series_gridView);
		assertEquals(4, series.getAdapter().getCount());
		assertEquals(View.VISIBLE, series.getVisibility());
		assertEquals("繁城岁月", text(R.id.movie_name));
		assertEquals("集数： 更新至4集", ((TextView) infos.findViewById(R.id.movie_update_tip)).getText().toString());
		// three tabs, however often the album loads
		assertEquals(3, ((android.widget.RadioGroup) infos.findViewById(R.id.radio_group)).getChildCount());
		// related albums of the same channel
		GridView related = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) infos.findViewById(R.id.gridView))
				.getRefreshableView();
		waitTicking(() -> related.getAdapter() != null && related.getAdapter().getCount() > 0);

		// Tapping the reminder dismisses the tip and starts episode 1; the title gains the episode
		// suffix and the bar's max becomes the 30000 ms episode length.
		tip.findViewById(R.id.tv_action_reminder).performClick();
		waitTicking(this::playing);
		assertFalse(tip.isShowing());
		assertEquals("繁城岁月  第1集", text(R.id.movie_name));
		assertEquals(30000, seekBar().getMax());
	}

	@Test
	public void playPauseSeekAndFullScreen() throws Exception {
		open(200102);
		waitTicking(this::playing);
		// Play moves the state to 3; the start_play_1 button in the state view brings it back to
		// 0.
		click(activity, R.id.play);
		assertEquals(3, playState(activity));
		playStateView(activity, R.id.start_play_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, playState(activity));

		seek(20000);
		// the progress timer follows the player's position
		waitTicking(() -> seekBar().getProgress() >= 20000);
		// 20000 ms formats as 00:20, so the elapsed text starts with 00:2.
		assertTrue(text(R.id.time_used).startsWith("00:2"));

		// Full screen requests landscape, hides the info fragment and shows the episode chooser;
		// zoom_out restores portrait and the fragment.
		click(activity, R.id.full_screen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(View.GONE, activity.findViewById(R.id.movie_info_fragment).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.choose_episodes).getVisibility());
		click(activity, R.id.zoom_out);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.movie_info_fragment).getVisibility());
	}

	@Test
	public void nextEpisodePlaysAndEndOfEpisodeMovesOn() throws Exception {
		open(200102);
		waitTicking(this::playing);
		click(activity, R.id.btn_next);
		// the title follows once the url task of the episode has answered (message 2)
		waitFor(() -> !text(R.id.movie_name).endsWith("第1集"));
		assertEquals("长安侠影  第2集", text(R.id.movie_name));
		assertTrue(text(R.id.source_layout).endsWith(PAGE + "200102/3/2"));
		waitTicking(this::playing);
		// at the end of episode 2 the third one starts
		seek(29000);
		waitTicking(() -> text(R.id.movie_name).endsWith("第3集"));
		waitTicking(this::playing);
	}

	@Test
	public void switchSourcePlaysTheOtherSource() throws Exception {
		// With this preference off, playback starts without the tip dialog of the first test.
		PrefsUtils.putBoolean("YoukuTipBeforePlaying", false, app);
		open(200101);
		waitTicking(this::playing);
		HorizontalListView sources = (HorizontalListView) infoView().findViewById(R.id.frame_icon);
		ListAdapter adapter = sources.getAdapter();
		assertEquals(2, adapter.getCount());
		// Row 1's view is built and clicked directly; the page then shows the second source's page
		// URL for episode 1.
		adapter.getView(1, null, sources).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String other = String.valueOf(activity.getMovieInfo().getSourceInfos().get(1).getSourceId());
		assertTrue(text(R.id.source_layout).endsWith(PAGE + "200101/" + other + "/1"));
		waitTicking(this::playing);
	}

	@Test
	public void collectAndUncollect() throws Exception {
		open(200102);
		waitTicking(this::playing);
		click(activity, R.id.bt_collect);
		assertEquals("添加收藏", toast());
		// Collected ids are kept as one string, each id prefixed by a bar; the album JSON goes in
		// MyCollectJson.
		assertEquals("|200102", PrefsUtils.getString("MyCollectId", app, ""));
		List<MovieInfo> collected = JSON.parseArray(PrefsUtils.getString("MyCollectJson", app, ""), MovieInfo.class);
		assertEquals("长安侠影", collected.get(0).getAlbumname());
		// the stored copy has neither description nor sources; the shown album keeps them
		assertEquals("", collected.get(0).getAlbumdesc());
		assertNotNull(activity.getMovieInfo().getSourceInfos());

		click(activity, R.id.bt_collect);
		assertEquals("取消收藏", toast());
		assertEquals("", PrefsUtils.getString("MyCollectId", app, ""));
		assertEquals("[]", PrefsUtils.getString("MyCollectJson", app, ""));

		// another album's id containing this one leaves it not collected
		PrefsUtils.putString("MyCollectId", "|1200102", app);
		click(activity, R.id.bt_collect);
		assertEquals("添加收藏", toast());
		assertEquals("|1200102|200102", PrefsUtils.getString("MyCollectId", app, ""));
	}

	@Test
	public void historyOnAnUnsupportedSourcePlaysTheFirstSource() throws Exception {
		// the album as served, with its source copied under an id the player does not support
		MovieInfo info = AppTestSupport.withUnsupportedSource("200102", 0);
		// an album the backend does not serve, so the page waits in the error state
		open(299999);
		waitTicking(() -> playState(activity) == 5);
		// the album arrives as the page's loader delivers it
		AppTestSupport.deliverWithUnsupportedHistory(activity, "handler", info, "20010202");
		waitTicking(this::playing);
		// Playback falls back to the first source, episode 1 of source 3 of album 200102.
		assertTrue(text(R.id.source_layout).endsWith(PAGE + "200102/3/1"));
	}

	@Test
	public void leavingSavesPositionAndReopeningResumesWithTip() throws Exception {
		open(200102);
		waitTicking(this::playing);
		seek(15000);
		waitTicking(() -> seekBar().getProgress() >= 15000);
		close();
		PlaybackRecord saved = PlaybackDatabase.getInstance().getLatestRecord("200102");
		// Closing saved a position of at least the 15000 ms sought; reopening shows the tip layout
		// and resumes at or beyond it.
		assertTrue(saved.getPosition() >= 15000);

		open(200102);
		TextView tip = (TextView) activity.findViewById(R.id.play_tip_info);
		waitTicking(() -> activity.findViewById(R.id.play_tip_layout).getVisibility() == View.VISIBLE);
		assertEquals("上次观看不足1分钟, 现在为您继续播放", tip.getText().toString());
		waitTicking(this::playing);
		waitTicking(() -> seekBar().getProgress() >= 15000);
	}

	@Test
	public void deadEpisodeUrlShowsErrorAndReportsIt() throws Exception {
		// With wifi_auto_play off, the page settles in state 6 without starting, so the episode
		// URLs can be rewritten before start_play is tapped.
		PrefsUtils.putBoolean("wifi_auto_play", false, app);
		open(200102);
		waitTicking(() -> playState(activity) == 6);
		for (MovieSimplesInfo episode : episodes()) {
			// Every episode of the first source is pointed at 99.m3u8 under the album's playlist
			// path.
			episode.setM3u8Url(HLS + "200102/3/99.m3u8");
		}
		playStateView(activity, R.id.start_play).performClick();
		waitTicking(() -> playState(activity) == 5);
		assertNotNull(playStateView(activity, R.id.reload));
		waitTicking(() -> reports().toString().contains("200102/3/99.m3u8"));
		// The same report also carries the album's name.
		assertTrue(reports().toString().contains("长安侠影"));
	}

	// ---- the branches playback rests on ----

	@Test
	public void mobileWithoutFlowPackageWaitsForTap() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		open(200102);
		// On mobile with no subscribed number, the page settles in state 4 with carrier status 0
		// and the seek bar hidden.
		waitTicking(() -> playState(activity) == 4);
		// the carrier check applied the served config
		assertEquals("优酷,央视直播", PrefsUtils.getString("ServerParseSource", app, ""));
		assertEquals(0, activity.getCarrierStatus());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.frame_seekbar).getVisibility());
	}

	@Test
	public void mobileWithFlowPackagePlaysServerParsedUrl() throws Exception {
		BackendServer.markSubscribed("18600000001");
		network(ConnectivityManager.TYPE_MOBILE);
		open(200102);
		waitTicking(this::playing);
		// A subscribed number on mobile gives carrier status 1.
		assertEquals(1, activity.getCarrierStatus());
		// Youku is in the served ServerParseSource list: the parser's playlist is played
		assertEquals(HLS + "200102/3/1.m3u8", episodes().get(0).getMp4Url());
	}

	@Test
	public void switchToMobileWhilePlayingAsksFirst() throws Exception {
		open(200102);
		waitTicking(this::playing);
		network(ConnectivityManager.TYPE_MOBILE);
		// The notifier is told of the change directly rather than through a connectivity
		// broadcast.
		NetworkStateNotifier.getInstance().notifyNetworkState(0);
		waitTicking(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// the player was let go
		assertEquals(R.drawable.play_1, playIcon());
		// "play, and don't ask again"
		ShadowDialog.getLatestDialog().findViewById(R.id.order_item_1).performClick();
		// Picking the first option resumes playback, shown by the pause_1 icon, and stores
		// ask_again_3g as false.
		waitTicking(() -> playIcon() == R.drawable.pause_1);
		assertFalse(PrefsUtils.getBoolean("ask_again_3g", app, true));
	}

	@Test
	public void serverParsedSourceIsResolvedFromItsPage() throws Exception {
		PrefsUtils.putBoolean("wifi_auto_play", false, app);
		// Only this name is listed for server-side parsing, and with auto-play off the page waits
		// in state 6.
		PrefsUtils.putString("ServerParseSource", "优酷", app);
		open(200102);
		waitTicking(() -> playState(activity) == 6);
		// the stream fields are not used: the parser resolves the episode's page
		for (MovieSimplesInfo episode : episodes()) {
			episode.setM3u8Url(HLS + "200102/3/99.m3u8");
		}
		playStateView(activity, R.id.start_play).performClick();
		waitTicking(this::playing);
		// Although every m3u8 was rewritten, the mp4 URL ends up as episode 1's playlist.
		assertEquals(HLS + "200102/3/1.m3u8", episodes().get(0).getMp4Url());
	}

	@Test
	public void positionNearTheEndCountsAsFinished() throws Exception {
		open(200102);
		waitTicking(this::playing);
		// 25000 of 30000 ms counts as finished: the saved record has finished 1 and position 0.
		seek(25000);
		waitTicking(() -> seekBar().getProgress() >= 25000);
		close();
		PlaybackRecord record = PlaybackDatabase.getInstance().getRecentRecords().get(0);
		assertEquals(1, record.getFinished());
		assertEquals(0, record.getPosition());

		// so reopening starts from the beginning without the resume tip
		open(200102);
		waitTicking(this::playing);
		assertEquals(View.GONE, activity.findViewById(R.id.play_tip_layout).getVisibility());
		// Progress stays below 5000 ms after reopening, unlike the 15000 ms resume in the leaving
		// test.
		assertTrue(seekBar().getProgress() < 5000);
	}
}
