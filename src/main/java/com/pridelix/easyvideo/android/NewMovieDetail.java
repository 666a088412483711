/*
 * Plays one album's episodes and shows its details, episode lists and related titles. It picks a
 * source and episode from the playback history, gets a play URL through a background task, and
 * plays it with an IjkMediaPlayer, or an AndroidMediaPlayer when the low-end preference is set.
 * Control runs through MyHandler: what 0 carries the loaded MovieInfo, and a delayed what 7 then
 * decides from network and carrier status whether to call startPlayback. That task's answer (what
 * 2 or 8) reaches playVideoUrl or errorListener, and player callbacks drive the shared preparing,
 * prepared and errored flags. Network changes and onResume go through playWithWifi or
 * playWithMobile, and the position is saved to PlaybackDatabase whenever the episode, source,
 * album or lifecycle changes.
 */
package com.pridelix.easyvideo.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.db.PlaybackDatabase;
import com.pridelix.easyvideo.db.PlaybackRecord;
import com.pridelix.easyvideo.android.adapter.EpisodeAdapter;
import com.pridelix.easyvideo.android.adapter.MovieSeriesAdapter;
import com.pridelix.easyvideo.android.adapter.VarietyEpisodeAdapter;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.pridelix.easyvideo.android.fragment.GestureUtils;
import com.pridelix.easyvideo.android.fragment.MovieDetailFragment;
import com.pridelix.easyvideo.android.fragment.MovieInfoFragment;
import com.pridelix.easyvideo.android.fragment.ToastHelper;
import com.pridelix.easyvideo.android.http.CarrierCheck;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.MovieSimplesInfo;
import com.pridelix.easyvideo.android.http.PlayErrorInfo;
import com.pridelix.easyvideo.android.http.SourceInfo;
import com.pridelix.easyvideo.android.monitor.BatteryMonitor;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.monitor.NetworkStateObserver;
import com.pridelix.easyvideo.android.task.AlbumMoviesTask;
import com.pridelix.easyvideo.android.task.CarrierCheckTask;
import com.pridelix.easyvideo.android.task.LoadPlayUrlTask;
import com.pridelix.easyvideo.android.task.PlayErrorReportTask;
import com.pridelix.easyvideo.android.task.PlayUrlTask;
import com.pridelix.easyvideo.android.utils.ActivityStack;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.LogUtils;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.NetworkUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.utils.ScreenBrightness;
import com.pridelix.easyvideo.android.utils.SourceUtils;
import com.pridelix.easyvideo.android.views.DeviceStatusLayout;
import com.pridelix.easyvideo.android.views.GestureHelper;
import com.pridelix.easyvideo.android.views.GridViewForScrollView;
import com.pridelix.easyvideo.android.views.ListViewForScrollView;
import com.pridelix.easyvideo.android.views.OrderDialog;
import com.pridelix.easyvideo.android.views.PlayTipLayout;
import com.pridelix.easyvideo.android.views.PlayTipManager;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.VerticalSeekBar;
import com.pridelix.easyvideo.android.views.VideoRelativeLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.SimpleMediaPlayer;
import tv.danmaku.ijk.media.player.option.format.AvFormatOption_HttpDetectRangeSupport;

public class NewMovieDetail extends FragmentActivity
{
    // 电影对象
    private MovieInfo movieInfo;

    /**
     * Gets the play URL when the current sourceName does not match the stored server-parse
     * pattern. startPlayback cancels it before each new request, and releaseAll cancels it too.
     */
    private LoadPlayUrlTask loadPlayUrlTask;

    /**
     * 全屏幕的一些View
     */
    private ImageButton zoomOutButton, collectButton, volumeButton, brightnessButton, playPauseButton, nextButton;

    /**
     * Back button; it shares clickListener with the title text. It leaves full screen when
     * fullScreen is set and finishes the activity otherwise.
     */
    ImageButton backButton;

    private Button resolutionButton, sourceButton;

    /**
     * 播放的video的主窗口
     */
    SurfaceView videoSurface;

    /**
     * 服务器解析电影source列表
     */
    private PlayUrlTask parseSourceTask;

    /**
     * 进度播放时间的textView，包涵已经播放和剩余未播放的
     */
    private TextView timeUsedText, timeLeftText;

    /**
     * 播放按钮和全屏按钮
     */
    private ImageButton playButton, fullScreenButton;

    /**
     * Opens and closes the episode drawer (episodeScroll). Only the full-screen branch of
     * clickListener makes it visible.
     */
    private ImageButton choose_episodes;

    /**
     * Shown in full screen and toggles `locked`. While locked, surface touches are swallowed
     * before gesture detection and the back key only shows this icon again.
     */
    private ImageView lockView;

    /**
     * Gesture help image. It is shown on entering full screen while the GestureTip preference is
     * still true, and onSingleTapUp retires it.
     */
    private ImageView gestureTip;

    /**
     * Outer frame of the video. onCreate sizes its layout weight and makes each touch restart the
     * auto-hide countdown through scheduleHideControls.
     */
    private VideoRelativeLayout videoLayout;

    /**
     * 全屏后音量和进度
     */
    View operationVolumeView;
    /**
     * Overlay that previews the target time during a horizontal drag. The surface touch listener
     * hides it on ACTION_UP.
     */
    View operationScheduleView;

    /**
     * 进度SeekBar的外层布局和顶部布局
     */
    private View titleBar, seekBarFrame;

    /**
     * 控制音量或调度的图标和百分比
     */
    ImageView operationIcon, operationPercent;

    /**
     * 电影信息的Fragment容器
     */
    View movieInfoContainer;

    /**
     * Shows the source name followed by the text refreshTitle receives, which every caller takes
     * from getHtml5playurl(). Only visible in full screen.
     */
    private TextView sourceText;

    /**
     * Text in the seek preview overlay, formatted as "position/duration".
     */
    private TextView scheduleText;
    /**
     * Background of the seek preview, switched between the forward and backward drawables by drag
     * direction.
     */
    private ImageView scheduleBg;


    /**
     * 全屏和非全屏的进度SeekBar
     */
    private SeekBar progressBar;

    /**
     * 音量Seekbar缩放自定义View和缩放布局Layout
     */
    private VerticalSeekBar volumeSeekBar;
    /**
     * Container of volumeSeekBar. Toggled by the volume button in full screen and hidden whenever
     * the controls hide.
     */
    private View volumeLayout;

    /**
     * 亮度Seekbar缩放自定义View和缩放布局Layout
     */
    private VerticalSeekBar brightnessSeekBar;
    /**
     * Container of brightnessSeekBar, toggled by the brightness button in full screen.
     */
    private View brightnessLayout;

    /**
     * 播放时移动进度SeekBar定时器及定时控制按钮layout的定时器
     */
    private Timer progressTimer;
    /**
     * Periodic task that copies the player position into progressBar. It exists only together with
     * progressTimer.
     */
    private TimerTask progressTask;

    /**
     * Episode drawer for full screen. setupEpisodes sets its width to four fifths of the screen
     * width.
     */
    private ScrollView episodeScroll;
    /**
     * Episode grid, used only when showType is 1.
     */
    private GridViewForScrollView episodeGrid;

    /**
     * Episode list, used for the other showType values. The grid and list share
     * episodeClickListener, so a position is always an index into episodes.
     */
    private ListViewForScrollView episodeList;

    /**
     * Holder of the video surface. playVideoUrl only builds a player while it is non-null, and
     * releasePlayer only releases one then. onDestroy clears it.
     */
    private SurfaceHolder surfaceHolder;

    /**
     * Current player, or null whenever released. The progress TimerTask reads it from the timer
     * thread, so it copies the field into a local before using it.
     */
    private IMediaPlayer player;

    /**
     * Replaced by a fresh fragment on every changePlayState call. bufferListener forwards buffer
     * percentages to whichever instance is current.
     */
    MovieDetailFragment playStateFragment;

    /**
     * Created once by showMovieInfo, which onCreate calls. requestFlowOrder,
     * onConfigurationChanged and MyHandler therefore use it without a null check.
     */
    MovieInfoFragment movieInfoFragment;

    /**
     * 是否全屏
     */
    private boolean fullScreen = false;

    /**
     * 是否已经准备好
     */
    private boolean prepared = false;

    /**
     * 是否正在准备
     */
    private boolean preparing = false;

    /**
     * Set by errorListener and cleared at the start of startPlayback. preparedListener ignores
     * onPrepared while it is set, so a late prepare after an error does not start playback.
     */
    private boolean errored = false;

    /**
     * True from startPlayback's URL request until MyHandler gets what 2 or 8. It lets playWithWifi
     * and playWithMobile restart a request that was still pending.
     */
    private boolean waitingSource = false;

    /**
     * Read once from the IsLowMobile preference. It selects AndroidMediaPlayer over
     * IjkMediaPlayer, a push-buffer surface, and the LowServerParseSource pattern.
     */
    private boolean lowMobile = false;

    /**
     * 电影的标题
     */
    private TextView titleText;

    /**
     * Network and battery indicator, shown and refreshed only in full screen.
     */
    private DeviceStatusLayout deviceStatusLayout;

    /**
     * Adapter for showType 1 only. refreshTitle reaches it only in that branch, matching which
     * adapter setupEpisodes built.
     */
    private MovieSeriesAdapter episodeNumberAdapter;

    /**
     * Adapter for showType 2 and 3, the counterpart of episodeNumberAdapter.
     */
    private EpisodeAdapter tvAdapter;

    /**
     * 音频播放类
     */
    private AudioManager audioManager;
    /**
     * Set by showRelatedMovies. Its first entry is what plays after the last episode and what
     * getNextTitle names then.
     */
    private List<MovieInfo> relatedMovies;
    /**
     * Built once from the first list given to showRelatedMovies. Later calls only notify it.
     */
    public VarietyEpisodeAdapter relatedAdapter;

    /**
     * Episodes of the selected source. loadEpisodes clears and refills this same list object,
     * which was handed to the adapters and the info fragment, instead of replacing it.
     */
    private ArrayList<MovieSimplesInfo> episodes = new ArrayList<MovieSimplesInfo>();

    /**
     * Episode being played or requested. startPlayback does nothing but the failure message while
     * it is null.
     */
    private MovieSimplesInfo currentEpisode;
    /**
     * Playback history store, used for the resume position and the preferred source.
     */
    private PlaybackDatabase recordDb;

    /**
     * 音量的最大值
     */
    private int maxVolume;

    /**
     * Finger travel in pixels per brightness unit, screenWidth * 2 / 255. For a 1080 px width that
     * is about 8.47 px, so one full 255 range needs two screen widths of drag.
     */
    float brightnessStep;
    /**
     * Finger travel per volume step, screenWidth / (maxVolume * 2). With 1080 px and a maximum of
     * 15 that is 36 px per step.
     */
    int volumeStep;
    /**
     * True while the user drags progressBar. The timer stops overwriting the thumb then, and
     * next-episode tips are not checked.
     */
    private boolean userSeeking = false;

    /**
     * 播放的电影集数
     */
    private int episodeNumber = 0;

    /**
     * 播放的电影episodes的列表的索引
     */
    private int episodeIndex = 0;

    /**
     * Section holding relatedList; it is hidden when no related titles exist.
     */
    private LinearLayout relatedLayout;
    /**
     * List of related titles; a click plays that index through playRelatedMovie.
     */
    private ListViewForScrollView relatedList;

    /**
     * True while the mobile-data dialog opened by playWithMobile waits for an answer. It stops
     * another network change from tearing the player down again meanwhile.
     */
    private boolean pendingOrderDialog = false;

    /**
     * Says which dialog is open: 1 from resumeOrAsk, 2 from playWithMobile, -1 for none. firstItem
     * uses it to choose which "ask again" preference to turn off.
     */
    private int dialogAction = -1;

    /**
     * 是否退出视频播放器到后台
     */
    private boolean inBackground = false;

    /**
     * 是否检查流量包月状态
     */
    private boolean carrierChecked = false;

    /**
     * Full-screen lock state, toggled by lockView. zoom_out clicks lockView first when it is set,
     * so leaving full screen always unlocks.
     */
    private boolean locked = false;

    /**
     * 运营商状态
     */
    private int carrierStatus;

    /**
     * Attribution code from the last carrier check. One fixed code suppresses the "data plan
     * active" toast.
     */
    private String attributionCode;

    /**
     * Passed to OrderDialog.getDialog. It is updated only when the carrier check returns a config.
     */
    private boolean support4gFreeFlow = true;

    /**
     * True from requestFlowOrder until MyHandler handles what 0 or 4. Together with carrierChecked
     * it makes orderIfAllowed fetch the album at most once.
     */
    private boolean orderRequested = false;

    /**
     * Set when the network observer reports -1, or by onResume with no network. While set,
     * saveWatchRecord still saves without prepared, and errorListener stops the timer instead of
     * retrying.
     */
    private boolean networkLost = false;

    /**
     * Chosen source id, or -1 when chooseSource found no supported source. MyHandler's what 7
     * chooses again when it sees -1.
     */
    private int sourceId;

    /**
     * Tip overlay on the video. playNextEpisode and playRelatedMovie hide it.
     */
    private PlayTipLayout playTipLayout;

    /**
     * Drives the resume and next-episode tips shown in playTipLayout. startPlayback and a finished
     * user seek reset it.
     */
    private PlayTipManager playTipController;

    /**
     * True while the dialog from showYoukuTip is open. Automatic starts skip startPlayback then,
     * and both dialog buttons start playback themselves.
     */
    private boolean youkuTipShowing = false;

    /**
     * Button row shown only in full screen.
     */
    private View fullScreenButtons;

    /**
     * The activity itself, set first thing in onCreate. Listeners and tasks use it as their
     * Context.
     */
    private Context context;

    /**
     * Counts retries of error -10000. errorListener allows one retry, then resets it to 0 and
     * reports the error.
     */
    private int retryTimes = 0;

    private final int sourceMode = 1;

    /**
     * How episodes are labelled: 1 is "album 第N集" in a grid, 2 is the album name only, 3 is the
     * album name plus the episode's tv name. MyHandler's what 0 overwrites it from the loaded
     * MovieInfo.
     */
    private int showType = 1;

    /**
     * Mobile-data dialog; the four item callbacks are set up in onCreate.
     */
    private OrderDialog orderDialog;

    /**
     * Shows and cancels short toasts. adjustVolume and adjustBrightness cancel any toast so it
     * does not cover the overlay.
     */
    ToastHelper tipHelper;

    /**
     * Marks a fresh start (new episode, source, album, or history with a saved position).
     * startPlayback shows the resume tip only once per set and then clears it.
     */
    private boolean resetProgress = false;

    /**
     * Idle time in ms before controls auto-hide. hideHandler allows 100 ms of slack on the check.
     */
    private static final long TOUCH_TIME = 5000;

    /**
     * Message id for the buffering watchdog in bufferHandler.
     */
    private static final int Buffer_SIGN = 1002;

    /**
     * Time of the latest scheduleHideControls call. hideHandler compares against it.
     */
    private long lastTouchTime = 0;

    /**
     * Decoded video size, 0 until onVideoSizeChanged and reset by releasePlayer. adjustVideoSize
     * does nothing while either is 0.
     */
    int videoWidth, videoHeight;

    /**
     * Battery monitor registered in onCreate and unregistered in onDestroy. It feeds
     * deviceStatusLayout in full screen.
     */
    private BatteryMonitor chargeMonitor;

    /**
     * Earlier hide messages are never removed, so each one checks the time since the latest touch.
     * Example: touches at t=0 and t=3000 post messages for 5000 and 8000. At 5000 only 2000 ms
     * have passed, so nothing happens; at 8000 the controls hide, if playback is running.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    long curTime = System.currentTimeMillis();
                    if ((curTime - lastTouchTime) >= (TOUCH_TIME - 100) && player != null && player.isPlaying()) {
                        setControlsVisible(false);
                    }
                    break;
            }
        }
    };

    public NewMovieDetail()
    {
    }

    /**
     * Builds the label for one episode from showType. Any other showType gives an empty string.
     * getNextTitle uses it for the following episode.
     */
    private String buildEpisodeTitle(final MovieSimplesInfo episode) {
        String title = "";
        switch (showType) {
        case 1:
            title = movieInfo.getAlbumname() + "  第" + episode.getEpisode() + "集";
            break;
        case 2:
            title = movieInfo.getAlbumname();
            break;
        case 3:
            title = movieInfo.getAlbumname() + "  " + episode.getTvName();
            break;
        }
        return title;
    }

    private void toggleCollect(MovieInfo movieInfo)
    {
        if (movieInfo != null)
        {
            /**
             * 收藏
             */
            String albumdesc = movieInfo.getAlbumdesc();
            // Description and source list are blanked while the album is serialized, so the stored
            // favourite copy lacks them. The live object gets both back afterwards.
            List<SourceInfo> sourceInfos = movieInfo.getSourceInfos();
            movieInfo.setAlbumdesc("");
            movieInfo.setSourceInfos(null);
            StringBuffer myCollectId = new StringBuffer();
            myCollectId.append(PrefsUtils.getString("MyCollectId", context, ""));
            String keyMyCollect = "MyCollectJson";
            String myCollectJson = PrefsUtils.getString(keyMyCollect, context, "[]");
            List<MovieInfo> infoList = JsonUtils.parseArray(myCollectJson, MovieInfo.class);
            String albumid = movieInfo.getStringAlbumid();
            // Favourites are stored twice: as a "|id|id" string under MyCollectId and as a JSON
            // list under MyCollectJson. Adding a trailing "|" and searching for "|id|" matches
            // whole ids only. For "|12|34", id 34 is found at index 3, but id 3 is not found.
            int index = (myCollectId + "|").indexOf("|" + albumid + "|");
            if (index != -1)
            {
                Iterator<MovieInfo> iterator = infoList.iterator();
                while (iterator.hasNext())
                {
                    // Removes every stored copy with this album id, so duplicates in the JSON list
                    // go too.
                    if (iterator.next().getAlbumid() == movieInfo.getAlbumid())
                    {
                        iterator.remove();
                    }
                }
                // IDs are stored as "|id" entries and index is that of the "|" before the id, so
                // the separator goes too. Removing "34" from "|12|34" deletes indices 3..5 and
                // leaves "|12".
                myCollectId.delete(index, index + albumid.length() + 1);
                // 取消收藏
                tipHelper.showToast("取消收藏");
            }
            else
            {
                infoList.add(movieInfo);
                myCollectId.append("|");
                myCollectId.append(albumid);
                // 添加收藏
                tipHelper.showToast("添加收藏");
            }
            // Both preferences are written on every toggle so the id string and the JSON list stay
            // in step.
            PrefsUtils.putString("MyCollectId", myCollectId.toString(), context);
            PrefsUtils.putString(keyMyCollect, JSON.toJSONString(infoList), context);
            movieInfo.setAlbumdesc(albumdesc);
            movieInfo.setSourceInfos(sourceInfos);
        }
        updateCollectIcon();
    }

    private void adjustBrightness(boolean up, int deltat)
    {
        // Clamps the new brightness to 0..255. The seek bar's progress is the source of the
        // current value.
        int currentBrightness = brightnessSeekBar.getProgress();
        if (up)
        {
            if (currentBrightness < 255)
            {
                currentBrightness = Math.min(255, currentBrightness + deltat);
            }
        }
        else
        {
            if (currentBrightness > 0)
            {
                currentBrightness = Math.max(0, currentBrightness - deltat);
            }
        }
        tipHelper.cancelToast();
        // Applies the value to the window, then moves the seek bar to match. That also fires
        // brightnessListener with the same value.
        ScreenBrightness.setBrightness(this, currentBrightness);
        brightnessSeekBar.setProgress(currentBrightness);
        operationIcon.setImageResource(R.drawable.brightness_big);
        ViewGroup.LayoutParams layoutParams = operationPercent.getLayoutParams();
        // Multiplies before dividing so integer math does not round to 0. Brightness 128 with a
        // 200 px track gives 128 * 200 / 255 = 100 px.
        layoutParams.width = currentBrightness * findViewById(R.id.operation_full).getLayoutParams().width / 255;
        operationPercent.setLayoutParams(layoutParams);
        operationVolumeView.setVisibility(View.VISIBLE);
        // Hides the overlay 3 s after the last change: each call drops the pending message 10 and
        // posts a new one.
        volumeHideHandler.removeMessages(10);
        volumeHideHandler.sendEmptyMessageDelayed(10, 3000);
    }

    private int chooseSource(List<SourceInfo> sourcesInfo)
    {
        // Sorts sourcesInfo by SourceInfo's own ordering and removes unsupported sources from
        // movieInfo's list in place. The history source wins if it survives, otherwise the first
        // remaining one. The method then loads that source's episodes and selects the history
        // episode, and returns the id or -1 when none is left.
        int sourceId = 0;

        /*
         * 预先给图源排序
         */
        Collections.sort(sourcesInfo);
        /*
         * 如果有对应电影的播放历史记录，选用播放历史中的图源，继续播放
         */
        int playId = 0;
        // Stays 0 without history, so no source id equal to 0 is treated as the history source.
        int playingSource = 0;
        PlaybackRecord record = recordDb.getLatestRecord(String.valueOf(movieInfo.getAlbumid()));
        if (null != record)
        {
            playId = Integer.parseInt(record.getTvId());
            playingSource = Integer.parseInt(record.getSourceId());
            // A saved position marks this as a resume, so startPlayback shows the resume tip.
            if (record.getPosition() > 0)
            {
                resetProgress = true;
            }
        }
        /*
         * 移除不支持的图源
         */
        Iterator<SourceInfo> iterator = sourcesInfo.iterator();
        while (iterator.hasNext())
        {
            SourceInfo sourceInfo = iterator.next();
            // The history source is remembered while iterating, unless it is one of the
            // unsupported sources removed here.
            if (sourceInfo.getSourceId() == playingSource && SourceUtils.isSupportedSource(playingSource))
            {
                sourceId = playingSource;
            }
            // Removal happens after the history check, so this loop both remembers and filters.
            if (!SourceUtils.isSupportedSource(sourceInfo.getSourceId()))
            {
                iterator.remove();
            }
        }

        /*
         * 如果有可选源
         */
        if (sourcesInfo.size() > 0)
        {
            // 0 means no history match, so the first entry after sorting and filtering is used.
            if (sourceId == 0)
            {
                sourceId = sourcesInfo.get(0).getSourceId();
            }
            // Fills episodes for the chosen source; the id search below depends on it.
            this.loadEpisodes(sourceId);
            for (int index = 0; index < episodes.size(); index++)
            {
                if (playId == episodes.get(index).getId())
                {
                    episodeIndex = index;
                    break;
                }
            }
            // When no episode id matches playId, episodeIndex keeps its previous value, which is 0
            // for a fresh album.
            currentEpisode = episodes.get(episodeIndex);
            episodeNumber = currentEpisode.getEpisode();
        }
        else
        {
            return -1;
        }
        return sourceId;
    }

    /**
     * 播放源的名称
     */
    private String sourceName;

    /**
     * 刷新播放的titleText
     */
    private void refreshTitle(String episodeName)
    {
        // Updates the source label and title for currentEpisode, and marks episodeIndex as
        // selected in the adapter built for this showType.
        String source = SourceUtils.getSourceName(currentEpisode.getSourcdId());
        sourceText.setText(source + episodeName);
        /*
         * 综艺节目和连续剧,采用另一套显示方式
         */
        if (showType == 3)
        {
            if (movieInfoFragment != null)
            {
                movieInfoFragment.selectItem(episodeIndex);
            }
            titleText.setText(movieInfo.getAlbumname() + "  " + currentEpisode.getTvName());
            tvAdapter.setSelected(episodeIndex);
            tvAdapter.notifyDataSetChanged();
        }
        else if (showType == 2)
        {
            titleText.setText(movieInfo.getAlbumname());
            tvAdapter.setSelected(episodeIndex);
            tvAdapter.notifyDataSetChanged();
        }
        else if (showType == 1)
        {
            titleText.setText(movieInfo.getAlbumname() + "  第" + currentEpisode.getEpisode() + "集");
            if (movieInfoFragment != null)
            {
                movieInfoFragment.selectItem(episodeIndex);
            }
            episodeNumberAdapter.setSelectedPosition(episodeIndex);
            episodeNumberAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 设置电影图源，解析图源url
     */
    private void setupEpisodes(boolean isHaveEpisodes)
    {
        // Chooses a source, shows album info, sizes the episode drawer and builds the adapter for
        // showType. An album without sources shows state 5 and info with source -1. When
        // chooseSource returns -1, only the collect icon changes.
        if (movieInfo != null)
        {
            updateCollectIcon();
            if (movieInfo.getSourceInfos() != null && movieInfo.getSourceInfos().size() > 0)
            {
                sourceId = chooseSource(movieInfo.getSourceInfos());
                if (sourceId >= 0)
                {
                    showMovieInfo(showType, sourceId);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) episodeScroll.getLayoutParams();
                    // The drawer is four fifths of the screen width, for example 864 px on a 1080
                    // px screen.
                    lp.width = (int) (ScreenMetrics.screenWidth * 4.0F / 5.0F);
                    episodeScroll.setLayoutParams(lp);
                    if (showType == 1)
                    {
                        // A new adapter is made on each call. Both kinds wrap the shared episodes
                        // list.
                        episodeNumberAdapter = new MovieSeriesAdapter(this, episodes, true);
                        episodeGrid.setAdapter(episodeNumberAdapter);
                    }
                    else
                    {
                        tvAdapter = new EpisodeAdapter(this, episodes, showType, movieInfo.getAlbumname());
                        episodeList.setAdapter(tvAdapter);
                    }
                }
            }
            else
            {
                changePlayState(5);
                showMovieInfo(showType, -1);
            }
        }
    }

    private void updatePlayIcons(boolean playing)
    {
        // Sets both the full-screen and the portrait buttons. Nothing changes while there is no
        // player.
        if (player != null)
        {
            if (playing)
            {
                /**
                 * 更新播放或者暂停按钮
                 */
                playPauseButton.setImageResource(R.drawable.pause_2);
                playButton.setImageResource(R.drawable.pause_1);
            }
            else
            {
                /**
                 * 更新暂停或者播放按钮
                 */
                playPauseButton.setImageResource(R.drawable.play_2);
                playButton.setImageResource(R.drawable.play_1);
            }
        }
    }

    private void adjustVolume(boolean isAdd)
    {
        // Moves one unit per call, clamped to 0..maxVolume. Setting the seek bar below fires
        // volumeListener, which applies the level to the music stream.
        int volume = volumeSeekBar.getProgress();
        if (isAdd)
        {
            volume++;
            if (volume > maxVolume)
            {
                volume = maxVolume;
            }
        }
        else
        {
            volume--;
            if (volume < 0)
            {
                volume = 0;
            }
        }
        tipHelper.cancelToast();
        operationVolumeView.setVisibility(View.VISIBLE);
        volumeHideHandler.removeMessages(10);
        volumeHideHandler.sendEmptyMessageDelayed(10, 3000);
        /**
         * 调整操作显示声音或进度大小
         */
        ViewGroup.LayoutParams layoutParams = operationPercent.getLayoutParams();
        // Bar width follows volume / maxVolume. Volume 5 of 15 on a 300 px track gives 100 px.
        layoutParams.width = findViewById(R.id.operation_full).getLayoutParams().width * volume / maxVolume;
        operationPercent.setLayoutParams(layoutParams);
        volumeSeekBar.setProgress(volume);
        if (volume == 0)
        {
            operationIcon.setImageResource(R.drawable.video_volumn_no);
        }
        else
        {
            operationIcon.setImageResource(R.drawable.video_volumn);
        }
    }

    /**
     * Hides the operation overlay on any message. adjustVolume and adjustBrightness both post what
     * 10 with a 3 s delay.
     */
    private Handler volumeHideHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            operationVolumeView.setVisibility(View.GONE);

        }
    };

    /**
     * 加载所有图源和集数
     */
    private void loadEpisodes(int sourceId)
    {
        /*
         * 获取电影的播放历史
         */
        HashMap<String, PlaybackRecord> playbackRecords = recordDb.getRecordsByAlbumId(String.valueOf(movieInfo.getAlbumid()));
        // Copies saved position and record date onto each episode of the matching source, then
        // replaces the contents of episodes. These objects belong to movieInfo's source list, so
        // the values stay on them. If no source matches, episodes and sourceName are left
        // unchanged.
        for (SourceInfo sourceInfo : movieInfo.getSourceInfos())
        {
            if (sourceInfo.getSourceId() == sourceId)
            {
                List<MovieSimplesInfo> simplesInfos = sourceInfo.getTvSimples();
                for (MovieSimplesInfo simplesInfo : simplesInfos)
                {
                    // History keys are "albumId_tvId_sourceId". Album 100, episode 7, source 3
                    // looks up "100_7_3".
                    PlaybackRecord record = playbackRecords.get(movieInfo.getAlbumid() + "_" + simplesInfo.getId() + "_" + simplesInfo.getSourcdId());
                    if (null != record)
                    {
                        simplesInfo.setPosition(record.getPosition());
                        simplesInfo.setRecordDate(record.getRecordedDate());
                    }
                }
                episodes.clear();
                episodes.addAll(simplesInfos);
                if (movieInfoFragment != null)
                {
                    movieInfoFragment.clearSelection();
                }
                sourceName = sourceInfo.getSourceName();
            }
        }
    }

    private void releaseAll()
    {
        // Cancels both URL tasks so a late answer cannot start an old episode, then releases the
        // player.
        if (loadPlayUrlTask != null)
        {
            loadPlayUrlTask.cancel(true);
        }
        if (parseSourceTask != null)
        {
            parseSourceTask.cancel(true);
        }
        releasePlayer();
    }

    private void releasePlayer()
    {
        // Runs only while a surface holder exists; otherwise the player and its flags stay as they
        // are.
        if (player != null && surfaceHolder != null)
        {
            player.stop();
            try
            {
                // Draws one CLEAR-mode frame over the surface so the last video frame does not
                // stay on screen. Failures here are only logged.
                Canvas c = surfaceHolder.getSurface().lockCanvas(null);
                Paint p = new Paint();
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                if (c != null)
                {
                    c.drawPaint(p);
                }
                surfaceHolder.getSurface().unlockCanvasAndPost(c);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // After release the player, video size, flags and progress are all reset, so the next
            // playVideoUrl starts clean.
            player.reset();
            player.release();
            player.setDisplay(null);
            player = null;
            videoWidth = 0;
            videoHeight = 0;
            prepared = false;
            preparing = false;
            progressBar.setProgress(0);
        }
    }

    /**
     * 初始化屏幕亮度条
     */
    private void initBrightnessBar()
    {
        // 初始化亮度seekbar
        int brighness = ScreenBrightness.getBrightness(this);
        // Brightness range is 0..255. Setting the starting progress fires brightnessListener,
        // which writes the current value back to the window.
        brightnessStep = (float) ScreenMetrics.screenWidth * 2 / 255;
        brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.brightness_seekBar);
        brightnessSeekBar.setMax(255);
        brightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);
        brightnessSeekBar.setProgress(brighness);
    }

    private void updateCollectIcon()
    {
        // Uses the same whole-id "|id|" test as toggleCollect.
        boolean willSet = false;
        if ((PrefsUtils.getString("MyCollectId", context, "") + "|").indexOf("|" + movieInfo.getStringAlbumid() + "|") != -1)
        {
            willSet = true;
        }
        if (willSet)
        {
            collectButton.setImageResource(R.drawable.collect_2);
        }
        else
        {
            collectButton.setImageResource(R.drawable.collect_1);
        }
    }

    private boolean startProgressTimer()
    {
        // Returns false while a timer already runs. playWithWifi and playWithMobile restart
        // playback only when this returns true, that is on the first call after stopProgressTimer,
        // such as after onPause.
        if (progressTimer != null)
        {
            return false;
        }
        if (progressTimer == null)
        {
            progressTimer = new Timer();
        }
        if (progressTask != null)
        {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTask == null)
        {
            progressTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Read once: the UI thread may set player to null meanwhile.
                    IMediaPlayer player = NewMovieDetail.this.player;
                    if (prepared && player != null && !userSeeking)
                    {
                        // The max is set once, when it is still 0, since the duration may be
                        // unknown before prepare. preparedListener also sets it.
                        if (progressBar.getMax() == 0)
                        {
                            progressBar.setMax((int) player.getDuration());
                            playTipController.setFirstTipHideTime((int) player.getDuration());
                        }
                        progressBar.setProgress((int) player.getCurrentPosition());
                    }
                }
            };
        }
        if (progressTimer != null && progressTask != null)
        {
            // First tick after 100 ms, then every 1000 ms, on the Timer's own thread.
            progressTimer.schedule(progressTask, 100, 1000);
        }
        return true;
    }

    private void stopProgressTimer()
    {
        // Stops the ticks, then saves the position. saveWatchRecord also pauses the player.
        if (progressTimer != null)
        {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null)
        {
            progressTask.cancel();
            progressTask = null;
        }
        saveWatchRecord();
    }

    private void saveWatchRecord()
    {
        /**
         * 保存电影播放记录
         */
        if (player != null && (prepared || networkLost))
        {
            /*
             * 暂停播放，修改暂停图标，保存记录
             */
            if (player.isPlaying())
            {
                // Pauses before saving, so every caller of this method leaves playback paused.
                player.pause();
                updatePlayIcons(false);
            }
            int position = (int) player.getCurrentPosition();
            // Only a positive position is saved, and only for a valid index.
            if (position > 0 && episodeIndex < episodes.size())
            {
                PlaybackRecord record = new PlaybackRecord();
                record.setAlbumId(String.valueOf(movieInfo.getAlbumid()));
                record.setEpisode(currentEpisode.getEpisode());
                episodes.get(episodeIndex).setRecordDate(System.currentTimeMillis());
                /*
                 * 距离播放完全差10秒时，认为本集完全播放完毕
                 */
                if (Math.abs(position - (int) player.getDuration()) < 10000)
                {
                    // Within 10 s of the end counts as finished and saves position 0, so the next
                    // play starts at the beginning. Duration 2,700,000 ms and position 2,695,000
                    // ms differ by 5000, so the episode is finished.
                    record.setFinished(1);
                    position = 0;
                }
                else
                {
                    record.setFinished(0);
                }
                // The episode object gets the same position as the database, so the lists and the
                // next resume agree.
                episodes.get(episodeIndex).setPosition(position);
                record.setRecordedDate(System.currentTimeMillis());
                record.setPosition(position);
                record.setSourceId(String.valueOf(currentEpisode.getSourcdId()));
                record.setShowType(showType);
                record.setAlbumName(movieInfo.getAlbumname());
                record.setIconUrl(movieInfo.getPicurl());
                record.setTvId(String.valueOf(currentEpisode.getId()));
                record.setTvName(currentEpisode.getTvName());
                recordDb.savePlaybackRecord(record);
            }
        }
    }

    /**
     * Receives task results; created in onCreate with a weak reference to this activity.
     */
    private MyHandler handler;

    private void playNextEpisode()
    {
        // Plays the next episode, or the first related title after the last one. youkuTipShowing
        // is passed on so an open dialog defers the start.
        if (episodeIndex < episodes.size() - 1)
        {
            playEpisode(episodeIndex + 1, youkuTipShowing);
            setControlsVisible(false);
            if (youkuTipShowing)
            {
                changePlayState(4);
            }
        }
        else if (relatedMovies != null)
        {
            playRelatedMovie(0);
        }
        playTipLayout.setVisibility(View.GONE);
    }

    private void playWithWifi()
    {
        // Requests the album once, with carrier status 0 on Wi-Fi.
        orderIfAllowed(0);
        // Restarts only if the timer was newly started and something was playing or pending. After
        // onPause this resumes playback with a freshly fetched URL.
        if (startProgressTimer() && (preparing || prepared || waitingSource || networkLost))
        {
            if (!youkuTipShowing) {
                startPlayback();
            }
        }
    }

    /**
     * Set when playWithMobile tears the player down. The carrier callback then either asks the
     * user or resumes, and clears it.
     */
    boolean switchedToMobile = false;

    public void playWithMobile()
    {
        // 切换到移动网络时先释放播放器
        if (!pendingOrderDialog && player != null && (prepared || preparing))
        {
            // Pauses, saves the position and releases the player before any data is spent on
            // mobile. The dialog-pending check keeps this from happening twice.
            if (player.isPlaying())
            {
                player.pause();
                updatePlayIcons(false);
            }
            saveWatchRecord();
            if (surfaceHolder != null)
            {
                player.stop();

                try
                {
                    player.reset();
                    player.release();
                    player.setSurface(null);
                    player = null;
                    prepared = false;
                    preparing = false;
                }
                catch (Exception e)
                {
                    LogUtils.logDebug("tag", "playWithMobile exception");
                    e.printStackTrace();
                }
            }
            switchedToMobile = true;
        }
        // 检查运营商状态
        new CarrierCheckTask(this, new Handler()
        {
            // what 11 carries a CarrierCheck. Its status, attribution code and 4G flag are stored,
            // and ProxyUtil.applyConfig applies it before playback restarts.
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 11)
                {
                    CarrierCheck check = (CarrierCheck) msg.obj;
                    carrierStatus = check.getStatus();
                    attributionCode = check.getAttributionCode();
                    if (check.getConfig() != null)
                    {
                        support4gFreeFlow = check.getConfig().getSupport4gOrderFreeFlow();
                    }
                    // 应用运营商配置
                    ProxyUtil.applyConfig(NewMovieDetail.this, check);
                    // 访问流量包月状态
                    orderIfAllowed(check.getStatus());

                    // Same restart rule as playWithWifi, now that the carrier status is known.
                    if (startProgressTimer() && (preparing || prepared || waitingSource || networkLost))
                    {
                        if (!youkuTipShowing) {
                            startPlayback();
                        }
                    }
                    // After a switch to mobile with status 1, playback resumes straight away and
                    // the ask dialog below is skipped.
                    if (switchedToMobile && check.getStatus() == 1)
                    {
                        if (!"0431_01".equals(attributionCode))
                        {
                            tipHelper.showToast("您已订购流量包月，可安心观看视频哦");
                        }
                        // 直接开始以流量包月方式进行播放
                        startPlayback();
                        switchedToMobile = false;
                        return;
                    }
                    else if (networkLost)
                    {
                        networkLost = false;
                    }
                }
                else
                {
                    tipHelper.showToast("  获取配置失败.... ");
                }
                // Without status 1, the user is asked through the dialog unless the ask_again_3g
                // preference was turned off.
                if (switchedToMobile)
                {
                    switchedToMobile = false;
                    if (PrefsUtils.getBoolean("ask_again_3g", NewMovieDetail.this, true))
                    {
                        orderDialog.getDialog(NewMovieDetail.this, support4gFreeFlow).show();
                        // Marks the dialog as the mobile one, so firstItem turns off ask_again_3g.
                        dialogAction = 2;
                        pendingOrderDialog = true;
                    }
                    else
                    {
                        startPlayback();
                    }
                }
            }
        }).execute(new Void[0]);
    }

    public MovieInfo getMovieInfo() {
        return movieInfo;
    }

    /**
     * Shows a new MovieDetailFragment with this key. Keys used here: 0 playing, 1 on
     * startPlayback, 2 buffering, 3 paused, 4 waiting, 5 error or no source, 6 cannot play.
     * commitAllowingStateLoss lets callbacks call this after state was saved without an
     * IllegalStateException.
     */
    public void changePlayState(final int key) {
        try {
            playStateFragment = new MovieDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("key", key);
            playStateFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.play_state_fragment, playStateFragment);
            transaction.commitAllowingStateLoss();
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtils.logDebug("tag", "changePlayState Exception, state = " + key);
        }
    }

    public void showMovieInfo(int contentType, int sourceId) {
        try {
            // The fragment is created only once, so later calls only push data.
            if (movieInfoFragment == null) {
                movieInfoFragment = new MovieInfoFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.movie_info_fragment, movieInfoFragment);
                transaction.commitAllowingStateLoss();
            }
            // The setters below run right after an asynchronous commit. Any exception is logged
            // and swallowed.
            movieInfoFragment.setContentType(contentType);
            movieInfoFragment.showMovieInfo(movieInfo);
            movieInfoFragment.setupListsAndTabs(episodes);
            movieInfoFragment.showSources(movieInfo.getSourceInfos(), sourceId);
            movieInfoFragment.onMovieLoaded(movieInfo);
        } catch (Exception e) {
            LogUtils.logDebug("tag", "Exception");
        }
    }

    AdapterView.OnItemClickListener episodeClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // position indexes episodes directly, since both views use adapters over that list.
            playEpisode(position, false);
            setControlsVisible(false);
        }
    };

    AdapterView.OnItemClickListener relatedClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            playRelatedMovie(position);
        }
    };

    public void playEpisode(int index, boolean youkuTipShowing)
    {
        // Saves the old position before switching.
        MovieSimplesInfo episode = episodes.get(index);
        if (null != episode)
        {
            resetProgress = true;
            saveWatchRecord();
            currentEpisode = episode;
            episodeIndex = index;
            episodeNumber = currentEpisode.getEpisode();
            // On mobile with carrier status 0 the episode is only selected and labelled, and the
            // player is released; nothing plays until the user chooses.
            if (NetworkUtils.isMobile(NewMovieDetail.this) && carrierStatus == 0)
            {
                changePlayState(4);
                seekBarFrame.setVisibility(View.INVISIBLE);
                this.refreshTitle(currentEpisode.getHtml5playurl());
                this.releaseAll();
            }
            else if (!youkuTipShowing)
            {
                this.startPlayback();
            }
        }
        else
        {
            tipHelper.showToast("没有可播的剧集");
        }
    }

    public void playVideoUrl(String url)
    {
        // An empty URL is ignored, so the current player keeps running.
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        LogUtils.logVerbose("tag", url);
        // Any previous player is released first, so at most one exists.
        releasePlayer();
        if (player == null && surfaceHolder != null)
        {
            SimpleMediaPlayer playerIns;
            // 低端机选择系统自带播放器播放
            if (!this.lowMobile) {
                // Range detection is turned off on the IjkMediaPlayer before any data source is
                // set.
                IjkMediaPlayer ijkPlayer = new IjkMediaPlayer();
                ijkPlayer.setAvOption(AvFormatOption_HttpDetectRangeSupport.Disable);
                playerIns = ijkPlayer;
            } else {
                playerIns = new AndroidMediaPlayer();
            }
            player = playerIns;
            // All callbacks go to this activity's listeners, which update the shared flags and UI.
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);
            player.setOnInfoListener(infoListener);
            player.setOnPreparedListener(preparedListener);
            player.setOnSeekCompleteListener(seekCompleteListener);
            player.setOnBufferTimeUpdateListener(bufferListener);
            player.setOnVideoSizeChangedListener(videoSizeListener);
            player.setDisplay(surfaceHolder);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        if (player != null)
        {
            // Both flags are cleared so prepareAsync always runs for the new source. preparing
            // stays true until onPrepared or onError; a throw here is reported as onError.
            prepared = false;
            preparing = false;
            try
            {
                // Any failure from setDataSource or prepareAsync ends in errorListener with (1,
                // 1). That sets errored, shows state 5 and sends an error report.
                player.setDataSource(url);
                if (!prepared && !preparing) {
                    preparing = true;
                    player.prepareAsync();
                }
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                errorListener.onError(player, 1, 1);
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
                errorListener.onError(player, 1, 1);
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                errorListener.onError(player, 1, 1);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                errorListener.onError(player, 1, 1);
            }
        }
    }

    public void showRelatedMovies(List<MovieInfo> movieInfos)
    {
        this.relatedMovies = movieInfos;
        // An empty or null list hides the whole related section.
        if (movieInfos != null && movieInfos.size() > 0)
        {
            relatedLayout.setVisibility(View.VISIBLE);
            if (relatedAdapter == null)
            {
                // The adapter is built once from the first list. Later calls only notify that
                // adapter.
                relatedAdapter = new VarietyEpisodeAdapter(this, movieInfos, showType);
                relatedList.setAdapter(relatedAdapter);
            }
            else
            {
                relatedAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            relatedLayout.setVisibility(View.GONE);
        }
    }

    public void setControlsVisible(boolean visible)
    {
        /**
         * 当前界面是否显示
         */
        if (visible)
        {
            // Full screen shows the lock, the play/pause and next buttons, the source label and
            // the status bar. The collect button moves left of the status layout.
            if (fullScreen)
            {
                lockView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                fullScreenButton.setVisibility(View.GONE);
                fullScreenButtons.setVisibility(View.VISIBLE);
                sourceText.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams collectParams = (RelativeLayout.LayoutParams) collectButton.getLayoutParams();
                // A value of 0 removes the right-alignment rule, so LEFT_OF can take effect.
                collectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                collectParams.addRule(RelativeLayout.LEFT_OF, R.id.layout_device_status);
                collectButton.setLayoutParams(collectParams);

                deviceStatusLayout.setVisibility(View.VISIBLE);
                deviceStatusLayout.setDeviceStatus(NetworkUtils.getNetworkState(context), chargeMonitor.getLevel(), chargeMonitor.isCharging());
            }
            else
            {
                lockView.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playPauseButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                fullScreenButton.setVisibility(View.VISIBLE);
                fullScreenButtons.setVisibility(View.GONE);
                sourceText.setVisibility(View.GONE);
                choose_episodes.setVisibility(View.INVISIBLE);
                volumeLayout.setVisibility(View.INVISIBLE);
                brightnessLayout.setVisibility(View.INVISIBLE);
                episodeScroll.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams collectParams = (RelativeLayout.LayoutParams) collectButton.getLayoutParams();
                collectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                collectButton.setLayoutParams(collectParams);

                deviceStatusLayout.setVisibility(View.INVISIBLE);
            }
            // The seek bar and tips appear only once playback is prepared.
            if (prepared)
            {
                seekBarFrame.setVisibility(View.VISIBLE);
                playTipController.updateTipVisibility(visible);
            }
            else
            {
                seekBarFrame.setVisibility(View.INVISIBLE);
            }
            titleBar.setVisibility(View.VISIBLE);
        }
        else
        {
            lockView.setVisibility(View.GONE);
            // Before prepare the title bar stays, so the back button remains reachable while
            // loading.
            if (prepared) {
                titleBar.setVisibility(View.INVISIBLE);
            }
            seekBarFrame.setVisibility(View.INVISIBLE);
            playTipController.updateTipVisibility(visible);
            episodeScroll.setVisibility(View.INVISIBLE);
            volumeLayout.setVisibility(View.INVISIBLE);
            brightnessLayout.setVisibility(View.INVISIBLE);
            choose_episodes.setImageResource(R.drawable.choose_episodes_style);
        }
    }

    public enum YoukuTipDialogType {
        /**
         * BEFORE_PLAYING is shown before a start, AFTER_PLAYING after completion.
         */
        BEFORE_PLAYING, AFTER_PLAYING
    }

    /**
     * Durations in ms: 60,000 is the tolerance and 2,400,000 the 40-minute target.
     * completionListener compares against them.
     */
    public class YoukuTipDialogConstant {
        /**
         * 时长误差阈值（1分钟）
         */
        public final static int DELTA_THRESHOLD = 1000 * 60;
        /**
         * 40分钟时长
         */
        public final static int FOURTY_MINUTES_LIMIT = 40 * 60 * 1000;
    }

    public boolean showYoukuTip(final YoukuTipDialogType type) {
        // 优酷电影需要二次提示
        boolean show = false;
        // Returns whether the dialog was shown, and callers store that in youkuTipShowing. The
        // before-playing dialog is never shown for four category ids, and each dialog type can be
        // turned off by its own preference.
        if (movieInfo != null) {
            long categoryId = movieInfo.getCategoryid();
            if (type == YoukuTipDialogType.BEFORE_PLAYING &&
                    (categoryId == 10005 || categoryId == 10007 || categoryId == 10011 || categoryId == 10008)) {
                return show;
            }
        }

        if(type == YoukuTipDialogType.BEFORE_PLAYING) {
            show = PrefsUtils.getBoolean("YoukuTipBeforePlaying", context, true);
        } else {
            show = PrefsUtils.getBoolean("YoukuTipAfterPlaying", context, true);
        }

        if (show) {
            // Not cancelable, so one of the two buttons is the only way out. Each clears
            // youkuTipShowing and resumes playback.
            final Dialog youkuTipDialog = new Dialog(context, R.style.dialog_1);
            youkuTipDialog.setCancelable(false);
            if (type == YoukuTipDialogType.BEFORE_PLAYING) {
                youkuTipDialog.setContentView(R.layout.youku_tip_dialog_before_playing);
            } else {
                youkuTipDialog.setContentView(R.layout.youku_tip_dialog_after_playing);
            }
            youkuTipDialog.findViewById(R.id.tv_action_no_longer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (type == YoukuTipDialogType.BEFORE_PLAYING) {
                        PrefsUtils.putBoolean("YoukuTipBeforePlaying", false, context);
                    } else {
                        PrefsUtils.putBoolean("YoukuTipAfterPlaying", false, context);
                    }
                    youkuTipDialog.dismiss();
                    youkuTipShowing = false;
                    // && binds before ||, so playback starts on Wi-Fi, or on mobile only with
                    // carrier status 1.
                    if (NetworkUtils.isWifi(context) || NetworkUtils.isMobile(context) && carrierStatus == 1) {
                        startPlayback();
                    }
                }
            });
            youkuTipDialog.findViewById(R.id.tv_action_reminder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    youkuTipDialog.dismiss();
                    youkuTipShowing = false;
                    if (NetworkUtils.isWifi(context) || NetworkUtils.isMobile(context) && carrierStatus == 1) {
                        startPlayback();
                    }
                }
            });
            youkuTipDialog.show();
        }
        return show;
    }

    public int getCarrierStatus() {
        return carrierStatus;
    }

    public void switchSource(int source) {
        // Saves the old position, then loads the new source's episodes and tries to keep the same
        // episode number.
        sourceId = source;
        resetProgress = true;
        saveWatchRecord();
        loadEpisodes(source);
        if (episodes.size() > 0) {
            boolean firstLoad = true;
            episodeIndex = 0;
            // For showType 3 the first item is always taken.
            if (showType == 3)
            {
                currentEpisode = episodes.get(episodeIndex);
                episodeNumber = currentEpisode.getEpisode();
            }
            else if (episodes.get(episodes.size() - 1).getEpisode() >= episodeNumber)
            {
                for (int i = 0; i < episodes.size(); i++)
                {
                    if (episodeNumber == episodes.get(i).getEpisode())
                    {
                        episodeIndex = i;
                        break;
                    }

                }
                currentEpisode = episodes.get(episodeIndex);
            }
            else
            {
                // Watching episode 30 when the new source ends at 24 selects 24. firstLoad false
                // then keeps it from starting by itself.
                episodeIndex = episodes.size() - 1;
                currentEpisode = episodes.get(episodeIndex);
                episodeNumber = currentEpisode.getEpisode();
                firstLoad = false;
            }
            refreshTitle(currentEpisode.getHtml5playurl());

            // 优酷源在播放前提示
            if(source == 3 && movieInfo != null && movieInfo.getSourceInfos().size()>1){
                youkuTipShowing = showYoukuTip(YoukuTipDialogType.BEFORE_PLAYING);
            }
            // Mobile with carrier status 0 only selects the episode and shows state 4.
            if (NetworkUtils.isMobile(NewMovieDetail.this) && carrierStatus == 0)
            {
                changePlayState(4);
                seekBarFrame.setVisibility(View.INVISIBLE);
                this.releaseAll();
            }
            else
            {
                // prepared is cleared here as well, because releasePlayer skips all resets when
                // there is no surface.
                prepared = false;
                this.releaseAll();
                seekBarFrame.setVisibility(View.INVISIBLE);
                if (firstLoad && ! youkuTipShowing)
                {
                    this.startPlayback();
                }
                else
                {
                    changePlayState(4);
                }
            }
        }
    }

    public void adjustVideoSize() {
        // ScreenMetrics holds portrait sizes. In landscape screenHeight is used as the horizontal
        // extent and screenWidth as the vertical one.
        int orientation = getResources().getConfiguration().orientation;
        // Does nothing until the video size is known.
        if (videoWidth > 0 && videoHeight > 0) {
            float videoRatio = (float) videoWidth / videoHeight;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                float screenWidth = ScreenMetrics.screenWidth;
                // Portrait play area height is width squared over height. On 1080x1920 that is
                // 607.5 px, giving an area ratio of about 1.78.
                float videoDisplayHeight = (float) ScreenMetrics.screenWidth / ScreenMetrics.screenHeight * screenWidth;
                float screenRatio = screenWidth / videoDisplayHeight;
                // When GestureUtils.isFlatSwipe holds for the two ratios, a video wider than the
                // area fills the width and others fill the height. Otherwise the width is always
                // filled.
                if (GestureUtils.isFlatSwipe(screenRatio, videoRatio)) {
                    if (videoRatio > screenRatio) {
                        // 横屏视频的话调整宽度
                        int displayHeight = (int) (screenWidth / videoRatio);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                        layoutParams.height = displayHeight;
                        layoutParams.width = (int) screenWidth;
                        videoSurface.setLayoutParams(layoutParams);
                    } else {
                        // 竖屏视频按播放区域高度显示
                        int videoDisplayWidth = (int) (videoDisplayHeight * videoRatio);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                        layoutParams.height = (int) videoDisplayHeight;
                        layoutParams.width = videoDisplayWidth;
                        videoSurface.setLayoutParams(layoutParams);
                    }
                } else {
                    // 电影铺满宽度
                    int displayHeight = (int) (screenWidth / videoRatio);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                    layoutParams.height = displayHeight;
                    layoutParams.width = (int) screenWidth;
                    videoSurface.setLayoutParams(layoutParams);
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int videoDisplayWidth = 0, videoDisplayHeight = 0;
                // In landscape a 1280x720 video (ratio 1.78) on 1080x1920 gets width 1920 and
                // height 1920 / 1.78 = 1080.
                float screenRatio = (float) ScreenMetrics.screenHeight / ScreenMetrics.screenWidth;
                if (GestureUtils.isFlatSwipe(screenRatio, videoRatio)) {
                    if (videoRatio > screenRatio) {
                        // 横屏视频的话调整宽度
                        videoDisplayWidth = ScreenMetrics.screenHeight;
                        videoDisplayHeight = (int) (ScreenMetrics.screenHeight / videoRatio);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                        layoutParams.height = videoDisplayHeight;
                        layoutParams.width = videoDisplayWidth;
                        videoSurface.setLayoutParams(layoutParams);
                    } else {
                        // 按屏幕高度显示
                        videoDisplayHeight = ScreenMetrics.screenWidth;
                        videoDisplayWidth = (int) (ScreenMetrics.screenWidth * videoRatio);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                        layoutParams.height = videoDisplayHeight;
                        layoutParams.width = videoDisplayWidth;
                        videoSurface.setLayoutParams(layoutParams);
                    }
                } else {
                    // 电影铺满全屏
                    videoDisplayWidth = ScreenMetrics.screenHeight;
                    videoDisplayHeight = (int)(ScreenMetrics.screenHeight / videoRatio);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
                    layoutParams.height = videoDisplayHeight;
                    layoutParams.width = videoDisplayWidth;
                    videoSurface.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public void orderIfAllowed(int status)
    {
        // Does nothing once the album arrived or a request is pending. playRelatedMovie clears
        // both flags so the next album is fetched.
        if (!carrierChecked && !orderRequested)
        {
            requestFlowOrder(status);
        }
    }

    public String getNextTitle()
    {
        // Returns the next episode's label, else the first related title, else null.
        if (episodes != null && episodeIndex < episodes.size() - 1)
        {
            return buildEpisodeTitle(episodes.get(episodeIndex + 1));
        }
        else if (relatedMovies != null && !relatedMovies.isEmpty())
        {
            MovieInfo nextMovie = relatedMovies.get(0);
            if (nextMovie != null)
            {
                return nextMovie.getAlbumname();
            }
        }
        return null;
    }

    public void requestFlowOrder(int status)
    {
        // Shows the fragment's progress indicator; MyHandler hides it on every message.
        // orderRequested blocks a second request.
        movieInfoFragment.setProgressVisible(View.VISIBLE);
        new AlbumMoviesTask(context, handler, movieInfo.getAlbumid(), status).execute(new Void[0]);
        orderRequested = true;
    }

    public void scheduleHideControls()
    {
        // The countdown restarts on each call; hideHandler works out which message may hide.
        lastTouchTime = System.currentTimeMillis();
        hideHandler.sendEmptyMessageDelayed(0, TOUCH_TIME);
    }

    public void playRelatedMovie(int index)
    {
        // Saves the old album's position first. Switching needs prepared playback and a valid
        // non-null entry, otherwise state 6 is shown.
        saveWatchRecord();
        boolean success = true;
        if (prepared && relatedMovies != null && index >= 0 && index < relatedMovies.size() && relatedMovies.get(index) != null)
        {
            resetProgress = true;
            movieInfo = relatedMovies.get(index);
            // Clearing both flags lets orderIfAllowed fetch the new album. Network 0 goes through
            // playWithMobile and 1 through playWithWifi; with no network nothing is requested.
            orderRequested = false;
            carrierChecked = false;
            episodeIndex = 0;
            episodeNumber = 0;
            // 根据网络类型继续播放
            int network = NetworkUtils.getNetworkType(context);
            if (network == 0)
            {
                playWithMobile();
            }
            else if (network == 1)
            {
                playWithWifi();
            }
            if (movieInfoFragment != null)
            {
                movieInfoFragment.setFirstLoad(true);
            }
            setControlsVisible(false);
        }
        else
        {
            success = false;
        }
        // On failure full screen is left through zoomOutButton, otherwise the controls are shown.
        if (!success)
        {
            // 不能播放这个电影
            changePlayState(6);
            prepared = false;
            if (fullScreen)
            {
                zoomOutButton.performClick();
            }
            else
            {
                setControlsVisible(true);
            }
        }
        playTipLayout.setVisibility(View.GONE);
    }

    public void startPlayback()
    {
        // errored is cleared so the next onPrepared counts.
        errored = false;
        MovieSimplesInfo movie = currentEpisode;
        if (movie == null)
        {
            // Without an episode, MyHandler's what 4 path shows the failure, unless an album
            // request is still pending and may supply one.
            if (!orderRequested)
            {
                handler.sendEmptyMessage(4);
            }
        }
        else
        {
            // Locked full screen keeps the title hidden while loading.
            if (locked && fullScreen)
            {
                titleBar.setVisibility(View.INVISIBLE);
            }
            else
            {
                titleBar.setVisibility(View.VISIBLE);
            }
            seekBarFrame.setVisibility(View.INVISIBLE);
            changePlayState(1);

            waitingSource = true;
            // Only the newest request may answer, so both pending tasks are cancelled.
            if (loadPlayUrlTask != null)
            {
                loadPlayUrlTask.cancel(true);
            }
            if (parseSourceTask != null)
            {
                parseSourceTask.cancel(true);
            }
            String parseSource = "";
            if(!lowMobile){
                parseSource = PrefsUtils.getString("ServerParseSource", NewMovieDetail.this, "");
            } else {
                parseSource = PrefsUtils.getString("LowServerParseSource", NewMovieDetail.this, "");
            }
            // sourceName is compiled as a regular expression and searched anywhere in the stored
            // pattern string. A match sends the request to PlayUrlTask. MyHandler then plays the
            // answer on what 2 or reports an error on what 8.
            Pattern pattern = Pattern.compile(sourceName);
            Matcher matcher = pattern.matcher(parseSource);
            if (matcher.find())
            {
                parseSourceTask = new PlayUrlTask(movie, handler, context);
                parseSourceTask.execute(new Void[0]);
            }
            else
            {
                loadPlayUrlTask = new LoadPlayUrlTask(movie, handler, context);
                loadPlayUrlTask.execute(new Void[0]);
            }
            playTipController.reset();
            // 显示提示播放
            if (currentEpisode != null && currentEpisode.getPosition() > 0 && resetProgress)
            {
                // The resume tip shows only once per resetProgress, here with the saved position.
                playTipController.showBeforePlayTips(currentEpisode.getPosition());
                resetProgress = false;
            }
        }
    }

    IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(IMediaPlayer mp)
        {
            // The after-playing tip is shown only for an album whose single source has id 3 and
            // whose duration lies within a minute of 40 minutes. 2,430,000 ms differs by 30,000,
            // so it shows.
            if (movieInfo != null && movieInfo.getSourceInfos().size() == 1 && movieInfo.getSourceInfos().get(0).getSourceId() == 3 &&
                    Math.abs((int) mp.getDuration() - YoukuTipDialogConstant.FOURTY_MINUTES_LIMIT) < YoukuTipDialogConstant.DELTA_THRESHOLD) {
                youkuTipShowing = showYoukuTip(YoukuTipDialogType.AFTER_PLAYING);
            }

            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, completion is treated as an error, so it does not advance.
            if (connectivityManager.getActiveNetworkInfo() == null) {
                errorListener.onError(player, 1, 1);
            } else {
                // Advances only while prepared, to the next episode or to the first related title.
                if (episodeIndex < episodes.size() - 1 && prepared) {
                    playEpisode(episodeIndex + 1, youkuTipShowing);
                    if (youkuTipShowing) {
                        changePlayState(4);
                    }
                } else if (prepared) {
                    playRelatedMovie(0);
                }
            }

        }
    };

    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Takes the player's reported size rather than the callback arguments, then relays out
            // the surface.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            adjustVideoSize();
        }

    };

    IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener()
    {
        @Override
        public void onSeekComplete(IMediaPlayer mp)
        {
        }
    };

    /**
     * Resume point from the what 2 episode. onPrepared applies it once and then clears it.
     */
    private int seekPosition;

    IMediaPlayer.OnBufferTimeUpdateListener bufferListener = new IMediaPlayer.OnBufferTimeUpdateListener()
    {
        @Override
        public void OnBufferTimeUpdate(int percent)
        {
            if (playStateFragment != null)
                playStateFragment.showPercent(percent);
        }
    };

    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(IMediaPlayer mp)
        {
            // Runs only if no error came since startPlayback.
            if (!errored)
            {
                prepared = true;
                preparing = false;
                // Cleared so progressListener recomputes the drag scale for the new duration.
                seekScale = 0;
                changePlayState(0);
                progressBar.setMax((int) mp.getDuration());
                if (seekPosition > 0)
                {
                    mp.seekTo(seekPosition);
                }
                seekPosition = 0;
                player.start();
                playTipController.setFirstTipHideTime((int) player.getDuration());
                updatePlayIcons(true);
                // Locked or full screen hides the title; otherwise the seek bar is shown. The
                // auto-hide countdown starts either way.
                if (locked || fullScreen)
                {
                    titleBar.setVisibility(View.INVISIBLE);
                }
                else
                {
                    seekBarFrame.setVisibility(View.VISIBLE);
                }
                scheduleHideControls();
            }
        }
    };

    final Handler bufferHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            // A minute of buffering without MEDIA_INFO_BUFFERING_END saves the position and
            // requests the URL again, unless the tip dialog is open.
            if (msg.what == Buffer_SIGN)
            {
                LogUtils.logDebug("tag", "Buffer_SIGN, loadMovieSource");
                saveWatchRecord();
                if (!youkuTipShowing) {
                    startPlayback();
                }
            }
        }
    };

    IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener()
    {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra)
        {
            switch (what)
            {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                changePlayState(2);
                Message msg = Message.obtain();
                msg.what = Buffer_SIGN;
                // Each buffering start arms the watchdog, and buffering end removes it.
                bufferHandler.sendMessageDelayed(msg, 1000 * 60);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                changePlayState(0);
                bufferHandler.removeMessages(Buffer_SIGN);
                break;

            default:
                break;
            }
            // Returns false in every case.
            return false;
        }

    };

    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(IMediaPlayer player, int whatError, int extra)
        {
            LogUtils.logWarn("ERROR", "whatError :" + whatError + ", extra:" + extra);
            // Both flags are cleared, and errored blocks a late onPrepared.
            preparing = false;
            prepared = false;
            errored = true;

            if (networkLost) {
                stopProgressTimer();
            } else {
                LogUtils.logDebug("tag", "retryTimes = " + retryTimes);
                // Error -10000 gets one retry through startPlayback. A second one in a row resets
                // the counter and falls through to the report.
                if (whatError == -10000 && retryTimes < 1) {
                    retryTimes++;
                    startPlayback();
                    return true;
                }
                retryTimes = 0;
            }

            // Shows state 5 and sends the album, episode and URL to PlayErrorReportTask with
            // status code 1.
            changePlayState(5);
            PlayErrorInfo errorInfo = new PlayErrorInfo();
            errorInfo.setAlbumId(movieInfo.getAlbumid());
            errorInfo.setAlbumName(movieInfo.getAlbumname());
            errorInfo.setTvId(currentEpisode.getId());
            errorInfo.setTvName(currentEpisode.getTvName());
            errorInfo.setUrl(currentEpisode.getMp4Url());
            errorInfo.setStatusCode(1);
            new PlayErrorReportTask(context, errorInfo).execute(new Void[0]);
            return false;
        }
    };

    /**
     * 播放seek进度改变的监听器
     */
    SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener()
    {
        // Runs for timer updates and user drags alike. It refreshes both time labels and, when
        // seekScale is 0, sets it to screenHeight * 2 / duration px per ms. With 1920 px and
        // 1,800,000 ms, a 100 px drag moves about 46.9 s, and a full-width drag half the duration.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (player != null)
            {
                int duration = (int) player.getDuration();
                int leaveTime = duration - progress;
                // Clamped so a position past the duration shows 0 left.
                if (leaveTime < 0)
                {
                    leaveTime = 0;
                }
                timeUsedText.setText(MobileOS.formatTime(progress));
                timeLeftText.setText(MobileOS.formatTime(leaveTime));
                if (seekScale == 0)
                {
                    seekScale = (float) ScreenMetrics.screenHeight / duration * 2;
                }
                if (!userSeeking)
                {
                    // During playback the next-episode tip appears when the controller accepts
                    // this position.
                    if (playTipController.isShowBeforePlayTips(progress))
                    {
                        playTipController.showNextEpisodeTips(getNextTitle());
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            userSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            userSeeking = false;
            // Seeks to the released thumb, resets the tips and resumes if paused.
            if (prepared && player != null && seekBar != null)
            {
                player.seekTo(seekBar.getProgress());
                playTipController.reset();
                if (!player.isPlaying())
                {
                    player.start();
                    updatePlayIcons(true);
                }
            }
        }
    };

    float seekScale = 0;

    @Override
    public void finishActivity(int requestCode)
    {
        // Delegates to ActivityStack with the request code.
        ActivityStack.getInstance().finishTop(requestCode);
    }

    /**
     * 初始化音量
     */
    public void initVolume()
    {
        // Reads the music stream's maximum and current level. volumeButton must already be
        // assigned, which onCreate does before calling this.
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volume_seekBar);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeStep = (int) ((float) ScreenMetrics.screenWidth / (maxVolume * 2));
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setOnSeekBarChangeListener(volumeListener);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(currentVolume);
        if (currentVolume == 0)
        {
            volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume_no));
        }
        else
        {
            volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume));
        }
    }

    public void initVideoSurface()
    {
        /*
         * 视频播放窗口带手势
         */
        videoSurface = (SurfaceView) findViewById(R.id.video_surface);
        final GestureHelper gestureDetector = new GestureHelper(context, new MySimpleGesture());
        videoSurface.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Each ACTION_UP re-shows the lock icon when locked and hides both operation
                // overlays.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (fullScreen&&locked)
                    {
                        lockView.setVisibility(View.VISIBLE);
                    }
                    if (operationVolumeView.getVisibility() == View.VISIBLE)
                    {
                        operationVolumeView.setVisibility(View.GONE);
                    }
                    if (operationScheduleView.getVisibility() == View.VISIBLE)
                    {
                        operationScheduleView.setVisibility(View.GONE);
                    }
                }
                // While locked, touches are consumed and never reach the gesture detector.
                return locked ? true : gestureDetector.onTouchEvent(event);
            }
        });

        videoSurface.setBackgroundColor(Color.TRANSPARENT);
        surfaceHolder = videoSurface.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        if (lowMobile) {
            // Only low-end devices use the push-buffer surface type.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            // Reattaches the player when a new surface appears and detaches it when the surface
            // goes.
            if (player != null && holder != null)
            {
                player.setDisplay(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            if (player != null)
            {
                player.setDisplay(null);
            }
        }
    };


    public void resumePlayback()
    {
        // Restarts a prepared player and does nothing while preparing. Otherwise it fetches the
        // URL again.
        if (prepared) {
            if (player != null)
            {
                changePlayState(0);
                player.start();
                updatePlayIcons(true);
            }
        } else if (!preparing) {
            startPlayback();
        }
    }

    public void resumeOrAsk()
    {
        /**
         * 与用户交互，提示是否切换到该网络状态来继续播放
         */
        if (PrefsUtils.getBoolean("ask_again", NewMovieDetail.this, true))
        {
            orderDialog.getDialog(NewMovieDetail.this, support4gFreeFlow).show();
            dialogAction = 1;
        }
        else
        {
            resumePlayback();
        }
    }

    public void togglePlayPause()
    {
        // Ignored until prepared; each branch updates the state fragment and both icons.
        if (prepared && player != null)
        {
            if (player.isPlaying())
            {
                /**
                 * 更新播放或者暂停按钮
                 */
                player.pause();
                changePlayState(3);
                updatePlayIcons(false);
            }
            else
            {
                /**
                 * 更新暂停或者播放按钮
                 */
                player.start();
                changePlayState(0);
                updatePlayIcons(true);
            }
        }
    }

    public void exitPlayer()
    {
        ActivityStack.getInstance().finishLast();
    }

    /**
     * 拖动进度条和调节屏幕手势的监听
     */
    private class MySimpleGesture extends GestureHelper.SimpleGestureListener
    {
        /**
         * Direction codes; the first scroll of each touch fixes one of them.
         */
        public static final int VERTICAL = 1;
        public static final int HORIZONTAL = 0;
        private boolean newTouch = false;
        private int state;
        private float volumeDistance;
        private float seekDist;
        private float brightnessDistance;

        public MySimpleGesture()
        {
            super();
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Only volumeDistance resets here; brightnessDistance carries over between touches.
            newTouch = true;
            volumeDistance = 0f;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // The axis with more movement in the first frame decides whether the whole touch is
            // vertical or horizontal.
            float frameDX = Math.abs(distanceX);
            float frameDY = Math.abs(distanceY);
            if (newTouch)
            {
                newTouch = false;
                if (frameDY > frameDX)
                {
                    state = VERTICAL;
                }
                else
                {
                    state = HORIZONTAL;
                }
            }

            // GestureDetector distances are previous minus current, so a positive distanceY means
            // the finger moved up and the value increases.
            if (state == VERTICAL && fullScreen)
            {
                volumeDistance += distanceY;
                brightnessDistance += distanceY;
                // In landscape the horizontal extent is the portrait screenHeight. The left half
                // controls brightness and the right half volume.
                int middleX = ScreenMetrics.screenHeight / 2;
                if (e1.getRawX() < middleX)
                {
                    // Brightness can move several units per step: 25 px of travel at 8.47 px per
                    // unit is round(2.95) = 3.
                    if (brightnessDistance > brightnessStep)
                    {
                        /**
                         * 亮度增大，向上拖动手指
                         */
                        adjustBrightness(true, Math.round(brightnessDistance / brightnessStep));
                        brightnessDistance = 0f;
                    }
                    else if (brightnessDistance < -brightnessStep)
                    {
                        adjustBrightness(false, Math.round(-brightnessDistance / brightnessStep));
                        brightnessDistance = 0f;
                    }
                }
                else
                {
                    // Volume moves one step each time volumeStep is crossed, then the distance
                    // restarts.
                    if (volumeDistance > volumeStep)
                    {
                        /**
                         * 音量增大，向上拖动手指
                         */
                        adjustVolume(true);
                        volumeDistance = 0f;
                    }
                    else if (volumeDistance < -volumeStep)
                    {
                        adjustVolume(false);
                        volumeDistance = 0f;
                    }
                }
            }
            else if (state == HORIZONTAL && fullScreen && prepared)
            {
                // Leftward drags make seekDist positive and the target earlier. The value is only
                // previewed here; onFling or onScrollUp performs the seek.
                seekDist += distanceX;
                int currentPos = (int) player.getCurrentPosition();
                int duration = (int) player.getDuration();
                // Pixels become ms through seekScale; the result is clamped to 0..duration.
                int newPosition = currentPos - (int) (seekDist / seekScale);
                if (newPosition > duration)
                {
                    newPosition = duration;
                }
                if (newPosition < 0)
                {
                    newPosition = 0;
                }
                /*
                 * 屏幕向右手势滑动，为快进
                 */
                int schedule = R.drawable.speed;
                if (newPosition < currentPos)
                {
                    /*
                     * 否则向左滑动，为快退
                     */
                    schedule = R.drawable.backward;
                }
                operationScheduleView.setVisibility(View.VISIBLE);
                scheduleBg.setBackgroundResource(schedule);
                scheduleText.setText(MobileOS.formatTime(newPosition) + "/" + MobileOS.formatTime(duration));
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // The first tap after entering full screen swaps in the second tip image and clears
            // GestureTip. A later tap while the tip shows only hides it.
            if (PrefsUtils.getBoolean("GestureTip", context, true))
            {
                gestureTip.setImageResource(R.drawable.gesture_tip_2);
                PrefsUtils.putBoolean("GestureTip", false, context);
            }
            else if (gestureTip.isShown())
            {
                gestureTip.setVisibility(View.GONE);
                return false;
            }

            // Title bar visibility decides whether the tap shows or hides the controls.
            if (titleBar.isShown())
            {
                setControlsVisible(false);
            }
            else
            {
                setControlsVisible(true);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            // Acts on the release of the second tap, toggling full screen through the same buttons
            // a user would press.
            if (e.getAction() == MotionEvent.ACTION_UP)
            {
                if (!fullScreen)
                {
                    fullScreenButton.performClick();
                }
                else
                {
                    zoomOutButton.performClick();
                }
            }
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // A horizontal drag in full screen ends by seeking to the clamped target and clearing
            // seekDist for the next drag.
            if (state == HORIZONTAL && prepared && fullScreen)
            {

                int duration = (int) player.getDuration();
                long newLength = (int) player.getCurrentPosition() - ((int) (seekDist / seekScale));
                if (newLength >= duration)
                {
                    newLength = duration;
                }
                if (newLength <= 0)
                {
                    newLength = 0;
                }
                player.seekTo(newLength);
                seekDist = 0f;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScrollUp(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Same seek as onFling, for a drag that ends without a fling.
            if (state == HORIZONTAL && prepared && fullScreen)
            {
                int duration = (int) player.getDuration();
                long newLength = (int) player.getCurrentPosition() - ((int) (seekDist / seekScale));
                if (newLength >= duration)
                {
                    newLength = duration;
                }
                if (newLength <= 0)
                {
                    newLength = 0;
                }
                player.seekTo(newLength);
                seekDist = 0f;
            }
            return super.onScrollUp(e1, e2, distanceX, distanceY);
        }

    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.bt_back:
            case R.id.movie_name:
                // Back button and title leave full screen first and close the player only from
                // portrait.
                if (!fullScreen)
                {
                    exitPlayer();
                }
                else
                {
                    zoomOutButton.performClick();
                }
                break;
            case R.id.bt_collect:
                toggleCollect(movieInfo);
                break;

            case R.id.play:
            case R.id.bt_play:
                togglePlayPause();
                break;
            case R.id.full_screen:
                // Entering full screen hides the info fragment, forces landscape, hides the status
                // bar and switches to the large seek thumb.
                if (!fullScreen)
                {
                    fullScreen = true;
                    if (PrefsUtils.getBoolean("GestureTip", context, true))
                    {
                        gestureTip.setVisibility(View.VISIBLE);
                    }
                    movieInfoContainer.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setControlsVisible(true);
                    choose_episodes.setVisibility(View.VISIBLE);
                    choose_episodes.setImageResource(R.drawable.choose_episodes_style);
                    Drawable drawable = getResources().getDrawable(R.drawable.seek_point_large);
                    progressBar.setThumb(drawable);
                    playTipLayout.showLargeCloseButton();
                }
                break;
            case R.id.zoom_out:
                fullScreen = false;
                // Unlocks first through lockView's own handler, so the controls come back.
                if (locked)
                {
                    lockView.performClick();
                }
                gestureTip.setVisibility(View.GONE);
                movieInfoContainer.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setControlsVisible(true);
                Drawable drawable2 = getResources().getDrawable(R.drawable.seek_point);
                progressBar.setThumb(drawable2);
                playTipLayout.showSmallCloseButton();
                break;
            case R.id.volume:
                if (fullScreen)
                {
                    if (volumeLayout.getVisibility() == View.VISIBLE)
                    {
                        volumeLayout.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        volumeLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.brightness:
                if (fullScreen)
                {
                    if (brightnessLayout.getVisibility() == View.VISIBLE)
                    {
                        brightnessLayout.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        brightnessLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.choose_episodes:
                // INVISIBLE means closed. Opening scrolls to the top and shows the grid for
                // showType 1 and the list otherwise.
                if (episodeScroll.getVisibility() == View.INVISIBLE)
                {
                    choose_episodes.setImageResource(R.drawable.episode_anya);
                    episodeScroll.smoothScrollTo(0, 0);
                    episodeScroll.setVisibility(View.VISIBLE);
                    if (showType == 1)
                    {
                        episodeGrid.setVisibility(View.VISIBLE);
                        episodeList.setVisibility(View.GONE);
                    }
                    else
                    {
                        episodeGrid.setVisibility(View.GONE);
                        episodeList.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    episodeScroll.setVisibility(View.INVISIBLE);
                    choose_episodes.setImageResource(R.drawable.choose_episodes_style);
                }
                break;
            case R.id.btn_next:
                playNextEpisode();
                break;
            case R.id.lock_view:
                // Locking hides the controls but keeps the lock icon visible, so it can be tapped
                // again.
                if (locked)
                {
                    locked = false;
                    setControlsVisible(true);
                    lockView.setImageResource(R.drawable.image_unlock);
                }
                else
                {
                    locked = true;
                    setControlsVisible(false);
                    lockView.setVisibility(View.VISIBLE);
                    lockView.setImageResource(R.drawable.image_lock);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Hides the fragment's progress indicator and refits the surface to the new orientation.
        movieInfoFragment.setProgressVisible(View.GONE);
        adjustVideoSize();
    }

    SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Applies the bar value to the music stream for drags, keys and gestures alike, and
            // switches the muted icon at 0.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), AudioManager.FLAG_VIBRATE);
            if (seekBar.getProgress() == 0)
            {
                volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume_no));
            }
            else
            {
                volumeButton.setImageDrawable(getResources().getDrawable(R.drawable.volume));
            }
            volumeSeekBar.invalidate();
        }
    };

    SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Applies each change to the window; adjustBrightness and initBrightnessBar also pass
            // through here.
            ScreenBrightness.setBrightness(NewMovieDetail.this, progress);
        }
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters here: views are looked up before the init helpers use them, and
        // ScreenMetrics is refreshed before the volume, brightness and layout maths.
        super.onCreate(savedInstanceState);
        context = this;
        // Keeps the screen on while this activity shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        lowMobile = PrefsUtils.getBoolean("IsLowMobile", context, false);
        recordDb = PlaybackDatabase.getOrCreateInstance(this);
        ActivityStack.getInstance().pushActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        handler = new MyHandler(this);
        setContentView(R.layout.new_movie_detail);
        lockView = (ImageView) findViewById(R.id.lock_view);
        lockView.setOnClickListener(clickListener);
        operationVolumeView = findViewById(R.id.operation_volume_brightness);
        operationScheduleView = findViewById(R.id.operation_schedule_brightness);
        operationIcon = (ImageView) findViewById(R.id.operation_bg);
        operationPercent = (ImageView) findViewById(R.id.operation_percent);
        movieInfoContainer = findViewById(R.id.movie_info_fragment);
        tipHelper = new ToastHelper(this);

        // Dialog answers: firstItem turns off the matching ask preference and plays, secondItem
        // plays once, thirdItem shows state 6, fourItem opens BusinessActivity with type "logout".
        orderDialog = new OrderDialog()
        {

            @Override
            public void firstItem()
            {
                if (dialogAction == 1)
                {
                    /**
                     * 以后一律在移动网络下允许用户播放
                     */
                    PrefsUtils.putBoolean("ask_again", false, NewMovieDetail.this);
                }
                else if (dialogAction == 2)
                {
                    PrefsUtils.putBoolean("ask_again_3g", false, NewMovieDetail.this);
                }
                dialogAction = -1;
                pendingOrderDialog = false;
                startPlayback();
            }

            @Override
            public void fourItem()
            {
                Intent intent = new Intent(context, BusinessActivity.class);
                intent.putExtra("type", "logout");
                NewMovieDetail.this.context.startActivity(intent);
                changePlayState(4);
            }

            @Override
            public void secondItem()
            {
                pendingOrderDialog = false;
                dialogAction = -1;
                startPlayback();
            }

            @Override
            public void thirdItem()
            {
                pendingOrderDialog = false;
                dialogAction = -1;
                changePlayState(6);
            }
        };

        sourceText = (TextView) findViewById(R.id.source_layout);
        scheduleText = (TextView) findViewById(R.id.schedule_text);
        scheduleBg = (ImageView) findViewById(R.id.schedule_bg);
        volumeLayout = findViewById(R.id.volume_seekbar_layout);
        brightnessLayout = findViewById(R.id.brightness_seekbar_layout);
        zoomOutButton = (ImageButton) findViewById(R.id.zoom_out);
        titleBar = findViewById(R.id.title);
        seekBarFrame = findViewById(R.id.frame_seekbar);
        choose_episodes = (ImageButton) findViewById(R.id.choose_episodes);
        choose_episodes.setOnClickListener(clickListener);
        episodeScroll = (ScrollView) findViewById(R.id.episode_list_view);
        episodeGrid = (GridViewForScrollView) findViewById(R.id.episode_gridView);
        episodeGrid.setHaveScrollbar(false);

        episodeGrid.setOnItemClickListener(episodeClickListener);
        episodeList = (ListViewForScrollView) findViewById(R.id.episode_list);
        episodeList.setOnItemClickListener(episodeClickListener);
        relatedLayout = (LinearLayout) findViewById(R.id.relative_layout);
        relatedList = (ListViewForScrollView) findViewById(R.id.relative_list);
        relatedList.setOnItemClickListener(relatedClickListener);
        deviceStatusLayout = (DeviceStatusLayout) findViewById(R.id.layout_device_status);
        // The "movieInfo" extra is required; the title line below reads it at once.
        movieInfo = (MovieInfo) getIntent().getParcelableExtra("movieInfo");
        timeUsedText = (TextView) findViewById(R.id.time_used);
        timeLeftText = (TextView) findViewById(R.id.time_leave);
        playButton = (ImageButton) findViewById(R.id.play);
        playButton.setOnClickListener(clickListener);
        fullScreenButton = (ImageButton) findViewById(R.id.full_screen);
        fullScreenButtons = findViewById(R.id.layout_full_screen_buttons);
        gestureTip = (ImageView) findViewById(R.id.gesture_tip);
        backButton = (ImageButton) findViewById(R.id.bt_back);
        collectButton = (ImageButton) findViewById(R.id.bt_collect);
        sourceButton = (Button) findViewById(R.id.source_choose);
        volumeButton = (ImageButton) findViewById(R.id.volume);
        brightnessButton = (ImageButton) findViewById(R.id.brightness);
        playPauseButton = (ImageButton) findViewById(R.id.bt_play);
        resolutionButton = (Button) findViewById(R.id.resolution_choose);
        sourceButton.setOnClickListener(clickListener);
        volumeButton.setOnClickListener(clickListener);
        brightnessButton.setOnClickListener(clickListener);
        playPauseButton.setOnClickListener(clickListener);
        nextButton = (ImageButton) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(clickListener);
        resolutionButton.setOnClickListener(clickListener);
        fullScreenButton.setOnClickListener(clickListener);
        zoomOutButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        collectButton.setOnClickListener(clickListener);
        progressBar = (SeekBar) findViewById(R.id.seekBar);
        titleText = (TextView) findViewById(R.id.movie_name);
        titleText.setText(movieInfo.getAlbumname());
        progressBar.setOnSeekBarChangeListener(progressListener);
        titleText.setOnClickListener(clickListener);
        playTipLayout = (PlayTipLayout) findViewById(R.id.play_tip_layout);
        playTipController = new PlayTipManager(playTipLayout);

        carrierChecked = false;
        // Must run before the three init helpers, since they size their steps from the screen
        // width.
        ScreenMetrics.updateScreenMetrics(this);
        initVideoSurface();
        initVolume();
        initBrightnessBar();
        // With 1080x1920, width = 1080 / 1.778 = 607.5 and weight = (1920 - 607.5) / 607.5 ≈ 2.16.
        // That makes the video frame's layout weight about 216.
        float scale = (float) ScreenMetrics.screenHeight / ScreenMetrics.screenWidth;
        int height = ScreenMetrics.screenWidth;
        float width = height / scale;

        float weight = (ScreenMetrics.screenHeight - width) / width;
        videoLayout = (VideoRelativeLayout) findViewById(R.id.frame_paly_layout);
        videoLayout.setOnVideoTouchListene(new VideoRelativeLayout.VideoTouchListener()
        {
            @Override
            public void onVideoTouch(View v)
            {
                scheduleHideControls();
            }
        });
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        layoutParams.weight = weight * 100;
        videoLayout.setLayoutParams(layoutParams);
        // Sets up the info fragment before any album data arrives, so later code can use
        // movieInfoFragment.
        showMovieInfo(showType, -1);
        chargeMonitor = new BatteryMonitor(this);
        chargeMonitor.setListener(new BatteryMonitor.ChargeStatusListener() {
            @Override
            public void onChargeStatusChanged(int level, boolean isCharge) {
                if (fullScreen) {
                    deviceStatusLayout.setBatteryState(level, isCharge);
                }
            }
        });
        // Battery changes update the status layout only in full screen.
        chargeMonitor.register();
    }

    @Override
    protected void onDestroy()
    {
        // Releases the player and surface callback and unregisters the network observer and
        // battery monitor.
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        if (surfaceHolder != null)
        {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        NetworkStateNotifier.getInstance().deleteObserver(networkObserver);
        chargeMonitor.unregister();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        // In full screen, back leaves full screen unless locked, in which case it only shows the
        // lock icon.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (fullScreen)
            {
                if (!locked) {
                    zoomOutButton.performClick();
                } else {
                    lockView.setVisibility(View.VISIBLE);
                }
                scheduleHideControls();
            }
            else
            {
                exitPlayer();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            // Volume keys go through adjustVolume so the bar and overlay stay in step. Brightness
            // keys step one unit.
            adjustVolume(false);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            adjustVolume(true);
        }
        else if (keyCode == KeyEvent.KEYCODE_BRIGHTNESS_UP)
        {
            adjustBrightness(true, 1);
        }
        else if (keyCode == KeyEvent.KEYCODE_BRIGHTNESS_DOWN)
        {
            adjustBrightness(false, 1);
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    private NetworkStateObserver networkObserver = new NetworkStateObserver(){
        @Override
        public void update(int newState) {
            // State 0 resumes on mobile, 1 on Wi-Fi (clearing networkLost), -1 marks the network
            // as lost.
            if(newState == 0){
                LogUtils.logVerbose("tag", "newMovieDetail network change playWithMobile.");
                playWithMobile();
                inBackground = false;
            }else if(newState == 1){
                LogUtils.logVerbose("tag", "newMovieDetail network change playWithWifi.");
                playWithWifi();
                networkLost = false;
                inBackground = false;
            }else if(newState == -1){
                LogUtils.logVerbose("tag", "network Lost.");
                // 当网络丢失的时候设置标识
                networkLost = true;
            }
            if (fullScreen) {
                deviceStatusLayout.setNetworkState(NetworkUtils.getNetworkState(context));
            }
        }
    };

    @Override
    public void onPause()
    {
        LogUtils.logVerbose("tag", "NewMovieDetail onPause");
        super.onPause();

        // Hides the controls and marks the activity as backgrounded so MyHandler drops task
        // results. Stopping the timer saves the position and pauses.
        setControlsVisible(false);
        inBackground = true;
        stopProgressTimer();
        // 当退到后台的时候，彻底释放视频播放器
        if(player != null && surfaceHolder != null){
            // The player is released but prepared and preparing are left set, which is what lets
            // playWithWifi or playWithMobile restart after onResume.
            player.stop();
            try {
                player.reset();
                player.release();
                player.setSurface(null);
                player = null;
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtils.logVerbose("tag", "newMovieDetail onResume.");

        setControlsVisible(true);
        inBackground = false;
        // Registers the observer again on every resume.
        NetworkStateNotifier.getInstance().replaceObserver(networkObserver);
        int network = NetworkUtils.getNetworkType(context);
        // With no network and no album yet, the failure path runs at once with state 5.
        if(network == -1 && !carrierChecked){
            handler.sendEmptyMessage(4);
            changePlayState(5);
            networkLost = true;
        }else if(network == 0){
            LogUtils.logVerbose("tag", "newMovieDetail onResume playWithMobile.");
            playWithMobile();
        }else if(network == 1){
            LogUtils.logVerbose("tag", "newMovieDetail onResume playWithWifi.");
            playWithWifi();
        }
    }

    class MyHandler extends Handler
    {
        /**
         * Weak reference, so queued task results do not keep a finished activity alive.
         */
        WeakReference<NewMovieDetail> weakActivity;

        public MyHandler(NewMovieDetail activity)
        {
            weakActivity = new WeakReference<NewMovieDetail>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            NewMovieDetail activity = weakActivity.get();
            // Messages are dropped while in the background. Every message that gets through hides
            // the fragment's progress indicator.
            if (activity != null && ! inBackground)
            {
                activity.movieInfoFragment.setProgressVisible(View.GONE);
                switch (msg.what)
                {
                case 0:
                    // The album arrived: request flags are settled, showType and the title come
                    // from it, and episodes are set up.
                    activity.carrierChecked = true;
                    activity.orderRequested = false;
                    /*
                     * 首先获取到该电影的播放列表，根据播放历史记录和可选图源，选定播放
                     */
                    activity.movieInfo = (MovieInfo) msg.obj;
                    showType = activity.movieInfo.getShowType();
                    titleText.setText(movieInfo.getAlbumname());
                    activity.setupEpisodes(true);
                    if (movieInfoFragment != null)
                    {
                        movieInfoFragment.setErrorVisible(View.GONE);
                    }
                    // arg1 carries the carrier status into the delayed what 7 decision.
                    Message msg1 = Message.obtain();
                    msg1.arg1 = msg.arg1;
                    msg1.what = 7;
                    sendMessageDelayed(msg1, 500);
                    break;
                // URL resolved: the saved position becomes the resume point and the episode's mp4
                // URL is played.
                case 2:
                    activity.waitingSource = false;
                    if (movieInfoFragment != null)
                    {
                        movieInfoFragment.setErrorVisible(View.GONE);
                    }
                    MovieSimplesInfo movie = (MovieSimplesInfo) msg.obj;
                    seekPosition = movie.getPosition();
                    refreshTitle(movie.getHtml5playurl());
                    playVideoUrl(movie.getMp4Url());
                    break;
                // URL failure goes through errorListener; the player argument may be null here.
                case 8:
                    activity.waitingSource = false;
                    errorListener.onError(player, 1, 1);
                    break;
                // Load failure: episodes are set up from what is known, the error view is shown
                // and a toast depends on connectivity.
                case 4:
                    if (orderRequested)
                    {
                        orderRequested = false;
                    }
                    activity.setupEpisodes(false);
                    if (movieInfoFragment != null)
                    {
                        movieInfoFragment.setErrorVisible(View.VISIBLE);
                    }

                    if(NetworkUtils.getNetworkType(context) == -1) {
                        tipHelper.showToast("无网络，加载失败");
                    } else {
                        tipHelper.showToast("片源失效，加载失败");
                    }
                    break;
                case 7:
                    carrierStatus = msg.arg1;

                    // -1 means the earlier choice found no supported source, so it is retried.
                    if (sourceId == -1) {
                        sourceId = chooseSource(movieInfo.getSourceInfos());
                    }
                    if (sourceId == 3 && movieInfo.getSourceInfos().size() > 1) {
                        youkuTipShowing = showYoukuTip(YoukuTipDialogType.BEFORE_PLAYING);
                    }

                    // On mobile only carrier status 1 starts playback, and the tip dialog defers
                    // it. Otherwise state 4 waits for the user.
                    if (NetworkUtils.isMobile(NewMovieDetail.this))
                    {
                        if (carrierStatus == 1)
                        {
                            if (!"0431_01".equals(attributionCode))
                            {
                                tipHelper.showToast("您已订购流量包月，可安心观看视频哦");
                            }
                            if (youkuTipShowing) {
                                changePlayState(4);
                            } else {
                                startPlayback();
                            }
                        }
                        else
                        {
                            changePlayState(4);
                        }
                    }
                    else
                    {
                        // WiFi下是否自动播放
                        if (!PrefsUtils.getBoolean("wifi_auto_play", context, true) || youkuTipShowing)
                        {
                            // On Wi-Fi it plays unless wifi_auto_play is off or the tip dialog is
                            // open, in which case state 6 shows.
                            changePlayState(6);
                        }
                        else
                        {
                            startPlayback();
                        }
                    }
                    break;
                }
                // Called only when the activity still exists and is in the foreground.
                super.handleMessage(msg);
            }
        }
    }
}
