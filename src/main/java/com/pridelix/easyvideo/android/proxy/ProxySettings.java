/*
 * Holds process-wide proxy settings in static fields, with -1 marking an int setting as unset.
 * While a setting is unset or the host is empty, the getters call a MyApplication report method,
 * then return the current field.
 */
package com.pridelix.easyvideo.android.proxy;

import android.text.TextUtils;

import com.pridelix.easyvideo.android.MyApplication;

public class ProxySettings
{
	private static int sdkUsed = -1;
	public static String host;
	private static int tmSdkUsed = -1;

	public static String getHost()
	{
		if (TextUtils.isEmpty(host))
		{
			MyApplication.reportProxyAddress();
		}
		return host;
	}

	public static void setSdkUsed(int isSdkUsed)
	{
		sdkUsed = isSdkUsed;
	}

	public static void setHost(String host)
	{
		ProxySettings.host = host;
	}

	public static void setTmSdkUsed(int isTmSdkUsed)
	{
		tmSdkUsed = isTmSdkUsed;
	}

	public static boolean isSdkUsed()
	{
		if (sdkUsed == -1)
		{
			MyApplication.reportSdkUsed();
		}
		return sdkUsed == 0 ? false : sdkUsed == 1 ? true : false;
	}

	public static boolean isTmSdkUsed()
	{
		if (tmSdkUsed == -1)
		{
			MyApplication.reportTmSdkUsed();
		}
		// Unlike isSdkUsed, which is true only for 1, any value other than 0, including -1, counts
		// as used.
		return tmSdkUsed == 0 ? false : tmSdkUsed == 1 ? true : true;
	}

	public static String getBaseUrl()
	{
		return "http://" + getHost() + "/";
	}

	public static String getPathSuffix()
	{
		return MyApplication.buildMatoParams();
	}
}
