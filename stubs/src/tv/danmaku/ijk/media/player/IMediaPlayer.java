// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player, bilibili; this app's fork with
// OnBufferTimeUpdateListener), written from this app's calls. The players are SimpleMediaPlayer's subclasses.
package tv.danmaku.ijk.media.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Declares the playback calls, listener setters and callback interfaces that SimpleMediaPlayer
 * implements, but fewer members than ijkplayer's IMediaPlayer, which also declares, for example,
 * setDataSource(Context, Uri), setLooping and getMediaInfo.
 */
public interface IMediaPlayer {

	int MEDIA_INFO_BUFFERING_START = 701;
	int MEDIA_INFO_BUFFERING_END = 702;

	void setDisplay(SurfaceHolder holder);

	void setSurface(Surface surface);

	void setAudioStreamType(int streamType);

	void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

	void prepareAsync() throws IllegalStateException;

	void start() throws IllegalStateException;

	void pause() throws IllegalStateException;

	void stop() throws IllegalStateException;

	void seekTo(long msec) throws IllegalStateException;

	void reset();

	void release();

	boolean isPlaying();

	long getDuration();

	long getCurrentPosition();

	int getVideoWidth();

	int getVideoHeight();

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnInfoListener(OnInfoListener listener);

	void setOnBufferTimeUpdateListener(OnBufferTimeUpdateListener listener);

	public static interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	public static interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	public static interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}

	public static interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
	}

	public static interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	public static interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	/** Buffer fill in percent. */
	public static interface OnBufferTimeUpdateListener {
		void OnBufferTimeUpdate(int percent);
	}
}
