// Stand-in for ijkplayer's AndroidMediaPlayer (tv.danmaku.ijk.media.player, the wrapper of
// android.media.MediaPlayer): the SimpleMediaPlayer stand-in engine, failing to open with MediaPlayer's
// MEDIA_ERROR_UNKNOWN (1).
package tv.danmaku.ijk.media.player;

public class AndroidMediaPlayer extends SimpleMediaPlayer {

	/**
	 * No media is decoded or shown, unlike ijkplayer's, which plays through
	 * android.media.MediaPlayer.
	 */
	public AndroidMediaPlayer() {
		super(1);
	}
}
