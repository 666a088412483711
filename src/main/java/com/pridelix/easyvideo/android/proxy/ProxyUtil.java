/*
 * Routes URLs through a proxy according to ProxySettings and stores a server configuration.
 * applyConfig copies the proxy fields into ProxySettings and the preferences, then calls
 * getAddress, which may start the TM SDK agent. The URL methods read those settings afresh on each
 * call.
 */
package com.pridelix.easyvideo.android.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.http.AppConfig;
import com.pridelix.easyvideo.android.http.CarrierCheck;
import com.pridelix.easyvideo.android.utils.LogUtils;
import com.pridelix.easyvideo.android.utils.NetworkUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.tm.sdk.proxy.Address;
import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.proxy.ProxyAgentImpl;
import com.tm.sdk.crash.AgentException;

public class ProxyUtil
{
	/**
	 * Starts the TM SDK's local proxy when it is used and not yet running; null when none runs.
	 */
	public static Address getAddress(Context context)
	{
		if (ProxySettings.isTmSdkUsed() && Proxy.getAddress() == null)
		{
			try
			{
				ProxyAgentImpl.startAgent(context, "easyvideo", true);
			} catch (AgentException e)
			{
				LogUtils.logWarn("tag", "SDK Proxy start failed: " + e.getMessage());
			}
		}
		return Proxy.getAddress();
	}

	public static String rewriteUrl(String url)
	{
		if (!TextUtils.isEmpty(url) && !ProxySettings.isSdkUsed())
		{
			if (url.startsWith("http://"))
			{
				return ProxySettings.getBaseUrl()
						+ url.substring("http://".length())
						+ ProxySettings.getPathSuffix();
			}
		}
		return url;
	}

	public static void stopProxy()
	{
		if (ProxySettings.isTmSdkUsed())
		{
			Proxy.stop();
			LogUtils.logWarn("tag", "SDK Proxy stop");
		}
	}

	public static void applyConfig(Context context, CarrierCheck config)
	{
		if (context != null && config != null)
		{
			AppConfig appConfig = config.getConfig();
			String proxy = appConfig.getProxy();
			int sdkUsed = appConfig.getUse_sdk();
			int tmSdkUsed = appConfig.getTmSdkUsed();
			ProxySettings.setHost(proxy);
			ProxySettings.setSdkUsed(sdkUsed);
			ProxySettings.setTmSdkUsed(tmSdkUsed);
			PrefsUtils.put("ProxyAddress",
					proxy, context);
			PrefsUtils.put("SdkUsed",
					sdkUsed, context);
			PrefsUtils.put(
					"TmSdkUsed", tmSdkUsed, context);
			PrefsUtils.put("UpdateAddress",
					appConfig.getVersionCheckUrl(), context);

			int skinFlag = appConfig.getUseSkinFlag();
			String skinCode = appConfig.getDefaultSkinCode();
			String defaultLogoCode = appConfig.getDefaultLogoCode();
			String defaultMainTitle = appConfig.getDefaultMainTitle();
			PrefsUtils.put("SkinFlag", skinFlag,
					context);
			PrefsUtils.put("SkinCode",
					skinCode, context);
			PrefsUtils.put("LogoCode",
					defaultLogoCode, context);
			PrefsUtils.put("LogoText",
					defaultMainTitle, context);
			PrefsUtils.put("ServerParseSource",
					appConfig.getServerParseSource(), context);
			PrefsUtils.put("LowServerParseSource",
					appConfig.getLowServerParseSource(), context);

			// The attribution code and status are stored only when status is 1 or the network type
			// is 0; otherwise the stored values stay as they were.
			if (config.getStatus() == 1
					|| NetworkUtils.getNetworkType(context) == 0)
			{
				PrefsUtils.put("AttributionCode",
						config.getAttributionCode(), context);
				PrefsUtils.put("Status",
						config.getStatus(), context);
			}
			PrefsUtils.put("PhoneNumber",
					config.getPhoneNumber(), context);
			PrefsUtils.put("ExtraPackgingType",
					appConfig.getExtraPackagingType(), context);
			PrefsUtils.put("ExtraPackagingParams",
					appConfig.getExtraPackagingParams(), context);

			PrefsUtils.put("IsLiveSupported",
					appConfig.getIsLiveSupported(), context);
			PrefsUtils.put("cpMp4",
					appConfig.getCpMp4(), context);
			PrefsUtils.put("ShowBusinessAds",
					appConfig.getShowBusinessAds(), context);

			// IsLowMobile is only ever written as true, so a later config with another value
			// leaves an earlier true in place.
			if (config.getIsLowMobile() == 1)
			{
				PrefsUtils.put(
						"IsLowMobile", true, context);
			}
			// This runs after the settings are copied, so the TM SDK flag set above decides
			// whether the agent starts.
			getAddress(context);
		}
	}

	public static String proxifyUrl(String url)
	{
		if (!TextUtils.isEmpty(url))
		{
			// The TM SDK takes precedence; the host rewrite used by rewriteUrl applies only when
			// the TM SDK is off.
			if (ProxySettings.isTmSdkUsed())
			{
				return Proxy.getProxifiedUrl(url);
			} else
			{
				if (!ProxySettings.isSdkUsed() && url.startsWith("http://"))
				{
					return ProxySettings.getBaseUrl()
							+ url.substring("http://".length())
							+ ProxySettings.getPathSuffix();
				}
			}
		}
		return url;
	}

	public static String toHostUrl(String url)
	{
		// Performs the same rewrite as rewriteUrl but appends no path suffix and runs no empty
		// check first.
		if (!ProxySettings.isSdkUsed() && url.startsWith("http://"))
		{
			return ProxySettings.getBaseUrl()
					+ url.substring("http://".length());
		}
		return url;
	}
}
