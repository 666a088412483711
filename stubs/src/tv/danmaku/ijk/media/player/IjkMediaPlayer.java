// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player, bilibili's ffmpeg player): the
// SimpleMediaPlayer stand-in engine, failing to open with what = -10000 (the code this app retries once).
package tv.danmaku.ijk.media.player;

import tv.danmaku.ijk.media.player.option.format.AvFormatOption_HttpDetectRangeSupport;

public class IjkMediaPlayer extends SimpleMediaPlayer {

	/**
	 * Nothing is decoded or shown, unlike ijkplayer's, which plays through its ffmpeg core.
	 */
	public IjkMediaPlayer() {
		super(-10000);
	}

	public void setAvOption(AvFormatOption_HttpDetectRangeSupport option) {
		// this stand-in never probes for HTTP range support, so the option changes nothing
	}
}
