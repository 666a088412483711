// Stand-in for ijkplayer's AvFormatOption_HttpDetectRangeSupport (tv.danmaku.ijk.media.player.option.format),
// the "http-detect-range-support" ffmpeg option. Only Disable is used; the stand-in player ignores it.
package tv.danmaku.ijk.media.player.option.format;

public class AvFormatOption_HttpDetectRangeSupport {

	public static final AvFormatOption_HttpDetectRangeSupport Disable = new AvFormatOption_HttpDetectRangeSupport();

	private AvFormatOption_HttpDetectRangeSupport() {
	}
}
