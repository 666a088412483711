package com.pridelix.easyvideo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.MovieSimplesInfo;
import com.pridelix.easyvideo.android.http.SourceInfo;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.proxy.ProxySettings;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.HorizontalListView;
import com.pridelix.easyvideo.db.PlaybackDatabase;
import com.pridelix.easyvideo.db.PlaybackRecord;
import com.pridelix.easyvideo.stub.BackendServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Album detail and playback (NewMovieDetail) against the backend stand-in and the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailPlaybackTest {

	private static final String PAGE = "http://" + BackendServer.HOST_PORT + "/page/album/";
	private static final String HLS = "http://" + BackendServer.HOST_PORT + "/hls/album/";

	private Context app;
	private ActivityController<NewMovieDetail> controller;
	private NewMovieDetail activity;

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		app = RuntimeEnvironment.getApplication();
		// the database helper is a process-wide singleton; each test has its own files
		Field instance = PlaybackDatabase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// as the carrier config of the backend sets them: no TM SDK, so urls are played as given
		ProxySettings.setTmSdkUsed(0);
		ProxySettings.setSdkUsed(1);
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		close();
		BackendServer.reset();
	}

	private void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper with the clock moving until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	private NewMovieDetail open(long albumId) {
		MovieInfo info = new MovieInfo();
		info.setAlbumid(albumId);
		Intent intent = new Intent(app, NewMovieDetail.class).putExtra("movieInfo", info);
		controller = Robolectric.buildActivity(NewMovieDetail.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	/** The key of the player state overlay: 0 playing, 1 loading, 3 paused, 4/6 tap to play, 5 error. */
	private int state() {
		Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.play_state_fragment);
		return f == null || f.getView() == null ? -1 : f.getArguments().getInt("key");
	}

	private View stateView(int id) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.play_state_fragment).getView().findViewById(id);
	}

	private SeekBar seekBar() {
		return (SeekBar) activity.findViewById(R.id.seekBar);
	}

	private boolean playing() {
		return state() == 0;
	}

	private int playIcon() {
		return shadowOf(((ImageButton) activity.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
	}

	/** The app's toasts reuse one Toast with its own text view. */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.net_toast)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Seeks as a drag of the progress bar does. */
	private void seek(int ms) {
		SeekBar bar = seekBar();
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(ms);
		l.onStopTrackingTouch(bar);
	}

	private List<MovieSimplesInfo> episodes() {
		return activity.getMovieInfo().getSourceInfos().get(0).getTvSimples();
	}

	private View infoView() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.movie_info_fragment).getView();
	}

	@SuppressWarnings("unchecked")
	private static List<String> reports() throws Exception {
		Field f = BackendServer.class.getDeclaredField("reports");
		f.setAccessible(true);
		return (List<String>) f.get(null);
	}

	@Test
	public void openAlbumShowsInfoEpisodesAndRelatedThenPlays() throws Exception {
		open(200101);
		// two sources with Youku first: the Youku tip comes before playing
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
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
		waitFor(() -> related.getAdapter() != null && related.getAdapter().getCount() > 0);

		tip.findViewById(R.id.tv_action_reminder).performClick();
		waitFor(this::playing);
		assertFalse(tip.isShowing());
		assertEquals("繁城岁月  第1集", text(R.id.movie_name));
		assertEquals(30000, seekBar().getMax());
	}

	@Test
	public void playPauseSeekAndFullScreen() throws Exception {
		open(200102);
		waitFor(this::playing);
		click(R.id.play);
		assertEquals(3, state());
		stateView(R.id.start_play_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, state());

		seek(20000);
		// the progress timer follows the player's position
		waitFor(() -> seekBar().getProgress() >= 20000);
		assertTrue(text(R.id.time_used).startsWith("00:2"));

		click(R.id.full_screen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(View.GONE, activity.findViewById(R.id.movie_info_fragment).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.choose_episodes).getVisibility());
		click(R.id.zoom_out);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.movie_info_fragment).getVisibility());
	}

	@Test
	public void nextEpisodePlaysAndEndOfEpisodeMovesOn() throws Exception {
		open(200102);
		waitFor(this::playing);
		click(R.id.btn_next);
		assertEquals("长安侠影  第2集", text(R.id.movie_name));
		assertTrue(text(R.id.source_layout).endsWith(PAGE + "200102/3/2"));
		waitFor(this::playing);
		// at the end of episode 2 the third one starts
		seek(29000);
		waitFor(() -> text(R.id.movie_name).endsWith("第3集"));
		waitFor(this::playing);
	}

	@Test
	public void switchSourcePlaysTheOtherSource() throws Exception {
		PrefsUtils.putBoolean("YoukuTipBeforePlaying", false, app);
		open(200101);
		waitFor(this::playing);
		HorizontalListView sources = (HorizontalListView) infoView().findViewById(R.id.frame_icon);
		ListAdapter adapter = sources.getAdapter();
		assertEquals(2, adapter.getCount());
		adapter.getView(1, null, sources).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String other = String.valueOf(activity.getMovieInfo().getSourceInfos().get(1).getSourceId());
		assertTrue(text(R.id.source_layout).endsWith(PAGE + "200101/" + other + "/1"));
		waitFor(this::playing);
	}

	@Test
	public void collectAndUncollect() throws Exception {
		open(200102);
		waitFor(this::playing);
		click(R.id.bt_collect);
		assertEquals("添加收藏", toast());
		assertEquals("|200102", PrefsUtils.getString2("MyCollectId", app, ""));
		List<MovieInfo> collected = JSON.parseArray(PrefsUtils.getString2("MyCollectJson", app, ""), MovieInfo.class);
		assertEquals("长安侠影", collected.get(0).getAlbumname());
		// the stored copy has neither description nor sources; the shown album keeps them
		assertEquals("", collected.get(0).getAlbumdesc());
		assertNotNull(activity.getMovieInfo().getSourceInfos());

		click(R.id.bt_collect);
		assertEquals("取消收藏", toast());
		assertEquals("", PrefsUtils.getString2("MyCollectId", app, ""));
		assertEquals("[]", PrefsUtils.getString2("MyCollectJson", app, ""));
	}

	@Test
	public void leavingSavesPositionAndReopeningResumesWithTip() throws Exception {
		open(200102);
		waitFor(this::playing);
		seek(15000);
		waitFor(() -> seekBar().getProgress() >= 15000);
		close();
		PlaybackRecord saved = PlaybackDatabase.getInstance().getLatestRecord("200102");
		assertTrue(saved.getPosition() >= 15000);

		open(200102);
		TextView tip = (TextView) activity.findViewById(R.id.play_tip_info);
		waitFor(() -> activity.findViewById(R.id.play_tip_layout).getVisibility() == View.VISIBLE);
		assertEquals("上次观看不足1分钟, 现在为您继续播放", tip.getText().toString());
		waitFor(this::playing);
		waitFor(() -> seekBar().getProgress() >= 15000);
	}

	@Test
	public void deadEpisodeUrlShowsErrorAndReportsIt() throws Exception {
		PrefsUtils.putBoolean("wifi_auto_play", false, app);
		open(200102);
		waitFor(() -> state() == 6);
		for (MovieSimplesInfo episode : episodes()) {
			episode.setM3u8Url(HLS + "200102/3/99.m3u8");
		}
		stateView(R.id.start_play).performClick();
		waitFor(() -> state() == 5);
		assertNotNull(stateView(R.id.reload));
		waitFor(() -> reports().toString().contains("200102/3/99.m3u8"));
		assertTrue(reports().toString().contains("长安侠影"));
	}

	// ---- the branches playback rests on ----

	@Test
	public void mobileWithoutFlowPackageWaitsForTap() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		open(200102);
		waitFor(() -> state() == 4);
		// the carrier check applied the served config
		assertEquals("优酷,央视直播", PrefsUtils.getString2("ServerParseSource", app, ""));
		assertEquals(0, activity.getCarrierStatus());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.frame_seekbar).getVisibility());
	}

	@Test
	public void mobileWithFlowPackagePlaysServerParsedUrl() throws Exception {
		BackendServer.markSubscribed("18600000001");
		network(ConnectivityManager.TYPE_MOBILE);
		open(200102);
		waitFor(this::playing);
		assertEquals(1, activity.getCarrierStatus());
		// Youku is in the served ServerParseSource list: the parser's playlist is played
		assertEquals(HLS + "200102/3/1.m3u8", episodes().get(0).getMp4Url());
	}

	@Test
	public void switchToMobileWhilePlayingAsksFirst() throws Exception {
		open(200102);
		waitFor(this::playing);
		network(ConnectivityManager.TYPE_MOBILE);
		NetworkStateNotifier.getInstance().notifyNetworkState(0);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// the player was let go
		assertEquals(R.drawable.play_1, playIcon());
		// "play, and don't ask again"
		ShadowDialog.getLatestDialog().findViewById(R.id.order_item_1).performClick();
		waitFor(() -> playIcon() == R.drawable.pause_1);
		assertFalse(PrefsUtils.getBoolean2("ask_again_3g", app, true));
	}

	@Test
	public void serverParsedSourceIsResolvedFromItsPage() throws Exception {
		PrefsUtils.putBoolean("wifi_auto_play", false, app);
		PrefsUtils.putString("ServerParseSource", "优酷", app);
		open(200102);
		waitFor(() -> state() == 6);
		// the stream fields are not used: the parser resolves the episode's page
		for (MovieSimplesInfo episode : episodes()) {
			episode.setM3u8Url(HLS + "200102/3/99.m3u8");
		}
		stateView(R.id.start_play).performClick();
		waitFor(this::playing);
		assertEquals(HLS + "200102/3/1.m3u8", episodes().get(0).getMp4Url());
	}

	@Test
	public void positionNearTheEndCountsAsFinished() throws Exception {
		open(200102);
		waitFor(this::playing);
		seek(25000);
		waitFor(() -> seekBar().getProgress() >= 25000);
		close();
		PlaybackRecord record = PlaybackDatabase.getInstance().getRecentRecords().get(0);
		assertEquals(1, record.getFinished());
		assertEquals(0, record.getPosition());

		// so reopening starts from the beginning without the resume tip
		open(200102);
		waitFor(this::playing);
		assertEquals(View.GONE, activity.findViewById(R.id.play_tip_layout).getVisibility());
		assertTrue(seekBar().getProgress() < 5000);
	}
}
