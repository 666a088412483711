/*
 * Turns a video URL into a playable address for one of two source types. Type 2 goes straight
 * through buildShuUrl, which signs the URL with parameters kept in preferences, fetches a page and
 * returns the first href in it. Type 1 first runs buildShuUrl on a fixed test playlist URL to
 * learn a host prefix and a package-name suffix. It passes these to HttpUtils.fetchPlaylistByType
 * and saves the resulting playlist for local playback. Any other type returns the input URL
 * unchanged.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.SHUnicomExtraPackagingParams;
import com.pridelix.easyvideo.android.proxy.ProxySettings;
import com.pridelix.easyvideo.android.utils.FileUtils;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.LogUtils;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUrlResolver {

    private Context context;

    /**
     * MessageFormat placeholders that buildShuUrl fills in order; the userip slot is always passed
     * an empty string and preview is always "1".
     */
    private final String urlTemplate = "&userid={0}&userip={1}&spid={2}&pid={3}&preview={4}&portalid={5}&spip={6}&spport={7}";

    public VideoUrlResolver(Context context) {
        this.context = context;
    }

    public String resolveUrl(String url, int s_type, int ext) {
        String playUrl = url;
        switch (s_type) {

            case 1:
                String prefix = "";
                String suffix = "";
                String temp = "http://" + context.getResources().getString(R.string.video_parser_server)
                        + "/easyvideo/download/test.m3u8";
                String shuDownloadUrl = buildShuUrl(temp);
                if (shuDownloadUrl != null) {
                    // Strips the scheme and keeps everything up to the first slash, so a returned
                    // URL whose authority is host:8080 gives the prefix host:8080.
                    prefix = shuDownloadUrl.substring("http://".length());
                    prefix = prefix.substring(0, prefix.indexOf("/"));

                    // The leading greedy .* makes the match start at the last
                    // "&mato_app_package_name=", and any "?" after it becomes "&" so the suffix
                    // can be appended as query parameters.
                    Pattern p = Pattern.compile(".*&mato_app_package_name=(.*)");
                    Matcher m = p.matcher(shuDownloadUrl);
                    if (m.find()) {
                        suffix = "&mato_app_package_name=" + m.group(1);
                        suffix = suffix.replace("?", "&");
                    }
                }

                LogUtils.logDebug("tag", "prefix = " + prefix + ", suffix = " + suffix);

                String m3u8 = HttpUtils.fetchPlaylistByType(url, prefix, suffix, ext);

                // The returned path is the cache directory plus /temp.m3u8; when saving fails the
                // result is null, so callers must handle a null play URL.
                if (FileUtils.saveM3u8(context, m3u8)) {
                    playUrl = context.getCacheDir().getPath() + "/temp.m3u8";
                } else {
                    playUrl = null;
                }
                break;

            case 2:
                playUrl = buildShuUrl(url);
                break;
        }

        return playUrl;
    }

    private String buildShuUrl(String url) {
        String phoneNumber = PrefsUtils.getString("PhoneNumber", context, "");
        String extraPackagingJson = PrefsUtils.getString("ExtraPackagingParams", context, "");
        String SPIP = PrefsUtils.getString("SPIP", context, "");
        // Only SPPORT has a non-empty default, so SPPORT falls back to the parsed JSON only when
        // it is stored as empty, while a missing SPIP always falls back.
        String SPPORT = PrefsUtils.getString("SPPORT", context, "39900");

        // Everything below reads fields of this object without a null check, so the
        // ExtraPackagingParams preference must hold JSON that parses.
        SHUnicomExtraPackagingParams params = JsonUtils.parseObject(extraPackagingJson, SHUnicomExtraPackagingParams.class);

        if (TextUtils.isEmpty(SPIP))
            SPIP = params.getSpIp();

        if (TextUtils.isEmpty(SPPORT))
            SPPORT = params.getSpPort();


        String playerParams = MessageFormat.format(urlTemplate, phoneNumber, "",
                params.getSpid(), params.getProductId(),
                "1", params.getPortalId(), SPIP, SPPORT);

        // The proxy path suffix is appended and the scheme removed; the result is then prefixed
        // with the interface name and followed by the player parameters, and that string is both
        // signed and requested.
        String str = url + ProxySettings.getPathSuffix();
        LogUtils.logDebug("tag", "SHU Video url  = " + str);

        str = str.substring("http://".length());

        str = params.getInterfaceName() + "/" + str + playerParams;
        // the signing key is appended only for the md5, not to the request url
        String signSource = str + params.getKeyvalue();

        // spkey is the md5 of the signed string; it is appended after the same string on the
        // trimmed base URL.
        String spkey = MobileOS.md5(signSource);
        String shuUrl = HttpUtils.getContent(params.getBaseUrl().trim() +
                "/" + str + "&spkey=" + spkey, false, false);
        if (shuUrl != null) {
            // The first href="..." in the reply is taken as the play URL; the greedy group runs to
            // the last quote on that line, since . does not match line breaks.
            Pattern pattern = Pattern.compile("href=\"(.*)\"");
            Matcher matcher = pattern.matcher(shuUrl);
            if (matcher.find()) {
                LogUtils.logDebug("tag", "联通接口返回的 herf = " + matcher.group(1));
                return matcher.group(1);
            }
        }
        // No reply, or a reply with no href, gives null.
        return null;
    }

}
