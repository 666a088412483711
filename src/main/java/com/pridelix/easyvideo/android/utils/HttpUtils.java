package com.pridelix.easyvideo.android.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.proxy.ProxySettings;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.pridelix.easyvideo.android.http.ClientInfo;
import com.tm.sdk.proxy.Proxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	/**
	 * Builds the clientInfo parameter from device, app and network data. The ClientInfo is
	 * serialized to JSON with fastjson and percent-encoded with Uri.encode so it can follow '=' in
	 * a form body or a query string. The text always starts with clientInfo= and never carries a
	 * leading '&'; callers add the separator.
	 */
	public static String getClientInfoParam(Context context) {
		// Read once so the auth key and the timeStamp field come from the same instant; reading
		// the clock twice could give the two fields different values.
		long timeStamp = System.currentTimeMillis();
		ClientInfo clientInfo = new ClientInfo();
		// The auth key is the MD5, via MobileOS.md5, of the timestamp, a fixed marker and the
		// device id joined in that order.
		String authKey = timeStamp + "EVO" + MobileOS.getDeviceId(context);
		authKey = MobileOS.md5(authKey);
		clientInfo.setAuthKey(authKey);
		clientInfo.setClientVersion(MobileOS.getVersionName(context));
		clientInfo.setImei(MobileOS.getDeviceId(context));
		clientInfo.setImsi(MobileOS.getSubscriberId(context));
		clientInfo.setTimeStamp("" + timeStamp);
		clientInfo.setCarrier(MobileOS.getCarrierName(context));
		clientInfo.setModel(MobileOS.getModel());
		clientInfo.setSystemVersion(MobileOS.getOsVersion());
		clientInfo.setVersionCode(String.valueOf(MobileOS.getVersionCode(context)));
		clientInfo.setPackageName(context.getPackageName());
		clientInfo.setNetworkType(String.valueOf(NetworkUtils.getNetworkType(context)));
		// Null when no phone number was ever saved under this key.
		clientInfo.setPhoneNumber(PrefsUtils.getString("PhoneNumber", context, null));
		return "clientInfo=" + Uri.encode(JSON.toJSONString(clientInfo));
	}
	
	/**
	 * 发送post请求 自动加上clientinfo参数
	 * @param context
	 * @param param
	 * @param resId
	 * @return
	 */
	public static String buildUrl(Context context, String param, int resId) {
		// Sends the POST and returns the server's response body or null, not a URL; this overload
		// always goes through the proxy.
		return buildHostUrl(context, param, resId, true);
	}
	
	/**
	 * 发送post请求 自动加上clientinfo参数
	 * @param context
	 * @param param
	 * @param resId
	 * @param useProxy:是否代理
	 * @return
	 */
	public static String buildHostUrl(Context context, String param, int resId, boolean useProxy) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(context.getResources().getString(R.string.host_port));
		sb.append(context.getResources().getString(resId));
		return postWithClientInfo(context, sb.toString(), param, useProxy);
	}
	
	/**
	 * post请求自动加上 clientinfo的参数
	 * @param context
	 * @param requestUrl
	 * @param param
	 * @param useProxy：是否代理
	 * @return
	 */
	public static String postWithClientInfo(Context context, String requestUrl, String param, boolean useProxy) {
		// param must not be null. An empty param makes the client info the whole body; otherwise
		// it is joined after '&' so the caller's fields come first, e.g. "id=5" becomes
		// "id=5&clientInfo=...".
		if(param.equals("")){
			param = getClientInfoParam(context);
		}else{
			param = param + "&" + getClientInfoParam(context);
		}
		// The body bytes use the platform default charset; the clientInfo part is already
		// percent-encoded ASCII.
		return postData(requestUrl, param.getBytes(), useProxy);
	}
	
	public static String getUrlContent(String requestUrl) {
		// Plain GET through HttpClient with the proxy on and automatic redirects off, so
		// executeHttpGet follows 301 and 302 itself.
		return getContent(requestUrl, false, true);
	}

	/**
	 * 请求.m3u8播放地址，转换成代理url
	 * @param targetUrl
	 * @return
	 */
	public static String fetchPlaylist(String targetUrl, String proxyHost, String pathSuffix) {
		HttpURLConnection conn = null;
		try {
			String urlString = targetUrl;
			urlString = ProxyUtil.proxifyUrl(urlString);
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(10 * 1000);
			// Redirects are handled below so the Location target is itself proxified and its lines
			// rewritten in the same way.
			conn.setInstanceFollowRedirects(false);
			int responseCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				StringBuffer sb = new StringBuffer();
				
				// Reading line by line drops the original line endings; each line is written back
				// with a single \n.
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line;
				// Read once per fetch so every line of one playlist is handled the same way.
				boolean useSDKProxy = ProxySettings.isSdkUsed();
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("http://") && !useSDKProxy) {
						// 除去sdk外，修改代理提供商
						if (proxyHost == null && pathSuffix == null) {
							line = ProxySettings.getBaseUrl() + line.substring("http://".length()) + ProxySettings.getPathSuffix();
						}else {
							line = "http://" + proxyHost + "/" + line.substring("http://".length()) + pathSuffix;
						}
					}
					sb.append(line).append("\n");
				}
				reader.close();
				conn.disconnect();
				return sb.toString();
			}else if(responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP){
				// Recurses with the same proxy arguments so the redirected playlist is rewritten
				// identically; any other status returns null.
				return fetchPlaylist(conn.getHeaderField("Location"), proxyHost, pathSuffix);
			}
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
	 * 服务器返回的是url地址
	 * @param targetUrl
	 * @param proxyHost
	 * @param pathSuffix
	 * @param playerType
	 * @return
	 */
	public static String fetchPlaylistByType(String targetUrl, String proxyHost, String pathSuffix, int playerType) {
		// Works like fetchPlaylist, except that the rewriting depends on playerType and on
		// ProxySettings.isTmSdkUsed(). Type 18 first turns relative .ts lines into absolute URLs.
		// Type 1 strips a qypid query segment from every rewritten line.
		HttpURLConnection conn = null;
		try {
			String urlString = targetUrl;
			urlString = ProxyUtil.proxifyUrl(urlString);
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setInstanceFollowRedirects(false);
			int responseCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				StringBuffer sb = new StringBuffer();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line;
				boolean useSDKProxy = ProxySettings.isTmSdkUsed();
				String realUrl = "";
				while ((line = reader.readLine()) != null) {
					if(playerType == 18){
						//18长视频 ts转码
						String	baseUrl = targetUrl.substring(0, targetUrl.lastIndexOf("/") + 1);
						// Only lines that end in .ts and are not already absolute are converted;
						// tags and other lines are left as they are.
						if(!line.startsWith("http://") && line.endsWith(".ts")) {
							// The whole segment name is URL-encoded before joining, so characters
							// such as spaces are escaped (a space becomes '+').
							String encodedValue = URLEncoder.encode(line, "UTF-8");
							line = baseUrl + encodedValue;
						}
					}
					if (line.startsWith("http://")) {
						if(useSDKProxy) {
							realUrl = line.replaceFirst("127.0.0.1:[0-9]+/", "");
							line = "http://" + proxyHost + "/" + realUrl.substring("http://".length()) + pathSuffix;
							/**去掉奇艺&qypid=*/
							if(playerType == 1) {
								// The greedy (.*) replaces everything from qypid= up to the last
								// &start with start, e.g. ?qypid=9&a=1&start=0 becomes ?start=0.
								line = line.replaceAll("qypid=(.*)&start", "start");
							}
						}else {
							if (proxyHost == null && pathSuffix == null) {
								line = ProxySettings.getBaseUrl() + line.substring("http://".length()) + ProxySettings.getPathSuffix();
							}else {
								line = "http://" + proxyHost + "/" + line.substring("http://".length()) + pathSuffix;
							}
							/**去掉奇艺&qypid=*/
							if(playerType == 1) {
								line = line.replaceAll("qypid=(.*)&start", "start");
							}
						}
					}
					sb.append(line).append("\n");
				}
				reader.close();
				conn.disconnect();
				return sb.toString();
			}else if(responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP){
				return fetchPlaylistByType(conn.getHeaderField("Location"), proxyHost, pathSuffix, playerType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
	public static String getWithHeaders(String requestUrl, Map<String, String> header) {
		return executeHttpGet(requestUrl, header, false, true);
	}
	
	/**
	 * Performs a GET with a new Apache HttpClient on every call and shuts it down in finally, so
	 * connections are never reused between calls. When isRedriect is false, a 301 or 302 is
	 * followed by recursing on the first Location header with the same headers and flags. When it
	 * is true, the client follows redirects itself. Returns the UTF-8 body on 200 and null
	 * otherwise.
	 */
	public static String executeHttpGet(String requestUrl, Map<String, String> header, boolean isRedriect, boolean useProxy) {
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.protocol.handle-redirects",
				isRedriect);
		try {
			String urlString = requestUrl;
			if (useProxy) {
				// Proxying is applied at each hop, so a redirect target is proxified again in the
				// recursive call.
				urlString = ProxyUtil.proxifyUrl(urlString);
			}
			
			HttpGet httpGet = new HttpGet(urlString);
			// Headers are set rather than added, so each key carries exactly one value.
			if(header != null && !header.isEmpty()){
				for (String key : header.keySet()) {
					httpGet.setHeader(key, header.get(key));
				}
			}
			LogUtils.logVerbose("tag", "executing get request " + urlString);
			HttpResponse response = httpClient.execute(httpGet);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpURLConnection.HTTP_OK) {
				HttpEntity httpEntity = response.getEntity();
				// A 200 response without an entity falls through to return null.
				if (httpEntity != null) {
					return EntityUtils.toString(httpEntity, "UTF-8");
				}
			}else if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) {
				Header[] headers = response.getHeaders("Location");
				if (headers != null && headers.length > 0) {
					return executeHttpGet(headers[0].getValue(), header, isRedriect, useProxy);
				}
			}else {
				LogUtils.logWarn("tag", "httpClient response code = " + code);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Runs on every path, including a recursive return, so this call's client is released
			// only after the nested call has finished.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	public static String getWithUserAgent(String requestUrl, boolean useJsUserAgent) {
		// Goes through the proxy and sends no extra headers.
		return getWithOptions(requestUrl, useJsUserAgent, null, true);
	}
	
	/**
	 * HttpURLConnection GET with 10 s connect and read timeouts, an optional mobile-browser
	 * User-Agent and optional extra headers. Redirects are followed by hand, and the UTF-8 body is
	 * returned on 200.
	 */
	public static String getWithOptions(String requestUrl, boolean useJsUserAgent, Map<String, String> headerMap, boolean useProxy) {
		HttpURLConnection conn = null;
		try {
			String urlGetRequest = requestUrl;
			if (useProxy) {
				urlGetRequest = ProxyUtil.proxifyUrl(urlGetRequest);
			}
			LogUtils.logDebug("tag", "urlGetRequest = " + urlGetRequest);
			conn = (HttpURLConnection) new URL(urlGetRequest).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setInstanceFollowRedirects(false);
			conn.setDoOutput(false);
			if (useJsUserAgent) {
				String userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 7_0 like Mac OS X; en-us) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53";
				conn.setRequestProperty("User-Agent", userAgent);
			}
			// Extra headers are applied after the User-Agent, so a User-Agent key in headerMap
			// replaces the built-in one.
			if(headerMap != null && !headerMap.isEmpty()){
				for (String key : headerMap.keySet()) {
					conn.setRequestProperty(key, headerMap.get(key));
				}
			}
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				StringBuffer sb = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
				reader.close();
				conn.getInputStream().close();
				is.close();
				conn.disconnect();
				return sb.toString();
			}else if(conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM){
				// The redirected request keeps only the proxy flag; the custom User-Agent and the
				// extra headers are not sent again.
				return getWithOptions(conn.getHeaderField("Location"), false, null, useProxy);
			}else {
				LogUtils.logWarn("tag", "repsone code = " + conn.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	public static String getContent(String requestUrl, boolean isRedriect, boolean useProxy) {
		return executeHttpGet(requestUrl, null, isRedriect, useProxy);
	}
	
	

	/**
	 * Writes param as the raw request body and reads the reply as UTF-8 text, with a 10 s connect
	 * timeout and a longer 30 s read timeout. A 301 or 302 is followed with a GET through
	 * getWithOptions, so the body is not resent.
	 */
	public static String postData(String requestUrl, byte[] param, boolean useProxy) {
		HttpURLConnection conn = null;
		try {
			String urlPostRequest = requestUrl;
			if (useProxy) {
				urlPostRequest = ProxyUtil.proxifyUrl(urlPostRequest);
			}
			LogUtils.logDebug("tag", "POST requestUrl = " + urlPostRequest);

			conn = (HttpURLConnection) new URL(urlPostRequest).openConnection();
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			OutputStream paramValueStream = conn.getOutputStream();
			paramValueStream.write(param);
			paramValueStream.close();
			conn.getOutputStream().flush();
			conn.getOutputStream().close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				StringBuffer sb = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
				reader.close();
				conn.disconnect();
				return sb.toString();
			}else if(conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM){
				return getWithOptions(conn.getHeaderField("Location"), false, null, useProxy);
			}else {
				LogUtils.logWarn("tag", conn.getResponseCode()+"code");
			}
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
	 * Downloads through the proxy into targetFile. Returns true only when the byte count from
	 * FileUtils.writeStreamToFile matches Content-Length: 2048 of 2048 is true and 1500 of 2048 is
	 * false. A redirect or any non-200 status gives false.
	 */
	public static boolean downloadFile(String requestUrl, File targetFile) {
		HttpURLConnection conn = null;
		try {
			// create parent path, if parent path does not exists
			File parentFile = targetFile.getParentFile();
			// A targetFile with no parent makes getParentFile return null; the exception that
			// follows is caught and the method returns false.
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			String urlString = requestUrl;
			urlString = ProxyUtil.proxifyUrl(urlString);
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setInstanceFollowRedirects(false);
			int responseCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				int downloadSize = FileUtils.writeStreamToFile(conn.getInputStream(), targetFile);
				LogUtils.logDebug("tag", "download Size " + downloadSize + ", totalSize =" + conn.getContentLength());
				conn.disconnect();
				// -1: no length was sent (chunked); then a read without error is complete.
				return (downloadSize == conn.getContentLength() || (conn.getContentLength() < 0 && downloadSize >= 0));
			}
			LogUtils.logWarn("tag", "error response code = " + responseCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}

	public static String buildVideoParserUrl(Context context, String requestParams, int resId, boolean hasCkendoParam) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(context.getResources().getString(R.string.video_parser_server));
		sb.append(context.getResources().getString(resId));
		return buildVideoParserUrlWithParams(context,sb.toString(), requestParams, hasCkendoParam);
	}
	
	public static String buildVideoParserUrlWithParams(Context context, String url, String params, boolean getVideoInfoByCkendo) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		// With params only the URL is url?params; with client info only it is url?clientInfo=...;
		// with both it is url?params&clientInfo=.... params must already be encoded.
		if (!TextUtils.isEmpty(params)) {
			sb.append("?").append(params);
		}
		if (getVideoInfoByCkendo) {
			if (TextUtils.isEmpty(params)) {
				sb.append("?");
			}else {
				sb.append("&");
			}
			sb.append(getClientInfoParam(context));
		}
		// Sent as a proxied GET, so the client info travels in the URL rather than in a body.
		return getUrlContent(sb.toString());
	}

	/**
	 * Both proxy arguments are null, so rewritten lines use the ProxySettings base URL and suffix.
	 */
	public static String fetchPlaylistFromUrl(String requestUrl) {
		return fetchPlaylist(requestUrl, null, null);
	}
	
	public static String fetchRewrittenPlaylist(String targetUrl, String proxyHost, String pathSuffix) {
		HttpURLConnection conn = null;
		try {
			String urlString = targetUrl;
			urlString = ProxyUtil.proxifyUrl(urlString);
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setInstanceFollowRedirects(false);
			int responseCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				StringBuffer sb = new StringBuffer();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line;
				
				String	baseUrl = targetUrl.substring(0, targetUrl.lastIndexOf("/") + 1);
				// Both flags are read once before the loop so the whole playlist uses one mode; if
				// both are true, the isTmSdkUsed branch wins.
				boolean useTmSDKProxy = ProxySettings.isTmSdkUsed();
				boolean useYingXingSDKProxy = ProxySettings.isSdkUsed();
				while ((line = reader.readLine()) != null) {
					
					if(!line.startsWith("http://") && line.endsWith(".ts")) {
						String encodedValue = URLEncoder.encode(line, "UTF-8");
						line = baseUrl + encodedValue;
					}
					
					if (line.startsWith("http://")) {
						if (useTmSDKProxy) {
							line = Proxy.getProxifiedUrl(line);
						} else if(!useYingXingSDKProxy){
							if (proxyHost == null && pathSuffix == null) {
								line = ProxySettings.getBaseUrl() + line.substring("http://".length()) + ProxySettings.getPathSuffix();
							}else {
								line = "http://" + proxyHost + "/" + line.substring("http://".length()) + pathSuffix;
							}
						}
					}
					sb.append(line).append("\n");
				}
				reader.close();
				conn.disconnect();
				
				return sb.toString();
			}else if(responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP){
				return fetchRewrittenPlaylist(conn.getHeaderField("Location"), proxyHost, pathSuffix);
			}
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
	 * Null proxy arguments mean the ProxySettings defaults apply whenever no SDK is active.
	 */
	public static String fetchPlaylistBasic(String targetUrl) {
		return fetchRewrittenPlaylist(targetUrl, null, null);
	}

}
