/*
 * Picks a stream URL from the episode, falling back to parsing its HTML5 page. It then routes the
 * URL by packaging type and proxy settings: through VideoUrlResolver, through a rewritten local
 * m3u8 copy, or straight to ProxyUtil. A null result means nothing playable was found.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.http.MovieSimplesInfo;
import com.pridelix.easyvideo.android.proxy.ProxySettings;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.pridelix.easyvideo.android.utils.FileUtils;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.utils.VideoParser;

/**
 * 在客户端解析视频播放地址: the counterpart of PlayUrlTask for sources the server parser does not
 * handle. The URL comes from the episode's own fields and is delivered the same way.
 */
public class LoadPlayUrlTask extends PlayUrlTask {
	private Context context;
	private int sourceId;
	private MovieSimplesInfo movieInfo;

	public LoadPlayUrlTask(MovieSimplesInfo movie, Handler handler, Context context) {
		super(movie, handler, context);
		this.movieInfo = movie;
		this.context = context;
		this.sourceId = movie.getSourcdId();
	}

	protected String loadPlayUrl(Void... params) {
		// The field order sets the preference: mp4 first, then m3u8, then live. An episode with
		// both mp4 and m3u8 plays the mp4.
		String url = movieInfo.getMp4Url();
		if (TextUtils.isEmpty(url))
			url = movieInfo.getM3u8Url();
		if (TextUtils.isEmpty(url))
			url = movieInfo.getLiveUrl();
		String page = movieInfo.getHtml5playurl();
		// Without a stream field, a hunantv page is resolved through its mobile api.
		if (TextUtils.isEmpty(url) && page != null && (page.contains(".html") || page.contains(".shtml"))) {
			VideoParser.VideoInfo info = VideoParser.parseVideoInfo(page);
			url = (info != null) ? info.videoUrl : null;
		}
		if (TextUtils.isEmpty(url))
			return null;
		String packgingType = PrefsUtils.getString("ExtraPackgingType", context, "");
		// The "SHLT" packaging resolves through VideoUrlResolver when the TM SDK is in use or no
		// SDK is, and returns before the proxy step below.
		if ("SHLT".equals(packgingType) && (ProxySettings.isTmSdkUsed() || !ProxySettings.isSdkUsed())) {
			// 地址类型: 1为m3u8, 2为mp4
			return new VideoUrlResolver(context).resolveUrl(url, url.contains(".m3u8") ? 1 : 2, sourceId);
		}
		if (url.contains(".m3u8") && !ProxySettings.isTmSdkUsed() && !ProxySettings.isSdkUsed()) {
			// Segment lines are rewritten to the proxy and played from the cached temp.m3u8.
			if (FileUtils.saveM3u8(context, HttpUtils.fetchPlaylistFromUrl(url)))
				url = context.getCacheDir().getPath() + "/temp.m3u8";
		}
		return ProxyUtil.proxifyUrl(url);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadPlayUrl((Void[]) params);
	}
}
