/*
 * Turns a movie's page address into a playable stream address and posts it, stored on the movie,
 * to a Handler. fetchPlayUrl sends the URL-encoded html5 play address to the video parser, then
 * chooses a path from the "ExtraPackgingType" preference. One path is selectCacheUrl, which picks
 * an mp4 or m3u8 URL and resolves it with VideoUrlResolver; the other is selectPlayUrl followed by
 * ProxyUtil.proxifyUrl. Both read the parser's JSON as a VideoSourceUrl and branch on sourceId,
 * preferences and ProxySettings flags. deliverPlayUrl stores the result with setMp4Url and
 * releases the Context and Handler.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.proxy.ProxySettings;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.pridelix.easyvideo.android.http.MovieSimplesInfo;
import com.pridelix.easyvideo.android.http.VideoSourceUrl;
import com.pridelix.easyvideo.android.utils.FileUtils;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.utils.SourceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 处理解析后的视频播放地址，提供代理支持
 *
 */
public class PlayUrlTask extends AsyncTaskBase {
	private Context context;
	private Handler handler;
	private int sourceId;
	private MovieSimplesInfo movieInfo;

	public PlayUrlTask(MovieSimplesInfo movie, Handler handler, Context context) {
		this.movieInfo = movie;
		this.context = context;
		this.handler = handler;
		// sourceId is copied once from the movie, so the movie must be non-null when the task is
		// built.
		this.sourceId = movieInfo.getSourcdId();
	}

	/**
	 * 根据不同的解析结果选择不同的视频播放地址
	 */
	private String selectPlayUrl(String url) throws UnsupportedEncodingException {
		String playUrl = null;
		if (!TextUtils.isEmpty(url)) {
			VideoSourceUrl video = JSON.parseObject(url, VideoSourceUrl.class);
			//低端手机直接返回mp4_l地址，或者mp4地址
			if (PrefsUtils.getBoolean("IsLowMobile", context, false)) {
				playUrl = video.getMp4_l();
				if (playUrl == null)
					playUrl = video.getMp4_url();
				
				// If both mp4 fields are null, the source-based choice below still runs.
				if (playUrl != null)
					return playUrl;
			}
			if (sourceId == 10) 
				playUrl = video.getMp4_url();
			else if (sourceId == 19) 
				playUrl = video.getM3u8_url();
			//只对21,20,22单独处理,其它的source,一直返回m3u8
			else if (sourceId == 21 || sourceId == 20 || 
					 sourceId == 22 ) {
				playUrl = video.getM3u8_url();
				if (playUrl != null && !ProxySettings.isTmSdkUsed() && !ProxySettings.isSdkUsed()) {
					//设置了代理地址需要添加代理头并播放
					String proxyAddress = PrefsUtils.getString("ProxyAddress", context, "");
					String symbol = "?";
					if (playUrl.contains("?"))
						symbol = "&";
				
					playUrl = context.getString(R.string.live_proxy_prefix) + playUrl.substring("http://".length()) + symbol + "wssource=" + sourceId +
							"&wsproxy=" + proxyAddress + ProxySettings.getPathSuffix();
				}
			} else {
				playUrl = video.getM3u8_url();
				if (sourceId == 18) {
					if (ProxySettings.isTmSdkUsed() || !ProxySettings.isSdkUsed()) {
						// The playlist is saved to the cache directory, and the play address
						// switches to the local temp.m3u8 only if saving succeeds; otherwise the
						// remote m3u8 address is kept.
						String playlist = HttpUtils.fetchPlaylistBasic(playUrl);
						//保存m3u8文件
						if (FileUtils.saveM3u8(context, playlist))
							playUrl = context.getCacheDir().getPath() + "/temp.m3u8";
					}
				} else {
					if (playUrl != null && (sourceId == 7 || (sourceId == 1 && !playUrl.startsWith("http://cache")))) {
						playUrl = playUrl.replace("http://", context.getResources().getString(R.string.video_parser_proxy_prefix));
					}
					
					if (!ProxySettings.isTmSdkUsed() && !ProxySettings.isSdkUsed()) {
						// This is the same local-playlist step as for source 18, but it runs only
						// when neither SDK flag is set.
						String playlist = HttpUtils.fetchPlaylistFromUrl(playUrl);
						
						if (FileUtils.saveM3u8(context, playlist))
							playUrl = context.getCacheDir().getPath() + "/temp.m3u8";
					}
				}
			}
		}
		return playUrl;
	}
	
	private String selectCacheUrl(String url) throws UnsupportedEncodingException {
		if (!TextUtils.isEmpty(url)) {
			VideoSourceUrl video = JSON.parseObject(url, VideoSourceUrl.class);
			// 地址类型: 1为m3u8, 2为mp4
			int urlType = -1;
			String videoUrl = null;
			boolean isLowerMobile = PrefsUtils.getBoolean("IsLowMobile", context, false);
			String cpMp4 = PrefsUtils.getString("cpMp4", context, "");
			String key = SourceUtils.getSourceKey(sourceId);
			if (isLowerMobile) {
				videoUrl = video.getMp4_l();
				// urlType stays 2 on this branch even when it falls back from mp4_l to mp4_url.
				urlType = 2;
				if (videoUrl == null) {
					videoUrl = video.getMp4_url();
				}
			} else {
				// A source whose key appears in the "cpMp4" preference string takes the mp4
				// branch, and so does source 10.
				if (cpMp4.contains(key) || sourceId == 10) {
					urlType = 2;
					videoUrl = video.getMp4_url();
					if (videoUrl == null) {
						videoUrl = video.getMp4_l();
					}
				} else {
					urlType = 1;
					videoUrl = video.getM3u8_url();
					if (videoUrl != null) {
						switch (sourceId) {
						//19,20,21,22 不使用m3u8地址
						case 19:
						case 20:
						case 21:
						case 22:
							// Nulling the address makes the method return null for these sources,
							// which deliverPlayUrl reports as what 8.
							videoUrl = null;
							break;
						case 1:
							if (!videoUrl.startsWith("http://cache")) {
								videoUrl = videoUrl.replace("http://", context.getResources().getString(R.string.video_parser_proxy_prefix));
							}
							break;
						case 7:
							videoUrl = videoUrl.replace("http://", context.getResources().getString(R.string.video_parser_proxy_prefix));
							break;
						default:
							break;
						}
					}
				}
			}
			
			if (videoUrl != null) {
				VideoUrlResolver resolver = new VideoUrlResolver(context);
				// Only a non-null address reaches the resolver, together with its type and source,
				// and the resolver's result is returned as is.
				videoUrl = resolver.resolveUrl(videoUrl, urlType, sourceId);
				return videoUrl;
			}
		}
		return null;
	}

	protected String fetchPlayUrl(Void... params) {
		String urlResult = null;
		try {
			//需要把视频原始地址传给解析器
			String urlTarget = movieInfo.getHtml5playurl();
			// The page address is URL-encoded so it travels as a single parseUrl query value.
			String encodedUrlTarget = URLEncoder.encode(urlTarget, "UTF-8");
			String arguments = "source=" + movieInfo.getSourcdId() + "&parseUrl=" + encodedUrlTarget;
			urlResult = HttpUtils.buildVideoParserUrl(context, arguments, R.string.video_parse, false);
			String packgingType = PrefsUtils.getString("ExtraPackgingType", context, "");
			// The condition holds only when the preference equals "SHLT" and either the Tm SDK is
			// used or no SDK is. Every other case takes the selectPlayUrl path.
			if (!TextUtils.isEmpty(packgingType) && !"DEFAULT".equals(packgingType) && "SHLT".equals(packgingType) 
					&& (ProxySettings.isTmSdkUsed() || !ProxySettings.isSdkUsed())) {
				urlResult = selectCacheUrl(urlResult);
			} else {
				urlResult = selectPlayUrl(urlResult);
				urlResult = ProxyUtil.proxifyUrl(urlResult);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An encoding failure yields null, which deliverPlayUrl reports as what 8.
			urlResult = null;
		}
  		return urlResult;
	}
	
	protected void deliverPlayUrl(String url) {
		super.onPostExecute(url);
		if (url != null) {
			Message msg = Message.obtain();
			// The final address is written into the movie itself, and the movie is sent as obj
			// with what 2.
			movieInfo.setMp4Url(url);
			msg.what = 2;
			msg.obj = movieInfo;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(8);
		}
		
		// References are cleared after posting, so delivery can happen only once per task.
		context = null;
		handler = null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchPlayUrl((Void[]) params);
	}

	@Override
    protected void onPostExecute(Object result) {
    	deliverPlayUrl((String) result);
    }
}
