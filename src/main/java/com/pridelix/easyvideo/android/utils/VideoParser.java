/*
 * Resolves playable stream addresses from two video APIs. parseVideoInfo takes a numeric id from a
 * page URL, calls a JSONP API and unwraps the callback. It then requests the returned m3u8 address
 * with its file part re-encoded and reads the final URL from that reply. getHdsUrl queries a
 * live-channel API and prefers hds2 over hds1. Both go through ProxyUtil.proxifyUrl in the private
 * fetchers and return null on any failure.
 */
package com.pridelix.easyvideo.android.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoParser {

    /**
     * Holds parseVideoInfo's result. videoUrl is null when the second reply's status is not ok.
     * containsChinese records whether the intermediate m3u8 address held CJK ideographs.
     */
    public static class VideoInfo {
        public String videoUrl;
        public boolean containsChinese;
        public VideoInfo(String videoUrl, boolean containsChinese) {
            this.videoUrl = videoUrl;
            this.containsChinese = containsChinese;
        }
    }

	public static VideoInfo parseVideoInfo(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		String videoId = null;
		// For .html the id is the digits before the extension (12345.html gives 12345); for .shtml
		// it is the first of two dash-separated numbers (11-22.shtml gives 11). Other URLs leave
		// videoId null, the replace below then throws, and the method returns null.
		if (url.indexOf(".html") != -1) {
			videoId = extractGroup("(\\d+).html", url);
		} else if (url.indexOf(".shtml") != -1) {
			videoId = extractGroupAt(url, "(\\d+)-(\\d+).shtml", 1);
		}

		try {
			String fetchVideoUrl = "http://m.api.hunantv.com/video/getbyid/?callback=angular.callbacks._2&videoId={0}";
			fetchVideoUrl = fetchVideoUrl.replace("{0}", videoId);
			// The reply is JSONP; the greedy group takes everything between the callback's '(' and
			// the last ')', leaving the JSON object.
			String content = extractGroup("angular.callbacks._2\\((.+)\\)", fetchDecodedContent(fetchVideoUrl, "UTF-8"));
			Map<String, Object> rawResult = JSON.parseObject(content , new TypeReference<Map<String, Object>>(){});
			// A missing code throws and ends in null; any code other than 200 also returns null.
			if (((Integer) rawResult.get("code")).equals(200)) {
				Map<String, Object> data = (Map<String, Object>)rawResult.get("data");
				String m3u8Url = data.get("m3u8Url").toString();
                boolean containsChinese = Pattern.compile("[\u4e00-\u9fa5]+").matcher(m3u8Url).find();
				// Takes the text between &file= and .fhv (the '.' is a regex wildcard). Below, the
				// whole matched span is replaced with that text URL-encoded, e.g. &file=a b.fhv
				// becomes &file=a+b.fhv.
				String encodedComponent = extractGroupAt(m3u8Url, "&file=(.+).fhv", 1);
				
				String result = fetchDecodedContent(m3u8Url.replace(extractGroupAt(m3u8Url, "&file=(.+).fhv",0), "&file=" 
						+ URLEncoder.encode(encodedComponent, "UTF-8") + ".fhv"), "UTF-8");
				// The first and last characters of the second reply are dropped to remove a
				// wrapper around the JSON object. info is used only when status is ok.
				Map<String, String> finalResult = JSON.parseObject(result.substring(1, result.length() - 1), new TypeReference<Map<String, String>>() {
				});
				String status = finalResult.get("status");
				String finalUrl = null;
				if (status.toString().equals("ok")) {
					finalUrl = finalResult.get("info").toString();
				}
                return new VideoInfo(finalUrl, containsChinese);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns group 1 of the last match, because each find overwrites output; returns an empty
	 * string when nothing matches.
	 */
	public static String extractGroup(String expression, String input) {
        String output = "";
        Matcher mat = Pattern.compile(expression).matcher(input);
        while (mat.find()) {
            output = mat.group(1);
        }
        return output;
    }
	
    /**
     * Returns the given group of the first match only, with null meaning group 0 (the whole
     * match), or an empty string when nothing matches.
     */
    public static String extractGroupAt(String input, String expression, Integer group) {
        if (group == null) group = 0;
        Matcher mat = Pattern.compile(expression).matcher(input);
        return mat.find() ? mat.group(group) : "";
    }

	public static String getHdsUrl(String channel) {
		String url = String.format("http://vdn.live.cntv.cn/api2/live.do?client=androidapp&channel=%s",
				channel);
		try {
            String videoInfoString = fetchUrlText(url);
            Map<String, Object> rawResult = JSON.parseObject(videoInfoString, new TypeReference<Map<String, Object>>(){});
            Map<String, Object> hds_url = (Map<String, Object>) rawResult.get("hds_url");
		    if (hds_url != null) {
		        String hds2 = (String) hds_url.get("hds2");
		        String hds1 = (String) hds_url.get("hds1");
		        String playUrl = null;
		        if (!TextUtils.isEmpty(hds2)) {
                    playUrl = hds2;
                } else if (!TextUtils.isEmpty(hds1)){
                    playUrl = hds1;
                }
		        // Only a non-m3u8 address is returned; an m3u8 address, or none at all, is logged
		        // as a failure and gives null.
		        if (playUrl != null && !playUrl.contains(".m3u8")) {
		            return playUrl;
		        }
		        Log.e("tag", "获取视频地址失败");
		    } else {
		        Log.e("tag", "no hds url");
		    }
		} catch (Exception e) {
		    Log.e("tag", "获取视频地址失败");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the body as ISO-8859-1, which maps every byte to exactly one char, then turns the
	 * trimmed text back into the same bytes and decodes them with clientEncoding. Multi-byte
	 * characters split across 4096-byte chunk borders therefore still decode correctly.
	 */
	private static String fetchDecodedContent(String url, String clientEncoding) {
		HttpURLConnection conn = null;
		try {
			url = ProxyUtil.proxifyUrl(url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			String userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 7_0 like Mac OS X; en-us) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53";
			conn.setRequestProperty("User-Agent", userAgent);
			// An explicit Accept-Encoding requests an uncompressed body, which the raw byte
			// decoding below depends on.
			conn.setRequestProperty("Accept-Encoding", "");
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				StringBuffer sb = new StringBuffer();
				BufferedInputStream reader = new BufferedInputStream(conn.getInputStream());
				int len = -1;
				byte[] reads = new byte[4096];
				while ((len = reader.read(reads)) >= 0) {
					sb.append(new String(reads, 0, len, "ISO-8859-1"));
				}
				reader.close();
				conn.getInputStream().close();
				return new String(sb.toString().trim().getBytes("ISO-8859-1"), clientEncoding);
			}
			Log.e("tag", conn.getResponseCode()+"code");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Reads with the platform default charset and joins lines with no separator, so line breaks in
	 * the reply are dropped; null is returned on any exception.
	 */
	private static String fetchUrlText(String url) {
		url = ProxyUtil.proxifyUrl(url);
		BufferedReader br = null;
		try {
			URL httpUrl = new URL(url);
			br = new BufferedReader(new InputStreamReader(httpUrl.openStream()));
			StringBuffer sb = new StringBuffer("");
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
}
