/*
 * Checks that getClientInfoParam percent-encodes its clientInfo JSON, so an ampersand inside the
 * carrier name cannot split the form field.
 */
package com.pridelix.easyvideo.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsClientInfoTest {

	/** The clientInfo field reads back whole when the body is split and decoded as a form. */
	@Test
	public void clientInfoSurvivesFormDecoding() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("AT&T");
		// Splitting on & and taking index 0 yields the whole field only if the operator name's
		// ampersand was encoded; otherwise the JSON would be cut short and fail to parse.
		String field = HttpUtils.getClientInfoParam(context).split("&")[0];
		String value = URLDecoder.decode(field.substring("clientInfo=".length()), "UTF-8");
		assertEquals("AT&T", JSON.parseObject(value).getString("carrier"));
	}
}
