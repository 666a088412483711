// Stand-in for ijkplayer's SimpleMediaPlayer (tv.danmaku.ijk.media.player), here the whole engine of the
// stand-in players. It renders nothing: prepareAsync opens the data source (an http(s) URL or a local
// file path) on a worker thread; a failure gives onError(openError, 0), else the duration is read from it
// (an m3u8 playlist: the sum of its #EXTINF, 0 for a live list without #EXT-X-ENDLIST, a master list
// follows its first variant; an mp4: its mvhd box; otherwise 0 = unknown) and onPrepared follows. While
// started the position advances with the clock, and onCompletion comes at the end of a known duration.
// Every listener is called on the main thread; reset/release drop a pending open.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class SimpleMediaPlayer implements IMediaPlayer {

	private static final int MAX_READ = 512 * 1024;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final int openError;
	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;
	private OnSeekCompleteListener seekCompleteListener;
	private OnErrorListener errorListener;
	private OnBufferTimeUpdateListener bufferTimeUpdateListener;
	private String dataSource;
	// bumped by reset/release, so a late open result of an older source is dropped
	private int generation = 0;
	private boolean prepared = false;
	private boolean playing = false;
	private long duration = 0;
	private long position = 0;
	private long startedAt = 0;

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			position = duration;
			playing = false;
			if (completionListener != null) {
				completionListener.onCompletion(SimpleMediaPlayer.this);
			}
		}
	};

	/** openError is the "what" reported when the source cannot be opened. */
	protected SimpleMediaPlayer(int openError) {
		this.openError = openError;
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		// nothing is drawn
	}

	@Override
	public void setSurface(Surface surface) {
		// nothing is drawn
	}

	@Override
	public void setAudioStreamType(int streamType) {
		// nothing is heard
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		dataSource = path;
	}

	@Override
	public void prepareAsync() {
		final int opened = generation;
		final String path = dataSource;
		new Thread("SimpleMediaPlayer-open") {
			@Override
			public void run() {
				long length;
				try {
					length = probeDuration(path, 0);
				} catch (Exception e) {
					length = -1;
				}
				final long result = length;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (opened != generation) {
							return;
						}
						if (result < 0) {
							if (errorListener != null) {
								errorListener.onError(SimpleMediaPlayer.this, openError, 0);
							}
							return;
						}
						duration = result;
						position = 0;
						prepared = true;
						if (bufferTimeUpdateListener != null) {
							bufferTimeUpdateListener.OnBufferTimeUpdate(100);
						}
						if (preparedListener != null) {
							preparedListener.onPrepared(SimpleMediaPlayer.this);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void start() {
		if (prepared && !playing) {
			playing = true;
			startedAt = SystemClock.uptimeMillis();
			scheduleCompletion();
		}
	}

	@Override
	public void pause() {
		position = getCurrentPosition();
		playing = false;
		mainHandler.removeCallbacks(completion);
	}

	@Override
	public void stop() {
		pause();
		prepared = false;
	}

	@Override
	public void seekTo(long msec) {
		position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
		startedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (seekCompleteListener != null) {
					seekCompleteListener.onSeekComplete(SimpleMediaPlayer.this);
				}
			}
		});
	}

	@Override
	public void reset() {
		generation++;
		stop();
		dataSource = null;
		duration = 0;
		position = 0;
	}

	@Override
	public void release() {
		reset();
		preparedListener = null;
		completionListener = null;
		seekCompleteListener = null;
		errorListener = null;
		bufferTimeUpdateListener = null;
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public long getCurrentPosition() {
		if (!playing) {
			return position;
		}
		long now = position + SystemClock.uptimeMillis() - startedAt;
		return duration > 0 ? Math.min(now, duration) : now;
	}

	@Override
	public int getVideoWidth() {
		// no picture is decoded
		return 0;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		// never called: no picture, so no size
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		// never called: the whole source is read while preparing, so playback never buffers
	}

	@Override
	public void setOnBufferTimeUpdateListener(OnBufferTimeUpdateListener listener) {
		bufferTimeUpdateListener = listener;
	}

	private void scheduleCompletion() {
		mainHandler.removeCallbacks(completion);
		if (playing && duration > 0) {
			mainHandler.postDelayed(completion, duration - position);
		}
	}

	/** Duration in ms of the source at path; throws when it cannot be read. */
	private static long probeDuration(String path, int depth) throws IOException {
		byte[] data = read(path);
		String text = new String(data, 0, Math.min(data.length, 7), "ISO-8859-1");
		if (text.equals("#EXTM3U")) {
			double seconds = 0;
			boolean ended = false;
			boolean variant = false;
			for (String line : new String(data, "UTF-8").split("\r?\n")) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					String value = line.substring(8);
					int comma = value.indexOf(',');
					seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
				} else if (line.startsWith("#EXT-X-ENDLIST")) {
					ended = true;
				} else if (line.startsWith("#EXT-X-STREAM-INF")) {
					variant = true;
				} else if (variant && line.length() > 0 && !line.startsWith("#") && depth < 3) {
					return probeDuration(path.contains("://") ? new URL(new URL(path), line).toString() : line, depth + 1);
				}
			}
			return ended ? Math.round(seconds * 1000) : 0;
		}
		// an mp4's movie header: version, flags, times, then timescale and duration
		for (int i = 4; i + 36 <= data.length; i++) {
			if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
				boolean wide = data[i + 4] == 1;
				long timescale = number(data, i + (wide ? 24 : 16), 4);
				long length = number(data, i + (wide ? 28 : 20), wide ? 8 : 4);
				return timescale > 0 ? length * 1000 / timescale : 0;
			}
		}
		return 0;
	}

	private static long number(byte[] data, int offset, int size) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	/** The first MAX_READ bytes of an http(s) URL or a local file. */
	private static byte[] read(String path) throws IOException {
		InputStream in;
		HttpURLConnection connection = null;
		if (path.startsWith("http://") || path.startsWith("https://")) {
			connection = (HttpURLConnection) new URL(path).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			int status = connection.getResponseCode();
			if (status >= 400) {
				connection.disconnect();
				throw new IOException("HTTP " + status + " for " + path);
			}
			in = connection.getInputStream();
		} else {
			in = new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while (out.size() < MAX_READ && (n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
