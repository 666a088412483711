/*
 * Runs the live-channel player screen: it loads channel info and a week of program listings, picks
 * a playback source, resolves a stream URL in background tasks and plays it with ijkplayer on a
 * SurfaceView. Background results arrive as numbered messages on PlaybackHandler, which leads from
 * loaded info (0) through the carrier decision (7) to a ready URL (2) and playback. Other handlers
 * auto-hide the controls, restart playback after 60 s of buffering, and switch to the next program
 * at its start time. The shared flags prepared, preparing, errored, loadingMovie and paused decide
 * which calls may start a new prepare or act on a message. savePlaybackPosition has to run while
 * the player still exists, so callers save before they release it.
 */
package com.pridelix.easyvideo.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.db.PlaybackDatabase;
import com.pridelix.easyvideo.db.PlaybackRecord;
import com.pridelix.easyvideo.android.adapter.LiveEpisodeAdapter;
import com.pridelix.easyvideo.android.fragment.LiveProgramFragment;
import com.pridelix.easyvideo.android.fragment.LivePlayerFragment;
import com.pridelix.easyvideo.android.fragment.ToastHelper;
import com.pridelix.easyvideo.android.fragment.GestureUtils;
import com.pridelix.easyvideo.android.task.PlayErrorReportTask;
import com.pridelix.easyvideo.android.task.CarrierCheckTask;
import com.pridelix.easyvideo.android.task.PlayUrlTask;
import com.pridelix.easyvideo.android.task.AlbumMoviesTask;
import com.pridelix.easyvideo.android.task.LoadPlayUrlTask;
import com.pridelix.easyvideo.android.http.CarrierCheck;
import com.pridelix.easyvideo.android.http.LiveChannelProgramInfo;
import com.pridelix.easyvideo.android.http.LiveProgramItem;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.MovieSimplesInfo;
import com.pridelix.easyvideo.android.http.PlayErrorInfo;
import com.pridelix.easyvideo.android.http.SourceInfo;
import com.pridelix.easyvideo.android.monitor.BatteryMonitor;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.monitor.NetworkStateObserver;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.pridelix.easyvideo.android.utils.ActivityStack;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.LogUtils;
import com.pridelix.easyvideo.android.utils.NetworkUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.utils.ScreenBrightness;
import com.pridelix.easyvideo.android.utils.SourceUtils;
import com.pridelix.easyvideo.android.views.DeviceStatusLayout;
import com.pridelix.easyvideo.android.views.GestureHelper;
import com.pridelix.easyvideo.android.views.OrderDialog;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.VerticalSeekBar;
import com.pridelix.easyvideo.android.views.VideoRelativeLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.option.format.AvFormatOption_HttpDetectRangeSupport;

/**
 * 直播播放器界面
 */
public class LiveActivity extends FragmentActivity {

	/**
	 * Turns gestures on the video surface into UI actions: a double tap toggles full screen, a
	 * single tap toggles the controls, and vertical drags in full screen change brightness or
	 * volume. scrollAxis is 1 for vertical and 0 for horizontal, and the first scroll event of
	 * each touch fixes it for the rest of that touch.
	 */
	private class GestureListener extends GestureHelper.SimpleGestureListener {
		private int scrollAxis;
		private boolean firstScroll = false;
		/**
		 * Scroll pixels gathered since the last applied step. Each is reset to 0 once a step is
		 * applied, so a slow drag still adds up to a full step over several events.
		 */
		private float volumeDistance;
		private float brightnessDistance;

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Acting only on the ACTION_UP of the second tap runs the toggle once per double tap.
			// performClick sends it through clickListener, so it takes the same full-screen path
			// as the buttons.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				if (!fullScreen) {
					fullScreenButton.performClick();
				} else {
					zoomOutButton.performClick();
				}

			}

			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch starts a new axis decision. Only the volume accumulator is cleared here;
			// the brightness accumulator keeps its leftover.
			firstScroll = true;
			volumeDistance = 0L;
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// GestureDetector reports distanceY as previous minus current position, so it is
			// positive when the finger moves up. Upward drags therefore raise brightness or
			// volume.
			float absDistanceX = Math.abs(distanceX), absDistanceY = Math.abs(distanceY);
			if (firstScroll) {
				// 以触摸屏幕后手指移动的第一个点为方向基准
				firstScroll = false;
				if (absDistanceY > absDistanceX) {
					scrollAxis = 1;
				} else {
					scrollAxis = 0;
				}
			}
			if (scrollAxis == 1 && fullScreen) {
				volumeDistance += distanceY;
				brightnessDistance += distanceY;

				// 左半屏调节亮度，右半屏调节音量
				if (e1.getRawX() < ScreenMetrics.screenHeight / 2) {

					// Brightness moves by as many units as whole steps were covered. With
					// screenWidth 1080, gestureStep is 2*1080/255 ≈ 8.47 px, so a gathered 30 px
					// upward gives round(30/8.47) = 4 units. The side is chosen by comparing the
					// raw x of the touch start with half of ScreenMetrics.screenHeight.
					if (brightnessDistance > gestureStep) {
						adjustBrightness(true, Math.round(brightnessDistance / gestureStep));
						brightnessDistance = 0L;

					} else if (brightnessDistance < -gestureStep) {
						adjustBrightness(false, Math.round(-brightnessDistance / gestureStep));
						brightnessDistance = 0L;
					}
				} else {
					// Volume changes by exactly one level each time the threshold is passed,
					// however far past it the drag went.
					if (volumeDistance > volumeStep) {
						adjustVolume(true);
						volumeDistance = 0L;

					} else if (volumeDistance < -volumeStep) {
						adjustVolume(false);
						volumeDistance = 0L;
					}
				}
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean flag = false;
			// The first single tap while "GestureTip" is still true swaps the tip image, stores
			// false and still toggles the controls. On later taps, if the tip is on screen, the
			// tap only hides it and returns false without toggling.
			if (PrefsUtils.getBoolean("GestureTip", context, true)) {
				gestureTipView.setImageResource(R.drawable.gesture_tip_2);
				PrefsUtils.putBoolean("GestureTip", false, context);
			} else if (gestureTipView.isShown()) {
				gestureTipView.setVisibility(View.GONE);
				return flag;
			}
			// Title visibility stands in for whether the controls are showing.
			if (titleLayout.isShown()) {
				showControls(false);
			} else {
				showControls(true);
			}
			flag = super.onSingleTapUp(e);
			return flag;
		}

	}

	/**
	 * Milliseconds of unbroken buffering after which retryMessageHandler saves the position and
	 * restarts playback.
	 */
	private static final int BUFFER_TIME = 60000;
	/**
	 * The fragment most recently placed in the play-state container by showStateFragment;
	 * bufferListener sends buffer percentages to it.
	 */
	LivePlayerFragment stateFragment;
	/**
	 * Set by checkCarrierAndPlay when it tears down an active player. The carrier result then
	 * decides whether to restart at once or show the prompt, and clears the flag.
	 */
	boolean pendingCarrierCheck;
	/**
	 * Statuses 0, 1 and -1 match the log text for mobile, Wi-Fi and no network. Mobile runs a
	 * carrier check and Wi-Fi reloads channel info. Loss only sets networkLost, which lets
	 * savePlaybackPosition save even when the player is not prepared.
	 */
	private NetworkStateObserver networkObserver = new NetworkStateObserver() {

		@Override
		public void update(int status) {
			if (status == 0) {
				LogUtils.logVerbose("tag", "LiveActivity network change playWithMobile.");
				checkCarrierAndPlay();
				paused = false;
			} else if (status == 1) {
				LogUtils.logVerbose("tag", "LiveActivity network change playWithWifi.");
				resumeOnWifi();
				networkLost = false;
				paused = false;
			} else if (status == -1) {
				LogUtils.logVerbose("tag", "network Lost.");
				networkLost = true;
			}
			if (fullScreen) {
				// The device status view is shown only in full screen, so it is refreshed only
				// then.
				deviceStatusView.setNetworkState(NetworkUtils.getNetworkState(context));
			}
		}
	};
	/**
	 * 播放结束后重新尝试播放的次数
	 */
	private int retryTimes = 0;

	/**
	 * 播放器
	 */
	private IMediaPlayer player;
	/**
	 * Target of the touch listener and of the size set by adjustVideoLayout. Its holder carries
	 * the player's display.
	 */
	SurfaceView videoSurface;
	/**
	 * 视频宽高
	 */
	int videoWidth, videoHeight;
	/**
	 * 是否已准备好播放
	 */
	private boolean prepared = false;
	/**
	 * True from prepareAsync until onPrepared, an error or a release. resumePlayback checks it so
	 * it does not start a second prepare.
	 */
	private boolean preparing = false;
	/**
	 * Set by errorListener and cleared by startPlayback. While it is set, preparedListener ignores
	 * a late onPrepared, so the error state stays on screen.
	 */
	private boolean errored = false;
	/**
	 * 音量最大值
	 */
	private int maxVolume;
	/**
	 * 一格音量的滑动距离像素值 手势控制中使用
	 */
	int volumeStep;
	/**
	 * 是否全屏
	 */
	private boolean fullScreen = false;
	/**
	 * 用来自动隐藏控制面板的Handler
	 */
	private Handler hideHandler = new Handler() {

		// resetHideTimer posts a new message 0 each time and never removes older ones, so each
		// message checks the elapsed time instead. With touches at 0 and 3000 ms, the first
		// message at 5000 ms sees 2000 ms and does nothing. The second, at 8000 ms, sees 5000 ≥
		// 4900 and hides the controls, but only while the player is playing.
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				if (System.currentTimeMillis() - lastTouchTime >= 4900L && player != null && player.isPlaying()) {
					showControls(false);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 最后一次触动控制面板的时间
	 */
	private long lastTouchTime = 0;

	/**
	 * Reset to 0 on each successful prepare.
	 */
	float seekOffset = 0L;
	/**
	 * 声音管理类
	 */
	private AudioManager audioManager;
	/**
	 * Created in onCreate with this activity. The background tasks and scheduleProgramSwitch post
	 * their results and timers to it.
	 */
	private PlaybackHandler playbackHandler;
	/**
	 * 视频播放界面
	 */
	private VideoRelativeLayout videoLayout;

	private TextView sourceText;

	/**
	 * The dialog callbacks read askType to know which preference the first item clears:
	 * "ask_again" for type 1 and "ask_again_3g" for type 2. Every choice but the fourth resets
	 * askType to -1.
	 */
	private OrderDialog askDialog;

	ToastHelper toaster;

	/**
	 * 当前弹出的提示框类型
	 */
	private int askType = -1;
	/**
	 * 运营商检测返回结果
	 */
	private int carrierStatus;
	/**
	 * 运营商归属地检测返回结果
	 */
	private String carrierAttribution;
	/**
	 * 是否支持4g免流量包月
	 */
	private boolean support4gFreeFlow = true;

	/**
	 * The bars' progress is the stored level. adjustVolume and adjustBrightness read it and write
	 * it back, and each bar's listener then applies the value to the system.
	 */
	private VerticalSeekBar volumeSeekBar, brightnessSeekBar;
	private ImageView lockView;
	View volumeLayout, brightnessLayout;
	/**
	 * A popup shared by brightness and volume changes. operationIcon shows which one changed, and
	 * operationPercent's width shows the level as a share of the width of operation_full.
	 */
	View brightnessOverlay;
	ImageView operationIcon;
	ImageView operationPercent;
	private BatteryMonitor batteryMonitor;
	private DeviceStatusLayout deviceStatusView;

	/**
	 * 是否锁定控制面板
	 */
	private boolean locked = false;
	/**
	 * Created once by showProgramInfo, which onCreate calls, and reused afterwards.
	 * PlaybackHandler and onConfigurationChanged call it directly.
	 */
	LiveProgramFragment programFragment;

	/**
	 * loadingMovie blocks overlapping requestPlayInfo calls and keeps startPlayback from posting a
	 * failure while a load runs. loadingSource is set while a URL task runs and cleared by
	 * messages 2 and 8.
	 */
	private boolean loadingMovie = false;
	private boolean loadingSource = false;

	/**
	 * 返回
	 */
	ImageButton backButton;

	private ImageButton episodeToggleButton;
	View infoFragmentView;
	/**
	 * 收藏图标
	 */
	private ImageButton collectButton;
	private ImageButton brightnessButton;
	private ImageButton volumeButton;
	private ImageButton fullScreenButton;
	private ImageButton bottomPlayButton;
	private TextView titleText;

	private ImageButton zoomOutButton;
	private RelativeLayout controlFrame;
	private View titleLayout;
	private ImageView noEpisodeView;
	private ListView episodeList;
	private View seekBarFrame;
	private ImageButton playButton;
	private boolean networkLost = false;
	private Context context;
	/**
	 * Comes from the "movieInfo" intent extra and is replaced by each channel-info result (message
	 * 0).
	 */
	private MovieInfo movieInfo;
	/**
	 * The entry at tvIndex in tvList. startPlayback resolves its URL, and saved positions and
	 * error reports use its ids.
	 */
	private MovieSimplesInfo currentTv;
	/**
	 * loadSource clears and refills it with the chosen source's entries each time it runs.
	 */
	private ArrayList<MovieSimplesInfo> tvList = new ArrayList<MovieSimplesInfo>();
	/**
	 * selectSource sets it to the position of the last watched entry; if that entry is not in
	 * tvList, the previous value, 0 at first, is kept.
	 */
	private int tvIndex = 0;
	/**
	 * Holds a source id rather than a list position: selectSource's result or switchSource's
	 * argument, and -1 when no supported source remains. For the value 19, PlaybackHandler checks
	 * the URL before playing.
	 */
	private int sourceIndex = -1;

	/**
	 * Brightness units per drag pixel, set in initBrightness.
	 */
	float gestureStep;
	private ImageView gestureTipView;
	private LiveEpisodeAdapter programAdapter;
	private LiveChannelProgramInfo programInfo;
	/**
	 * Position of the current program in programInfo's items. It is -1 when nothing matches, or
	 * right after moving to a new day before its first program.
	 */
	public int programIndex;
	/**
	 * Position of programInfo in programList. loadSource sets it to 2 when the list has more than
	 * two days, and playNextProgram moves it forward.
	 */
	private int dayIndex = 2;
	public List<LiveChannelProgramInfo> programList;
	private List<String> programLabels;
	private String sourceName;
	/**
	 * True from onPause until onResume. PlaybackHandler drops every message while it is set,
	 * including a scheduled program switch.
	 */
	private boolean paused;
	private PlaybackDatabase dataManager;
	private SurfaceHolder surfaceHolder;

	/**
	 * Sorts the sources and picks the one recorded last for this album if it is still listed and
	 * supported, otherwise the first one after sorting. Unsupported sources are removed from the
	 * list in place. Returns -1 when none remain. 0 means "not chosen yet", so a source id of 0 is
	 * never treated as the last one watched.
	 */
	private int selectSource(List<SourceInfo> sourceInfos) {

		int sourceId = 0;
		int episode = 0;
		int lastSourceId = 0;

		// Sorting uses SourceInfo's own ordering, so the first element left after the loop below
		// is the fallback choice.
		Collections.sort(sourceInfos);
		// The latest record for the album gives the last episode id and source id. With no record
		// both stay 0, which no source matches as "last watched".
		PlaybackRecord record = dataManager.getLatestRecord(String.valueOf(movieInfo.getAlbumid()));
		if (record != null) {
			episode = Integer.parseInt(record.getTvId());
			lastSourceId = Integer.parseInt(record.getSourceId());
		}

		// One pass both finds the last watched source and drops unsupported sources. Removal goes
		// through the iterator, which allows deleting while iterating.
		for (Iterator<SourceInfo> it = sourceInfos.iterator(); it.hasNext();) {
			SourceInfo sourceInfo = it.next();
			if (sourceInfo.getSourceId() == lastSourceId && SourceUtils.isSupportedSource(lastSourceId)) {
				// 存在上次观看的源
				sourceId = lastSourceId;
			}
			if (!SourceUtils.isSupportedSource(sourceInfo.getSourceId())) {
				// 删除不支持的源
				it.remove();
			}
		}

		if (sourceInfos.size() > 0) {
			//找不到上次观看的源 默认选择列表中第一个源(推荐源)
			if (sourceId == 0) {
				sourceId = sourceInfos.get(0).getSourceId();
			}
			// loadSource must fill tvList before the episode lookup below reads it.
			loadSource(sourceId);

			// Matches the recorded episode id against each entry's id. Example: with ids 7, 8 and
			// 9 and a recorded 8, tvIndex becomes 1.
			for (int i = 0; i < tvList.size(); i++) {
				if (episode == tvList.get(i).getId()) {
					tvIndex = i;
					break;
				}
			}
			currentTv = tvList.get(tvIndex);

		} else {
			// 没有可用源
			return -1;
		}
		return sourceId;

	}

	/**
	 * Favourites are kept in two preferences: MyCollectId, a string of "|"-prefixed album ids, and
	 * MyCollectJson, a JSON array of MovieInfo. Both are updated together, so an album is either
	 * in both or in neither. Membership is tested by searching the id string for "|id|".
	 */
	private void toggleCollect(MovieInfo movieInfo) {
		// With no movie there is nothing to toggle, so only the icon is refreshed.
		if (movieInfo == null) {
			updateCollectIcon();
			return;
		}
		String albumdesc = movieInfo.getAlbumdesc();
		List<SourceInfo> sourceInfos = movieInfo.getSourceInfos();

		// The description, update tip and source list are cleared so they are left out of the
		// stored JSON. The description and sources are put back after saving, while the update tip
		// stays empty.
		movieInfo.setAlbumdesc("");
		movieInfo.setUpdateTip("");
		movieInfo.setSourceInfos(null);

		StringBuffer myCollectId = new StringBuffer();
		myCollectId.append(PrefsUtils.getString("MyCollectId", context, ""));

		String myCollectJson = PrefsUtils.getString("MyCollectJson", context, "[]");
		List<MovieInfo> movieInfos = JsonUtils.parseArray(myCollectJson, MovieInfo.class);

		String albumid = movieInfo.getStringAlbumid();
		// Appending "|" to the stored string lets the last id match as well. With "|12|345" and id
		// 345, "|345|" is found in "|12|345|" at index 3.
		int index = (myCollectId + "|").indexOf("|" + albumid + "|");
		if (index != -1) {
			for (Iterator<MovieInfo> it = movieInfos.iterator(); it.hasNext();) {
				MovieInfo movie = it.next();
				// Drops every stored entry with this album id, so duplicates in the JSON go too.
				if (movie.getAlbumid() == movieInfo.getAlbumid()) {
					it.remove();
				}
			}
			// Deletes the id together with the "|" before it. For example, removing "345" from
			// "|12|345" gives index 3, so delete(3, 7) leaves "|12".
			myCollectId.delete(index, index + albumid.length() + 1);
			toaster.showToast("取消收藏");
		} else {
			// Adding appends "|id", so "|12" becomes "|12|345".
			movieInfos.add(movieInfo);
			myCollectId.append("|");
			myCollectId.append(albumid);
			toaster.showToast("添加收藏");
		}

		// Both preferences are written on every toggle so the id string and the JSON list stay in
		// step.
		PrefsUtils.putString("MyCollectId", myCollectId.toString(), context);
		PrefsUtils.putString("MyCollectJson", JSON.toJSONString(movieInfos), context);

		movieInfo.setAlbumdesc(albumdesc);
		movieInfo.setSourceInfos(sourceInfos);

		updateCollectIcon();
	}

	/**
	 * Picking an item in the episode list only hides the controls; this listener does not act on
	 * the chosen item.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showControls(false);
		}

	};

	/**
	 * Keeps the player's display tied to the surface: it is detached when the surface goes away
	 * and attached again when a new one is created, for example after the screen returns.
	 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		/**
		 * Surface准备销毁的时候
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (player != null) {
				player.setDisplay(null);
			}
		}

		/**
		 * Surface发生改变的时候
		 */
		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

		}

		/**
		 * Surface创建完毕的时候
		 */
		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder) {
			if (player != null && surfaceholder != null) {
				player.setDisplay(surfaceholder);
			}
		}
	};

	/**
	 * Completion is treated as a dropped stream. With no active network it goes through
	 * errorListener; otherwise playback restarts, up to maxRetries times in a row.
	 * preparedListener resets retryTimes, so only restarts that fail to prepare count, and after
	 * the third one key 6 is shown and full screen is left.
	 */
	IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
		public void onCompletion(IMediaPlayer mediaplayer) {
			ConnectivityManager manager = (ConnectivityManager) LiveActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo == null) {
				errorListener.onError(player, 1, 1);
			} else {
				LogUtils.logDebug("tag", "onCompletion, retryTimes = " + retryTimes);

				if (retryTimes < maxRetries) {

					retryTimes++;
					startPlayback();

				} else {
					retryTimes = 0;
					showStateFragment(6);
					prepared = false;
					if (fullScreen) {
						zoomOutButton.performClick();
					}

				}
			}
		}
	};

	private final int maxRetries = 3;

	IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer mp) {
			// Playback starts automatically once prepared. The title is hidden in locked or
			// full-screen mode, the seek bar is shown otherwise, and resetHideTimer schedules the
			// auto-hide.
			if (errored) {
				return;
			}
			prepared = true;
			preparing = false;
			seekOffset = 0L;
			showStateFragment(0);
			player.start();
			retryTimes = 0;
			updatePlayButtons(true);
			if (locked || fullScreen) {
				titleLayout.setVisibility(View.INVISIBLE);
			} else {
				seekBarFrame.setVisibility(View.VISIBLE);
			}

			resetHideTimer();
		}
	};

	/**
	 * Sizes are read back from the player and the layout is recomputed. adjustVideoLayout ignores
	 * zero sizes.
	 */
	IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

		public void onVideoSizeChanged(IMediaPlayer mediaplayer, int width, int height, int sarNum, int sarDen) {
			videoWidth = mediaplayer.getVideoWidth();
			videoHeight = mediaplayer.getVideoHeight();
			adjustVideoLayout();
		}
	};

	IMediaPlayer.OnBufferTimeUpdateListener bufferListener = new IMediaPlayer.OnBufferTimeUpdateListener() {
		public void OnBufferTimeUpdate(int percent) {
			if (stateFragment != null) {
				stateFragment.showPercent(percent);
			}
		}
	};

	/**
	 * Both prepare flags are cleared, key 5 is shown, and a report with status code 1 is sent,
	 * built from movieInfo and currentTv. Code in this class also calls it directly with (1, 1)
	 * for failures that do not come from the player, such as a missing URL or an exception from
	 * setDataSource.
	 */
	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

		public boolean onError(IMediaPlayer mediaplayer, int whatError, int extra) {

			LogUtils.logWarn("ERROR", "whatError :" + whatError + ", extra:" + extra);
			// Saved before prepared is cleared, which savePlaybackPosition requires.
			savePlaybackPosition();
			preparing = false;
			prepared = false;
			errored = true;
			showStateFragment(5);
			PlayErrorInfo playerror = new PlayErrorInfo();
			playerror.setAlbumId(movieInfo.getAlbumid());
			playerror.setAlbumName(movieInfo.getAlbumname());
			playerror.setTvId(currentTv.getId());
			playerror.setTvName(currentTv.getTvName());
			playerror.setUrl(currentTv.getMp4Url());
			playerror.setStatusCode(1);
			new PlayErrorReportTask(context, playerror).execute(new Void[0]);
			return false;

		}
	};

	/**
	 * Each buffering start schedules BUFFER_SIGN after BUFFER_TIME, and buffering end removes all
	 * pending ones. If 60 s pass without an end event, retryMessageHandler saves the position and
	 * calls startPlayback to fetch a fresh URL.
	 */
	IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

		public boolean onInfo(IMediaPlayer mediaplayer, int whatInfo, int extra) {
			switch (whatInfo) {
			case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
				showStateFragment(2);
				Message messageBuffer = Message.obtain();
				messageBuffer.what = BUFFER_SIGN;
				retryMessageHandler.sendMessageDelayed(messageBuffer, BUFFER_TIME);
				break;

			case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
				showStateFragment(0);
				retryMessageHandler.removeMessages(BUFFER_SIGN);
				break;

			default:
				break;
			}
			return false;
		}

	};
	protected static final int BUFFER_SIGN = 1002;

	/**
	 * Runs only the buffering timeout posted by infoListener.
	 */
	final Handler retryMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BUFFER_SIGN:
				LogUtils.logDebug("tag", "Buffer_SIGN, loadMovieSource");
				savePlaybackPosition();
				startPlayback();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Any message hides the overlay. Callers remove message 10 and post it again with 3000 ms, so
	 * the overlay stays until 3 s after the last change.
	 */
	private Handler overlayHideHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			brightnessOverlay.setVisibility(View.GONE);
		}
	};

	/**
	 * The request code goes to ActivityStack.finishTop, and the platform's own finishActivity is
	 * not called.
	 */
	@Override
	public void finishActivity(int requestCode) {

		ActivityStack.getInstance().finishTop(requestCode);
	}

	/**
	 * One click handler for every control button. Double taps and the back key reach it through
	 * performClick, so full-screen changes all take this path.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back arrow and the title first leave full screen; only in portrait do they close
			// the screen.
			case R.id.bt_back:
			case R.id.movie_name:
				if (!fullScreen) {
					closeActivity();
				} else {
					zoomOutButton.performClick();
				}
				break;

			case R.id.bt_collect:
				toggleCollect(movieInfo);

				break;
			case R.id.play:

			case R.id.bt_play:
				// 底部的播放按钮
				togglePlayPause();
				break;

			case R.id.full_screen:// 横屏
				// Entering full screen only happens when not already in it. It shows the gesture
				// tip while the preference is still true, hides the info panel, forces landscape,
				// hides the status bar and shows the full-screen controls, including the episode
				// toggle.
				if (!fullScreen) {
					fullScreen = true;
					if (PrefsUtils.getBoolean("GestureTip", context, true)) {
						gestureTipView.setVisibility(View.VISIBLE);
					}
					infoFragmentView.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					showControls(true);
					episodeToggleButton.setVisibility(View.VISIBLE);
					episodeToggleButton.setImageResource(R.drawable.choose_episodes_style);

				}
				break;

			case R.id.zoom_out:// 竖屏 还原
				// Clicking lockView while locked runs its unlock branch first, so locked is false
				// before the portrait controls are shown.
				fullScreen = false;
				if (locked) {
					lockView.performClick();
				}
				gestureTipView.setVisibility(View.GONE);
				infoFragmentView.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				showControls(true);
				break;

			// The volume and brightness panels toggle only in full screen; in portrait the buttons
			// do nothing.
			case R.id.volume:
				if (fullScreen) {
					if (volumeLayout.getVisibility() == View.VISIBLE) {
						volumeLayout.setVisibility(View.INVISIBLE);
					} else {
						volumeLayout.setVisibility(View.VISIBLE);
					}
				}
				break;

			case R.id.brightness:
				if (fullScreen) {
					if (brightnessLayout.getVisibility() == View.VISIBLE) {
						brightnessLayout.setVisibility(View.INVISIBLE);
					} else {
						brightnessLayout.setVisibility(View.VISIBLE);
					}
				}
				break;

			// Locking hides every control except the lock button. While locked, the video
			// surface's touch listener swallows gestures.
			case R.id.lock_view:
				if (locked) {
					locked = false;
					showControls(true);
					lockView.setImageResource(R.drawable.image_unlock);
				} else {
					locked = true;
					showControls(false);
					lockView.setVisibility(View.VISIBLE);
					lockView.setImageResource(R.drawable.image_lock);
				}
				break;

			// Without a program listing, the placeholder image is toggled instead of the list. The
			// button image follows whichever of the two is visible.
			case R.id.choose_episodes:
				if (programInfo == null) {
					if (noEpisodeView.getVisibility() == View.INVISIBLE) {
						episodeToggleButton.setImageResource(R.drawable.episode_anya);
						noEpisodeView.setVisibility(View.VISIBLE);
					} else {
						noEpisodeView.setVisibility(View.INVISIBLE);
						episodeToggleButton.setImageResource(R.drawable.choose_episodes_style);
					}
				} else {

					if (episodeList.getVisibility() == View.INVISIBLE) {
						episodeToggleButton.setImageResource(R.drawable.episode_anya);
						episodeList.setVisibility(View.VISIBLE);
					} else {
						episodeList.setVisibility(View.INVISIBLE);
						episodeToggleButton.setImageResource(R.drawable.choose_episodes_style);
					}
				}

				break;
			default:
				break;
			}

		}
	};
	/**
	 * Every progress change is applied to the music stream, including changes made in code by
	 * initVolume and adjustVolume. The icon switches to the muted image at 0.
	 */
	SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar bar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {

		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, bar.getProgress(), AudioManager.FLAG_VIBRATE);
			if (bar.getProgress() == 0) {
				volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume_no));
			} else {
				volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume));
			}
			volumeSeekBar.invalidate();
		}
	};

	/**
	 * The 0–255 progress is applied through ScreenBrightness. This also runs for setProgress from
	 * adjustBrightness and initBrightness.
	 */
	SeekBar.OnSeekBarChangeListener brightnessChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar bar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {

		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			ScreenBrightness.setBrightness(LiveActivity.this, progress);

		}
	};
	/**
	 * True while the mobile-network prompt opened by checkCarrierAndPlay is up. While it is set,
	 * checkCarrierAndPlay does not tear the player down again.
	 */
	private boolean dialogShowing;
	/**
	 * Background tasks that resolve the stream URL. startPlayback and releasePlayer cancel any
	 * running one before another starts.
	 */
	private PlayUrlTask playTask;
	private LoadPlayUrlTask parseTask;

	/**
	 * Sizes videoSurface to the video's aspect ratio from screen metrics. Nothing changes while
	 * either video dimension is 0, as after releasePlayer.
	 */
	public void adjustVideoLayout() {

		int orientation = this.getResources().getConfiguration().orientation;
		int videoParentHeight = ScreenMetrics.screenHeight;
		int videoParentWidth = ScreenMetrics.screenWidth;

		if (videoWidth > 0 && videoHeight > 0) {

			float ratio = (float) videoWidth / videoHeight;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {

				float videoContainerWidth = (float) videoParentWidth;
				// In portrait the container is the screen width wide and width²/height tall. On a
				// 1080×1920 screen that is 1080/1920*1080 = 607.5 px, a container ratio of about
				// 1.78.
				float videoContainerHeight = (float) videoParentWidth / videoParentHeight * videoContainerWidth;

				float videoParentRatio = videoContainerWidth / videoContainerHeight;
				// When GestureUtils.isFlatSwipe accepts the two ratios and the video is not wider
				// than the container, the height is filled and the width follows. A 4:3 video
				// (1.33) then becomes 810×607 in the 607.5 px container. In the other case the
				// width is filled, giving 1080×810 for the same video.
				if (GestureUtils.isFlatSwipe(videoParentRatio, ratio) && !(ratio > videoParentRatio)) {
					int width = (int) (videoContainerHeight * ratio);
					int height = (int) (videoContainerHeight);
					RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
					videoLayoutParams.height = height;
					videoLayoutParams.width = width;
					videoSurface.setLayoutParams(videoLayoutParams);

				} else {

					int width = videoParentWidth;
					int height = (int) (videoParentWidth / ratio);
					RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
					videoLayoutParams.height = height;
					videoLayoutParams.width = width;
					videoSurface.setLayoutParams(videoLayoutParams);

				}
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

				// In landscape the container ratio is screenHeight/screenWidth. The first branch
				// sets the height to screenWidth and the width to screenWidth*ratio; the second
				// sets the width to screenHeight and the height to screenHeight/ratio.
				float videoParentRatio = (float) videoParentHeight / videoParentWidth;
				if (GestureUtils.isFlatSwipe(videoParentRatio, ratio) && !(ratio > videoParentRatio)) {
					int width = (int) (videoParentWidth * ratio);
					int height = videoParentWidth;
					RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
					videoLayoutParams.height = height;
					videoLayoutParams.width = width;
					videoSurface.setLayoutParams(videoLayoutParams);

				} else {

					int width = videoParentHeight;
					int height = (int) (videoParentHeight / ratio);

					RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
					videoLayoutParams.height = height;
					videoLayoutParams.width = width;
					videoSurface.setLayoutParams(videoLayoutParams);

				}
			}
		}

	}

	/**
	 * Steps the brightness bar, applies the level and shows the overlay.
	 */
	private void adjustBrightness(boolean increase, int step) {
		int currentBrightness = brightnessSeekBar.getProgress();
		if (increase) {
			// The level is clamped to 0–255, so 250 plus 8 steps gives 255.
			if (currentBrightness < 255) {
				currentBrightness = Math.min(255, currentBrightness + step);
			}
		} else {
			if (currentBrightness > 0) {
				currentBrightness = Math.max(0, currentBrightness - step);
			}
		}
		toaster.cancelToast();

		ScreenBrightness.setBrightness(LiveActivity.this, currentBrightness);
		brightnessSeekBar.setProgress(currentBrightness);
		operationIcon.setImageResource(R.drawable.brightness_big);

		android.view.ViewGroup.LayoutParams layoutParams = operationPercent.getLayoutParams();
		// The bar width is the level's share of the full bar: level 128 with a 200 px full bar
		// gives 128*200/255 = 100 px after integer division.
		layoutParams.width = currentBrightness * findViewById(R.id.operation_full).getLayoutParams().width / 255;
		operationPercent.setLayoutParams(layoutParams);
		brightnessOverlay.setVisibility(View.VISIBLE);
		overlayHideHandler.removeMessages(10);
		overlayHideHandler.sendEmptyMessageDelayed(10, 3000);

	}

	/**
	 * Both play buttons show the same state. Nothing changes while no player exists.
	 */
	private void updatePlayButtons(boolean state) {
		if (player == null) {
			return;
		}
		if (state) {
			bottomPlayButton.setImageResource(R.drawable.pause_2);
			playButton.setImageResource(R.drawable.pause_1);
		} else {
			// 在播放器控制栏上显示开始按钮
			bottomPlayButton.setImageResource(R.drawable.play_2);
			playButton.setImageResource(R.drawable.play_1);
		}
	}

	/**
	 * Receives results from the background tasks and timers by message code: 0 channel info
	 * loaded, 2 URL ready, 7 carrier status, 8 URL failure, 4 info failure and 5 next program.
	 * Messages are dropped once the activity is gone or while paused is set.
	 */
	class PlaybackHandler extends Handler {
		WeakReference<LiveActivity> activityRef;

		public PlaybackHandler(LiveActivity liveActivity) {
			activityRef = new WeakReference<LiveActivity>(liveActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveActivity activity = activityRef.get();
			if (activity!= null && !activity.paused) {
				// The program fragment's progress indicator is hidden for every message handled.
				activity.programFragment.setProgressVisibility(View.GONE);
				switch (msg.what) {
				case 0:
					// 节目信息加载完成
					activity.movieInfo = (MovieInfo) msg.obj;
					activity.loadingMovie = false;
					activity.onMovieLoaded();
					if (activity.programFragment != null) {
						activity.programFragment.setErrorVisibility(View.GONE);
					}
					// Message 7 follows 500 ms later with this message's arg1, which case 7 stores
					// as the carrier status.
					Message message = Message.obtain();
					message.arg1 = msg.arg1;
					message.what = 7;
					sendMessageDelayed(message, 500);
					break;
				case 2:
					// 播放地址加载完成
					activity.loadingSource = false;
					if (activity.programFragment != null) {
						activity.programFragment.setErrorVisibility(View.GONE);
					}
					MovieSimplesInfo playInfo = (MovieSimplesInfo) msg.obj;
					activity.updateTitle();
					String url = playInfo.getMp4Url();

					// For source id 19, a URL ending in "/live/flv/channel" and digits is not
					// played. Key 4 is shown on mobile and key 6 otherwise, along with a toast.
					if (activity.sourceIndex == 19 && url != null) {
						if (Pattern.compile(".*/live/flv/channel[0-9]*$").matcher(url).matches()) {

							if (NetworkUtils.isMobileNetwork(activity)) {
								activity.showStateFragment(4);
							} else {
								activity.showStateFragment(6);
							}
							activity.toaster.showToast("节目变更了，暂无该时段直播内容T_T");
						} else {
							activity.playUrl(url);
						}
					} else {
						activity.playUrl(url);
					}
					break;

				case 7:
					// On mobile, only status 1 plays at once, with a toast unless
					// carrierAttribution equals the fixed code it is compared with; any other
					// status shows key 4. Off mobile, "wifi_auto_play" (default true) decides
					// between playing and key 6.
					activity.carrierStatus = msg.arg1;
					if (NetworkUtils.isMobileNetwork(activity)) {
						// 移动网络需要经过运营商的检测确定流量提醒
						if (activity.carrierStatus == 1) {// 已经免流
							if (!"0431_01".equals(activity.carrierAttribution)) {
								activity.toaster.showToast("您已订购流量包月，可安心观看视频哦");

							}
							activity.startPlayback();
						} else {
							activity.showStateFragment(4);
						}
					} else {
						if (PrefsUtils.getBoolean("wifi_auto_play", activity.context, true)) {// wifi环境自动播放
							activity.startPlayback();
						} else {
							activity.showStateFragment(6);
						}
					}

					break;
				case 8:
					// 获取源失败
					activity.loadingSource = false;
					// A URL failure goes through errorListener, so it is shown and reported like a
					// player error.
					activity.errorListener.onError(activity.player, 1, 1);
					break;
				case 4:
					// 节目信息加载失败
					if (activity.loadingMovie) {
						activity.loadingMovie = false;
					}
					
					if(activity.programFragment!=null){
						
					activity.programFragment.setErrorVisibility(View.VISIBLE);}
					// A network type of -1 picks the no-network toast; any other type picks the
					// invalid-source toast.
					if (NetworkUtils.getNetworkType(activity.context) == -1) {
						activity.toaster.showToast("无网络，加载失败");
					} else {
						activity.toaster.showToast("片源失效，加载失败");
					}
					break;

				case 5:
					// Posted by scheduleProgramSwitch at the next program's start.
					activity.playNextProgram();
					break;

				default:
					break;
				}

				super.handleMessage(msg);
			}
		}

	}

	/**
	 * paused is set so PlaybackHandler drops messages. The position is saved while the player
	 * still exists, and the player is then fully released.
	 */
	@Override
	public void onPause() {
		LogUtils.logVerbose("tag", "LiveActivity onPause");

		super.onPause();

		showControls(false);

		paused = true;

		// 保存播放断点
		savePlaybackPosition();
		// The player is torn down only when a surface holder exists; errors during release are
		// printed and ignored.
		if (player != null && surfaceHolder != null) {

			player.stop();
			try {
				player.reset();
				player.release();
				player.setSurface(null);
				player = null;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call builds a new LivePlayerFragment with the given key and replaces the container.
	 * commitAllowingStateLoss lets this run from player callbacks that arrive after the state is
	 * saved; exceptions are logged.
	 */
	public void showStateFragment(int key) {
		try {
			stateFragment = new LivePlayerFragment();
			Bundle args = new Bundle();
			args.putInt("key", key);
			stateFragment.setArguments(args);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.play_state_fragment, stateFragment);
			ft.commitAllowingStateLoss();
		} catch (Exception e2) {
			e2.printStackTrace();
			LogUtils.logVerbose("tag", "Exception");
		}

	}

	/**
	 * Posts message 5 at the next program's start. The reference time is the server time when
	 * liveTime is true or index is negative, and otherwise the start of item index. Example:
	 * server time 10:05 and a next item at 10:30 give a delay of 25 minutes. For the last item the
	 * delay runs to the next midnight, and index -1 aims at item 0. removeMessages(5) keeps only
	 * one switch pending, and Handler treats a negative delay as 0.
	 */
	public void scheduleProgramSwitch(int index, boolean liveTime) {
		if (programInfo != null) {
			List<LiveProgramItem> items = programInfo.getPrograms();
			long delay;
			long st;
			if (liveTime || index < 0) {
				st = movieInfo.getSystemcurrenttime();
			} else {
				st = items.get(index).getSt() * 1000L;
			}
			if (items != null && index < items.size() - 1) {
				delay = items.get(index + 1).getSt() * 1000L - st;
			} else if (items != null && index == items.size() - 1) {

				delay = nextDayStart(movieInfo.getSystemcurrenttime()) - st;
			} else {
				delay = 0L;
			}
			LogUtils.logVerbose("tag", "delay time = " + delay);
			playbackHandler.removeMessages(5);
			playbackHandler.sendEmptyMessageDelayed(5, delay);
		}
	}

	/**
	 * Returns midnight at the start of the following day in the default time zone. Milliseconds
	 * are not cleared, so 23:15:42.350 gives 00:00:00.350 the next day.
	 */
	public long nextDayStart(long liveTime) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(liveTime);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	public LiveChannelProgramInfo getProgramInfo() {
		return programInfo;
	}

	public void playUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		LogUtils.logVerbose("tag", url);
		// releasePlayer cancels the URL tasks and disposes of any old player, so each URL gets a
		// fresh IjkMediaPlayer.
		releasePlayer();
		// A new player is built only when a surface holder exists. Without one the URL is not
		// played.
		if (player == null && surfaceHolder != null) {
			IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
			// HTTP range detection is turned off through ijkplayer's format option before any
			// listener is set.
			mediaPlayer.setAvOption(AvFormatOption_HttpDetectRangeSupport.Disable);

			player = mediaPlayer;
			player.setOnCompletionListener(completionListener);
			player.setOnErrorListener(errorListener);

			player.setOnInfoListener(infoListener);
			player.setOnPreparedListener(preparedListener);
			player.setOnBufferTimeUpdateListener(bufferListener);
			player.setOnVideoSizeChangedListener(videoSizeListener);

			player.setDisplay(surfaceHolder);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);// 声音通道
		}
		// Both flags are cleared so the prepare below always runs for the new URL. Exceptions from
		// setDataSource or prepareAsync are reported as a player error.
		if (player != null) {
			prepared = false;
			preparing = false;
			try {
				player.setDataSource(url);
				if (!prepared && !preparing) {
					this.preparing = true;
					player.prepareAsync();

				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				errorListener.onError(player, 1, 1);
			} catch (SecurityException e) {
				e.printStackTrace();
				errorListener.onError(player, 1, 1);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				errorListener.onError(player, 1, 1);
			} catch (IOException e) {
				e.printStackTrace();
				errorListener.onError(player, 1, 1);
			}
		}
	}

	/**
	 * Full screen shows the lock, source label, device status and control frame, and moves the
	 * collect button left of the device status. Portrait hides those, aligns the collect button to
	 * the right and closes the volume, brightness and episode panels.
	 */
	public void showControls(boolean show) {
		if (show) {
			if (fullScreen) {
				lockView.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
				fullScreenButton.setVisibility(View.GONE);

				controlFrame.setVisibility(View.VISIBLE);
				sourceText.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectButton.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.layout_device_status);
				collectButton.setLayoutParams(layoutParams);
				deviceStatusView.setVisibility(View.VISIBLE);

				deviceStatusView.setDeviceStatus(NetworkUtils.getNetworkState(context), batteryMonitor.getLevel(), batteryMonitor.isCharging());

			} else {

				lockView.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
				fullScreenButton.setVisibility(View.VISIBLE);
				controlFrame.setVisibility(View.INVISIBLE);
				sourceText.setVisibility(View.GONE);
				episodeToggleButton.setVisibility(View.INVISIBLE);

				volumeLayout.setVisibility(View.INVISIBLE);
				brightnessLayout.setVisibility(View.INVISIBLE);
				episodeList.setVisibility(View.INVISIBLE);
				noEpisodeView.setVisibility(View.INVISIBLE);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) collectButton.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				collectButton.setLayoutParams(layoutParams);
				deviceStatusView.setVisibility(View.INVISIBLE);

			}
			// Until prepared, the control frame and seek bar stay hidden even when showing the
			// controls.
			if (prepared) {
				seekBarFrame.setVisibility(View.VISIBLE);
			} else {
				controlFrame.setVisibility(View.INVISIBLE);
				seekBarFrame.setVisibility(View.INVISIBLE);
			}

			titleLayout.setVisibility(View.VISIBLE);

		} else {
			lockView.setVisibility(View.GONE);
			controlFrame.setVisibility(View.INVISIBLE);

			// When hiding, the title stays visible until prepared, so the name remains on screen
			// while loading.
			if (prepared) {

				titleLayout.setVisibility(View.INVISIBLE);
			}
			seekBarFrame.setVisibility(View.INVISIBLE);
			episodeList.setVisibility(View.INVISIBLE);
			noEpisodeView.setVisibility(View.INVISIBLE);
			volumeLayout.setVisibility(View.INVISIBLE);
			brightnessLayout.setVisibility(View.INVISIBLE);
			episodeToggleButton.setImageResource(R.drawable.choose_episodes_style);
		}

	}

	/**
	 * 返回当前播放的Movie对象
	 * 
	 * @return 当前播放的Movie对象
	 */
	public MovieInfo getMovieInfo() {
		return movieInfo;
	}

	/**
	 * 切换源
	 * 
	 * @param index
	 *            要切换到的源
	 */
	public void switchSource(int index) {
		// The argument is stored and used as a source id. The old entry's position is saved before
		// loadSource replaces tvList.
		sourceIndex = index;
		savePlaybackPosition();
		loadSource(index);
		if (tvList != null && tvList.size() > 0) {
			currentTv = tvList.get(tvIndex);
			initEpisodes();
			// On mobile with carrierStatus 0, the player is released and key 4 shown instead of
			// playing.
			if (NetworkUtils.isMobileNetwork(this) && carrierStatus == 0) {
				showStateFragment(4);
				seekBarFrame.setVisibility(View.INVISIBLE);
				releasePlayer();
			} else {
				prepared = false;
				startPlayback();
			}

		}

	}

	/**
	 * Starts AlbumMoviesTask with the given status; PlaybackHandler handles its outcome as message
	 * 0 or 4. Calls are ignored while a load runs, and the progress indicator shows only before
	 * any program list exists.
	 */
	public void requestPlayInfo(int status) {
		if (!loadingMovie) {
			if (programList == null) {
				programFragment.setProgressVisibility(View.VISIBLE);
			}
			new AlbumMoviesTask(context, playbackHandler, movieInfo.getAlbumid(), status).execute(new Void[0]);

			loadingMovie = true;

		}
	}

	/**
	 * Called on each video touch and after each prepare. hideHandler checks lastTouchTime when the
	 * posted message arrives.
	 */
	public void resetHideTimer() {
		lastTouchTime = System.currentTimeMillis();

		hideHandler.sendEmptyMessageDelayed(0, 5000L);
	}

	/**
	 * Resolves the URL for currentTv in a background task; the result returns as message 2 or 8
	 * and ends in playUrl.
	 */
	public void startPlayback() {
		errored = false;
		MovieSimplesInfo movieSimplesInfo = this.currentTv;
		// With no current entry, failure message 4 is posted unless a channel load is already
		// running.
		if (movieSimplesInfo == null) {
			if (!loadingMovie) {
				playbackHandler.sendEmptyMessage(4);
			}

		} else {
			if (locked && fullScreen) {
				// 全屏并且锁了屏幕才隐藏标题栏
				titleLayout.setVisibility(View.INVISIBLE);
			} else {
				titleLayout.setVisibility(View.VISIBLE);
			}

			seekBarFrame.setVisibility(View.INVISIBLE);
			showStateFragment(1);
			if (fullScreen) {
				controlFrame.setVisibility(View.INVISIBLE);
			}

			this.loadingSource = true;
			// Any URL task still running is cancelled before a new one starts.
			if (parseTask != null) {
				parseTask.cancel(true);
			}
			if (playTask != null) {
				playTask.cancel(true);
			}
			String parseSourcesFromServer = PrefsUtils.getString("ServerParseSource", this, "");
			// sourceName is used as a regex searched in the "ServerParseSource" preference. With
			// the preference "srcA,srcB" and source "srcB" it matches, and PlayUrlTask resolves
			// the URL; otherwise LoadPlayUrlTask does.
			if(Pattern.compile(sourceName).matcher(parseSourcesFromServer).find()){
				playTask = new PlayUrlTask(movieSimplesInfo, playbackHandler, context);playTask.execute(new Void[0]);
			}else if(currentTv!=null){
				parseTask = new LoadPlayUrlTask(movieSimplesInfo, playbackHandler, context);
				parseTask.execute(new Void[0]);
			
			}else{
				playbackHandler.sendEmptyMessage(8);
				toaster.showToast("视频加载失败");
			}
			
		}
	}

	/**
	 * Reads the music stream range and level into volumeSeekBar and sets volumeStep.
	 */
	public void initVolume() {
		volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volume_seekBar);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Pixels of drag per volume level: 1080/(15*2) = 36 px for a 1080 px wide screen with a
		// maximum of 15.
		volumeStep = (int) ((float) (ScreenMetrics.screenWidth) / ((float) maxVolume * 2));
		volumeSeekBar.setMax(maxVolume);
		volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekBar.setProgress(volume);

		if (volume == 0) {
			volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume_no));
		} else {
			volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume));
		}

	}

	/**
	 * Sets up the video surface: touches go to GestureListener, and the holder's callback attaches
	 * the player.
	 */
	public void initVideoSurface() {
		videoSurface = (SurfaceView) findViewById(R.id.video_surface);

		final GestureHelper gestureHelper = new GestureHelper(context, new GestureListener());

		videoSurface.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = true;
				// Lifting a finger while locked in full screen brings back the lock button so it
				// can be tapped; the overlay is hidden on every lift.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (fullScreen && locked) {
						lockView.setVisibility(View.VISIBLE);
					}
					if (brightnessOverlay.getVisibility() == View.VISIBLE) {

						brightnessOverlay.setVisibility(View.GONE);
					}
				}
				// While locked, every touch is consumed without reaching the gesture detector.
				if (!locked) {
					return gestureHelper.onTouchEvent(event);
				} else {
					return flag;
				}
			}

		});
		videoSurface.setBackgroundColor(Color.TRANSPARENT);

		surfaceHolder = videoSurface.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		// Hardware volume keys that onKeyDown does not consume act on the music stream while this
		// screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	/**
	 * 查找当前时间对应的节目在节目单中的位置
	 * 
	 * @return 节目位置，找不到时返回-1
	 */
	public int findCurrentProgram() {
		// Finds the program now airing and writes its start time back to movieInfo.
		int current = -1;
		if (movieInfo == null || programInfo == null) {
			return current;
		}
		String showTime = movieInfo.getShowTime();
		long liveTime = movieInfo.getSystemcurrenttime();

		LogUtils.logVerbose("tag", "current program show time = " + showTime);
		List<LiveProgramItem> items = programInfo.getPrograms();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				LiveProgramItem currentProgram = items.get(i);
				// Matches movieInfo's showTime against each item's start (seconds, as a string) or
				// its show-time string, then moves forward while later items have already started.
				// Example: showTime "1000" matches item 2, items 3 and 4 start at 1500 and 2000 s,
				// and the live time is 1,700,000 ms, so current becomes 3. A later match in the
				// outer loop overrides an earlier one.
				if (showTime != null && (showTime.equals(String.valueOf(currentProgram.getSt())) || showTime.equals(currentProgram.getShowTime()))) {
					current = i;
					for (int j = i + 1; j < items.size(); j++) {
						LiveProgramItem program = items.get(j);
						if (program.getSt() * 1000L <= liveTime) {
							current = j;
						} else {
							break;
						}
					}

				}

			}

			// Without a match, the last item in order whose start is at or before the live time is
			// taken; the scan stops at the first future item.
			if (current == -1) {
				for (int i = 0; i < items.size(); i++) {
					LiveProgramItem currentProgram = items.get(i);
					if (currentProgram.getSt() * 1000L <= liveTime) {
						current = i;
					} else {
						break;
					}
				}
			}

			if (current != -1) {
				// The chosen start is stored in seconds, so the next call matches it directly.
				movieInfo.setShowTime(String.valueOf(items.get(current).getSt()));
			}

			return current;
		}
		return current;

	}

	/**
	 * Moves to the next program, or to the next day, then refreshes the title, list and fragment
	 * and schedules the following switch.
	 */
	public void playNextProgram() {
		List<LiveProgramItem> items = programInfo.getPrograms();
		// Within the same day, the next item becomes current and its start becomes showTime.
		if (items != null && programIndex < items.size() - 1) {
			programIndex = programIndex + 1;

			movieInfo.setShowTime(String.valueOf(items.get(programIndex).getSt()));
		} else if (programList != null && programList.size() > 0) {
			// On moving to the next day, programIndex becomes -1 and showTime holds the next
			// midnight in milliseconds. The final scheduleProgramSwitch then aims at the new day's
			// first item.
			if (dayIndex < programList.size() - 1) {
				dayIndex = dayIndex + 1;
				programInfo = programList.get(dayIndex);
				programIndex = -1;
				if (programInfo != null) {

					List<LiveProgramItem> newDayItems = programInfo.getPrograms();
					if (newDayItems != null) {
						LogUtils.logVerbose("tag", "下一天第一个节目时间 ： " + newDayItems.get(0).getShowTime() + ", st time = " + newDayItems.get(0).getSt());
						
						long nextDayStart = nextDayStart(movieInfo.getSystemcurrenttime());
						movieInfo.setShowTime(String.valueOf(nextDayStart));
					}
				}
			} else if (dayIndex == programList.size() - 1) {
				// On the last day the channel info is reloaded, and the early return skips
				// rescheduling; initEpisodes schedules again after the reload.
				LogUtils.logVerbose("tag", "重新加载节目单");
				requestPlayInfo(0);
				return;

			}
		}
		updateTitle();
		programFragment.checkRank(dayIndex);
		programFragment.selectProgram(programIndex);

		if (programInfo != null) {
			programAdapter = new LiveEpisodeAdapter(this, programInfo.getPrograms(), programIndex);
			episodeList.setAdapter(programAdapter);
			episodeList.setSelection(programIndex);
		}
		scheduleProgramSwitch(programIndex, false);
	}

	/**
	 * Ignored until prepared. Pausing shows key 3 and resuming shows key 0.
	 */
	public void togglePlayPause() {
		if (!prepared) {
			return;
		}
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
				showStateFragment(3);
				updatePlayButtons(false);
			} else {
				player.start();
				showStateFragment(0);
				updatePlayButtons(true);
			}
		}
	}

	/**
	 * Pausing the player is a side effect: if it is playing, it is paused first. It runs when
	 * prepared, or when networkLost is set even if not prepared. Only a positive position is
	 * saved, both on the tvList entry and as a PlaybackRecord; loadSource reads records back under
	 * keys of the form albumId_tvId_sourceId.
	 */
	public void savePlaybackPosition() {
		if (player == null) {
			return;
		}
		if (!prepared && !networkLost) {
			return;
		}
		if (player.isPlaying()) {
			player.pause();
			updatePlayButtons(false);
		}
		int progress = (int) player.getCurrentPosition();
		if (progress > 0) {
			if (tvIndex < tvList.size()) {
				PlaybackRecord record = new PlaybackRecord();

				record.setAlbumId(String.valueOf(movieInfo.getAlbumid()));
				record.setEpisode(currentTv.getEpisode());
				tvList.get(tvIndex).setRecordDate(System.currentTimeMillis());
				tvList.get(tvIndex).setPosition(progress);

				record.setRecordedDate(System.currentTimeMillis());
				record.setPosition(progress);
				record.setSourceId(String.valueOf(currentTv.getSourcdId()));
				record.setShowType(movieInfo.getShowType());
				record.setAlbumName(movieInfo.getAlbumname());
				record.setIconUrl(movieInfo.getPicurl());
				record.setTvId(String.valueOf(currentTv.getId()));
				record.setTvName(currentTv.getTvName());
				dataManager.savePlaybackRecord(record);
			}

		}
	}

	/**
	 * A prepared player simply resumes. Otherwise a new URL fetch starts, unless a prepare is
	 * already under way.
	 */
	public void resumePlayback() {
		if (prepared) {
			if (player != null) {
				showStateFragment(0);
				player.start();
				updatePlayButtons(true);
			}
		} else {
			if (!preparing) {

				startPlayback();
			}
		}
	}

	/**
	 * While "ask_again" is true the choice dialog is shown with askType 1, and its first item
	 * clears that preference; otherwise playback resumes directly.
	 */
	public void resumeOrAsk() {

		if (PrefsUtils.getBoolean("ask_again", this, true)) {
			askDialog.getDialog(this, support4gFreeFlow).show();
			askType = 1;
		} else {
			resumePlayback();
		}

	}

	/**
	 * Closing goes through ActivityStack.finishLast, the stack this activity joins in onCreate.
	 */
	public void closeActivity() {
		ActivityStack.getInstance().finishLast();
	}

	/**
	 * Re-lays out the video for the new orientation and hides the program fragment's progress
	 * indicator.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		programFragment.setProgressVisibility(View.GONE);
		adjustVideoLayout();
	}

	/**
	 * Applies freshly loaded channel info: the collect icon, then the source choice and program
	 * setup.
	 */
	private void onMovieLoaded() {
		if (this.movieInfo != null) {
			updateCollectIcon();
			if (movieInfo.getSourceInfos() != null && movieInfo.getSourceInfos().size() > 0) {
				// selectSource may return -1; initEpisodes does nothing in that case.
				sourceIndex = selectSource(movieInfo.getSourceInfos());
				initEpisodes();
			} else {
				showStateFragment(5);
				showProgramInfo(-1, -1);
			}
		}
	}

	/**
	 * Uses the same "|id|" search as toggleCollect, so the icon matches stored membership.
	 */
	private void updateCollectIcon() {
		StringBuffer myCollectId = new StringBuffer();
		myCollectId.append(PrefsUtils.getString("MyCollectId", context, ""));
		if ((myCollectId + "|").indexOf("|" + movieInfo.getStringAlbumid() + "|") != -1) {
			collectButton.setImageResource(R.drawable.collect_2);
		} else {
			collectButton.setImageResource(R.drawable.collect_1);
		}
	}


	/**
	 * The order matters: programIndex is found first, then the switch is scheduled from server
	 * time, and the title, fragment and adapter read that index.
	 */
	private void initEpisodes() {
		if (sourceIndex >= 0) {

			programIndex = findCurrentProgram();
			scheduleProgramSwitch(programIndex, true);
			updateTitle();
			showProgramInfo(sourceIndex, programIndex);

			if (programInfo != null) {
				programAdapter = new LiveEpisodeAdapter(this, programInfo.getPrograms(), programIndex);
				episodeList.setAdapter(programAdapter);
				episodeList.setSelection(programIndex);
			}
		}
	}

	/**
	 * The source label is the source's name followed by the entry's html5playurl.
	 */
	private void updateTitle() {
		String source = SourceUtils.getSourceName(currentTv.getSourcdId());

		// When programInfo exists but programIndex is -1, the title is left unchanged; program
		// titles pass through Html.fromHtml.
		sourceText.setText(source + currentTv.getHtml5playurl());

		if (programInfo != null) {
			if (programIndex >= 0) {

				LiveProgramItem programItem = programInfo.getPrograms().get(programIndex);
				titleText.setText(movieInfo.getAlbumname() + " " + Html.fromHtml(programItem.getT()));
			}

		} else {

			titleText.setText(movieInfo.getAlbumname());
		}

	}

	/**
	 * The fragment is created and committed only once; later calls update its sources and day
	 * selection. Without a program list it shows its no-programs view, and exceptions are logged
	 * and ignored.
	 */
	public void showProgramInfo(int currentSourceIndex, int currentProgram) {

		try {
			if (programFragment == null) {
				programFragment = new LiveProgramFragment();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.movie_info_fragment, programFragment);
				ft.commitAllowingStateLoss();

			}

			programFragment.setSources(movieInfo.getSourceInfos(), currentSourceIndex);
			if (programList != null && programList.size() > 0) {
				programFragment.setRanks(programLabels, dayIndex);
				programFragment.selectProgram(currentProgram);
			} else {
				programFragment.setNoProgramsVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.logVerbose("tag", "initProgramInfoFragment Exception");
		}

	}

	/**
	 * Shows the controls and clears paused before re-registering the network observer and choosing
	 * a start path from the current network type.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		showControls(true);
		paused = false;

		// replaceObserver registers networkObserver again; onDestroy removes it.
		NetworkStateNotifier.getInstance().replaceObserver(networkObserver);
		int networkType = NetworkUtils.getNetworkType(context);
		// With no network and no program list, failure message 4 and key 5 are shown, and
		// networkLost is set so a later save still runs.
		if (networkType == -1 && programList == null) {
			//无网络时， 没有播放节目单 需要提示
			playbackHandler.sendEmptyMessage(4);
			showStateFragment(5);
			networkLost = true;
		} else if (networkType == 0) {
			LogUtils.logVerbose("tag", "LiveActivity onResume playWithMobile.");
			checkCarrierAndPlay();

		} else if (networkType == 1) {
			LogUtils.logVerbose("tag", "LiveActivity onResume playWithWifi.");
			resumeOnWifi();
		}

	}

	/**
	 * On Wi-Fi, channel info is requested with status 0; the carrier check is skipped.
	 */
	private void resumeOnWifi() {
		requestPlayInfo(0);

	}

	/**
	 * On mobile, any active player is paused, saved and released before the carrier check runs.
	 */
	private void checkCarrierAndPlay() {
		if (!dialogShowing && player != null) {
			// Only a prepared or preparing player is torn down. pendingCarrierCheck then tells the
			// result handler that playback was interrupted.
			if (prepared || preparing) {
				// 移动网络下播放前先暂停播放
				if (player.isPlaying()) {
					player.pause();
					updatePlayButtons(false);
				}

				// 记录播放断点
				savePlaybackPosition();
				if (surfaceHolder != null) {

					player.stop();// 停止播放
					try {
						player.reset();
						player.release();// 释放掉播放器
						player.setSurface(null);
						player = null;// 将播放器置空

						prepared = false;
						preparing = false;

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				pendingCarrierCheck = true;
			}

		}

		// Message 11 carries a CarrierCheck. Any other message shows a config-failure toast and
		// falls through to the pending-prompt logic.
		CarrierCheckTask carrierCheckTask = new CarrierCheckTask(LiveActivity.this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 11) {
					CarrierCheck data = (CarrierCheck) msg.obj;
					carrierStatus = data.getStatus();
					carrierAttribution = data.getAttributionCode();
					if (data.getConfig() != null) {
						support4gFreeFlow = data.getConfig().getSupport4gOrderFreeFlow();
					}
					
					// The proxy settings in the result are applied before channel info is
					// requested with the returned status.
					ProxyUtil.applyConfig(LiveActivity.this, data);
					requestPlayInfo(data.getStatus());
					// When playback was interrupted and the status is 1, playback restarts at once
					// with no prompt, and the pending flag is cleared.
					if (pendingCarrierCheck && data.getStatus() == 1) {
						// 已免流，无需再询问，直接开始播放
						
						if(!"0431_01".equals(carrierAttribution)){
							toaster.showToast("您已订购流量包月，可安心观看视频哦");
						}
						startPlayback();
						pendingCarrierCheck = false;
						return;
					}else{
						if(networkLost){
							networkLost = false;
						}
					}
				} else {
					LiveActivity.this.toaster.showToast("  获取配置失败.... ");
				}

				// Any interruption left pending shows the choice dialog (askType 2) while
				// "ask_again_3g" is true, or plays directly otherwise.
				if (pendingCarrierCheck) {
					pendingCarrierCheck = false;
					if (PrefsUtils.getBoolean("ask_again_3g", LiveActivity.this, true) ) {
						askDialog.getDialog(LiveActivity.this, support4gFreeFlow).show(); // 展示弹出给用户选择观看方式
						askType = 2;
						dialogShowing = true;
					} else {
						startPlayback();
					}
				}

			}
		});
		carrierCheckTask.execute(new Void[0]);
	}

	/**
	 * Cancels the URL tasks, then stops, wipes and releases the player when a surface holder
	 * exists.
	 */
	private void releasePlayer() {

		if (playTask != null) {
			playTask.cancel(true);
		}
		if (parseTask != null) {
			parseTask.cancel(true);
		}

		if (player != null && surfaceHolder != null) {
			player.stop();
			
			try {
				// 清空画面
				Canvas canvas = surfaceHolder.getSurface().lockCanvas(null);
				Paint mPaint = new Paint();
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawPaint(mPaint);
				surfaceHolder.getSurface().unlockCanvasAndPost(canvas);
			} catch (Exception e) {

				e.printStackTrace();
			}
			player.reset();
			player.release();
			player.setDisplay(null);
			player = null;
			// Zero sizes make adjustVideoLayout skip until the next size event, and cleared flags
			// let the next prepare start.
			videoWidth = videoHeight = 0;
			prepared = preparing = false;

		}
	}

	/**
	 * Reads the current brightness into a 0–255 bar and sets gestureStep.
	 */
	private void initBrightness() {
		int brightness = ScreenBrightness.getBrightness(this);
		// A drag across the full screen width covers 255/2 = 127.5 brightness units.
		gestureStep = 2.0f * ScreenMetrics.screenWidth / 255.0f;
		brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.brightness_seekBar);
		brightnessSeekBar.setMax(255);
		brightnessSeekBar.setOnSeekBarChangeListener(brightnessChangeListener);
		brightnessSeekBar.setProgress(brightness);
	}

	/**
	 * The order of setup matters: screen metrics are read before the surface, volume and
	 * brightness setup, which use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Holds the playback records that selectSource, loadSource and savePlaybackPosition read
		// and write.
		dataManager = PlaybackDatabase.getOrCreateInstance(this);
		// Joins ActivityStack; closeActivity and finishActivity go through it.
		ActivityStack.getInstance().pushActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		playbackHandler = new PlaybackHandler(this);

		setContentView(R.layout.activity_live);
		lockView = (ImageView) findViewById(R.id.lock_view);
		lockView.setOnClickListener(clickListener);

		brightnessOverlay = findViewById(R.id.operation_volume_brightness);
		operationIcon = (ImageView) findViewById(R.id.operation_bg);
		operationPercent = (ImageView) findViewById(R.id.operation_percent);
		infoFragmentView = findViewById(R.id.movie_info_fragment);
		toaster = new ToastHelper(this);
		// First item: stores "don't ask again" for the dialog type, then plays. Second: plays this
		// time only. Third: shows key 6. Fourth: opens BusinessActivity with type "logout" and
		// shows key 4.
		askDialog = new OrderDialog() {
			@Override
			public void firstItem() {

				if (askType == 1) {
					PrefsUtils.putBoolean("ask_again", false, LiveActivity.this);
				} else if (askType == 2) {
					PrefsUtils.putBoolean("ask_again_3g", false, LiveActivity.this);
				}

				askType = -1;
				dialogShowing = false;
				startPlayback();
			}

			@Override
			public void fourItem() {
				Intent intent = new Intent(context, BusinessActivity.class);
				String from = "logout";
				intent.putExtra("type", from);
				context.startActivity(intent);
				showStateFragment(4);
			}

			@Override
			public void secondItem() {
				dialogShowing = false;
				askType = -1;
				startPlayback();
			}

			@Override
			public void thirdItem() {
				dialogShowing = false;
				askType = -1;
				showStateFragment(6);
			}

		};

		sourceText = (TextView) findViewById(R.id.source_layout);

		volumeLayout = findViewById(R.id.volume_seekbar_layout);
		brightnessLayout = findViewById(R.id.brightness_seekbar_layout);
		zoomOutButton = (ImageButton) findViewById(R.id.zoom_out);
		controlFrame = (RelativeLayout) findViewById(R.id.frame_control);
		titleLayout = findViewById(R.id.title);
		seekBarFrame = findViewById(R.id.frame_seekbar);

		episodeToggleButton = (ImageButton) findViewById(R.id.choose_episodes);

		episodeList = (ListView) findViewById(R.id.episode_list);
		episodeToggleButton.setOnClickListener(clickListener);

		episodeList.setOnItemClickListener(itemClickListener);
		noEpisodeView = (ImageView) findViewById(R.id.iv_no_episode);

		deviceStatusView = (DeviceStatusLayout) findViewById(R.id.layout_device_status);

		// The intent must carry "movieInfo"; the title line below reads it straight away.
		movieInfo = (MovieInfo) getIntent().getParcelableExtra("movieInfo");
		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(clickListener);

		fullScreenButton = (ImageButton) findViewById(R.id.full_screen);
		gestureTipView = (ImageView) findViewById(R.id.gesture_tip);
		backButton = (ImageButton) findViewById(R.id.bt_back);
		collectButton = (ImageButton) findViewById(R.id.bt_collect);

		volumeButton = (ImageButton) findViewById(R.id.volume);
		brightnessButton = (ImageButton) findViewById(R.id.brightness);
		bottomPlayButton = (ImageButton) findViewById(R.id.bt_play);

		volumeButton.setOnClickListener(clickListener);
		brightnessButton.setOnClickListener(clickListener);
		bottomPlayButton.setOnClickListener(clickListener);
		fullScreenButton.setOnClickListener(clickListener);
		zoomOutButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		collectButton.setOnClickListener(clickListener);


		titleText = (TextView) findViewById(R.id.movie_name);

		titleText.setText(movieInfo.getAlbumname() + " " + movieInfo.getUpdateTip());
		titleText.setOnClickListener(clickListener);

		// ScreenMetrics must be current before the sizes and steps below are derived from it.
		ScreenMetrics.updateScreenMetrics(this);

		initVideoSurface();
		initVolume();
		initBrightness();

		// The video area's weight comes from the screen: on 1080×1920, the height is
		// 1080/(1920/1080) = 607.5, the weight is (1920 − 607.5)/607.5 ≈ 2.16, and 216 is set.
		float videoFullRatio = (float) ScreenMetrics.screenHeight / (float) ScreenMetrics.screenWidth;
		float fullScreenVideoWidth = ScreenMetrics.screenWidth;
		float fullScreenVideoHeight = fullScreenVideoWidth / videoFullRatio;
		float fullVideoLayoutWeight = (ScreenMetrics.screenHeight - fullScreenVideoHeight) / fullScreenVideoHeight;

		videoLayout = (VideoRelativeLayout) findViewById(R.id.frame_paly_layout);

		videoLayout.setOnVideoTouchListene(new VideoRelativeLayout.VideoTouchListener() {

			@Override
			public void onVideoTouch(View v) {

				resetHideTimer();
			}
		});

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
		layoutParams.weight = fullVideoLayoutWeight * 100;
		videoLayout.setLayoutParams(layoutParams);

		// Creates the program fragment early, so PlaybackHandler and onConfigurationChanged find
		// it.
		showProgramInfo(-1, -1);
		batteryMonitor = new BatteryMonitor(this);
		batteryMonitor.setListener(new BatteryMonitor.ChargeStatusListener() {

			@Override
			public void onChargeStatusChanged(int level, boolean isCharging) {
				if (fullScreen) {
					deviceStatusView.setBatteryState(level, isCharging);
				}
			}
		});
		batteryMonitor.register();

	}

	/**
	 * Releases the player, detaches the surface callback and unregisters the network observer and
	 * battery monitor.
	 */
	@Override
	protected void onDestroy() {

		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
		if (surfaceHolder != null) {

			surfaceHolder.removeCallback(surfaceCallback);
			surfaceHolder = null;
		}

		NetworkStateNotifier.getInstance().deleteObserver(networkObserver);
		batteryMonitor.unregister();
		super.onDestroy();
	}

	/**
	 * Returns true for every key it handles, so the back, volume and brightness keys do not reach
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back in full screen leaves it unless locked; when locked it only reveals the lock
			// button and restarts the hide timer.
			if (fullScreen) {
				if (!locked) {
					zoomOutButton.performClick();
				} else {
					lockView.setVisibility(View.VISIBLE);
				}
				resetHideTimer();
			} else {
				closeActivity();
			}

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			adjustVolume(false);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			adjustVolume(true);

		} else if (keyCode == KeyEvent.KEYCODE_BRIGHTNESS_UP) {// 亮度增加键
			adjustBrightness(true, 1);

		} else if (keyCode == KeyEvent.KEYCODE_BRIGHTNESS_DOWN) {// 亮度降低键
			adjustBrightness(false, 1);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * Steps volumeSeekBar by one within 0..maxVolume; its listener applies the level to the
	 * system.
	 */
	private void adjustVolume(boolean increase) {
		int currentVolume = volumeSeekBar.getProgress();

		if (increase) {
			currentVolume++;
			if (currentVolume > maxVolume) {
				currentVolume = maxVolume;
			}
		} else {
			currentVolume--;
			if (currentVolume < 0) {
				currentVolume = 0;
			}
		}

		toaster.cancelToast();

		 brightnessOverlay.setVisibility(View.VISIBLE);
		 overlayHideHandler.removeMessages(10);
		 overlayHideHandler.sendEmptyMessageDelayed(10, 3000);
		android.view.ViewGroup.LayoutParams layoutParams = operationPercent.getLayoutParams();
		// The bar width is the level's share of the full bar: level 5 of 15 with a 300 px bar
		// gives 100 px.
		layoutParams.width = currentVolume * findViewById(R.id.operation_full).getLayoutParams().width / maxVolume;
		operationPercent.setLayoutParams(layoutParams);

		volumeSeekBar.setProgress(currentVolume);
		if (currentVolume == 0) {
			operationIcon.setImageResource(R.drawable.video_volumn_no);
		} else {
			operationIcon.setImageResource(R.drawable.video_volumn);

		}
	}

	/**
	 * Loads the entries and program listing for one source id into tvList, programList and
	 * programInfo, and records sourceName.
	 */
	private void loadSource(int sourceId) {
		HashMap<String, PlaybackRecord> recordsByAlbumId = dataManager.getRecordsByAlbumId(String.valueOf(movieInfo.getAlbumid()));
		for (SourceInfo sourceInfo : movieInfo.getSourceInfos()) {

			if (sourceInfo.getSourceId() == sourceId) {
				List<MovieSimplesInfo> tvSimples = sourceInfo.getTvSimples();
				for (MovieSimplesInfo tvSimpleInfo : tvSimples) {
					// Saved positions and dates are restored from the album's records, looked up
					// as albumId_tvId_sourceId.
					PlaybackRecord record = recordsByAlbumId.get(movieInfo.getAlbumid() + "_" + tvSimpleInfo.getId() + "_" + tvSimpleInfo.getSourcdId());
					if (record != null) {
						tvSimpleInfo.setPosition(record.getPosition());
						tvSimpleInfo.setRecordDate(record.getRecordedDate());
					}
					
				String programs = tvSimpleInfo.getPrograms();
				if (!TextUtils.isEmpty(programs)) {
					// The program string is parsed into a week of days with labels. It is then
					// cleared on the entry, so later loads keep the parsed list rather than
					// parsing again.
					LiveChannelProgramInfo.LiveProgramInfoOfWeek programInfoOfWeek = LiveChannelProgramInfo.parseWeek(programs);
							if(programInfoOfWeek!=null){
					programList = programInfoOfWeek.getAllLiveProgramInfo();
					programLabels = programInfoOfWeek.getDayLables();
					tvSimpleInfo.setPrograms("");
							}
					if (programList != null&&programList.size()>0) {
						// Day 2 is selected only when the list has more than two days; otherwise
						// programInfo and dayIndex keep their earlier values.
						if(2 < programList.size()){
						programInfo = programList.get(2);
						dayIndex = 2;
						}
					} 
				} 
				}

				// The source's entries replace tvList, and the fragment is told to refresh.
				tvList.clear();
				tvList.addAll(tvSimples);
				
				if(programFragment!=null){
				programFragment.refreshPrograms();
				}
				// startPlayback matches this name against the server-parse preference.
				sourceName = sourceInfo.getSourceName();
                 
			}
		}
		
		
	}

}
