package com.pridelix.easyvideo.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pridelix.easyvideo.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The backend stand-in's rules, spoken to as HttpUtils does (POST, clientInfo last). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendServerTest {
	private static final String PHONE = "13900000000";
	private static final String CLIENT_INFO = "clientInfo={\"imei\":\"1\",\"versionCode\":\"100\",\"phoneNumber\":\"" + PHONE + "\"}";

	private int status;

	@Before
	public void setUp() {
		BackendServer.start();
		BackendServer.reset();
	}

	private String post(int path, String params) throws Exception {
		String url = "http://" + string(R.string.host_port) + string(path);
		return post(url, params);
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private String post(String url, String params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.getOutputStream().write((params.isEmpty() ? CLIENT_INFO : params + "&" + CLIENT_INFO).getBytes("UTF-8"));
		status = conn.getResponseCode();
		InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void everyPathTheAppPostsToIsAnswered() throws Exception {
		Object[][] calls = {
				{R.string.main, ""}, {R.string.channel, "channelId=10002"}, {R.string.channel, "channelId=10012"},
				{R.string.category, "categoryId=2001&currentSize=0"}, {R.string.filter_query, "ids=100&channelId=10002"},
				{R.string.movie, "albumId=200101"}, {R.string.relative_album, "albumId=200101&currentSize=0"},
				{R.string.rank_query_all, ""}, {R.string.rank_query_more, "channelId=10003&currentSize=0"},
				{R.string.search, "queryStr=a"}, {R.string.search_detail, "queryStr=a&id=0&currentSize=0"}, {R.string.search_top, ""},
				{R.string.carrier_check, ""}, {R.string.carrier_number, ""}, {R.string.attribution, ""},
				{R.string.splash_image_loading, "versionId=1"}, {R.string.get_business_ads, "attributionCode=0431_01"},
				{R.string.query_service_order_config, ""}, {R.string.send_verify_code, "userPhoneNumber=" + PHONE},
				{R.string.validate_login, "userPhoneNumber=" + PHONE + "&verifyCode=1"},
				{R.string.bind_unicom, "userPhoneNumber=" + PHONE + "&verifyCode=1&attributionCode=0431_01"},
				{R.string.carrier_open, "userPhoneNumber=" + PHONE}, {R.string.unsubscribe, "userPhoneNumber=" + PHONE},
				{R.string.subscription_channels, ""}, {R.string.subscription_query, "queryId=1001&queryType=2&channelId=10002"},
				{R.string.traffic, "month=201405"}, {R.string.play_error, "playInfo={\"url\":\"http://a/b?c=1&d=2\"}"},
				{R.string.feedback, "replies=[{\"content\":\"hi\",\"datetime\":1}]"}};
		for (Object[] call : calls) {
			String answer = post((Integer) call[0], (String) call[1]);
			assertEquals(string((Integer) call[0]), 200, status);
			assertTrue(string((Integer) call[0]), JSON.isValid(answer));
		}
		JSONObject config = JSON.parseObject(post(R.string.carrier_check, "")).getJSONObject("config");
		assertTrue(JSON.parseObject(post(config.getString("versionCheckUrl"), "")).containsKey("result"));
		String parsed = post("http://" + string(R.string.video_parser_server) + string(R.string.video_parse) + "?source=3&parseUrl="
				+ URLEncoder.encode(BackendServer.url("/page/album/200101/3/2"), "UTF-8"), "");
		assertTrue(post(JSON.parseObject(parsed).getString("m3u8_url"), "").startsWith("#EXTM3U"));
	}

	@Test
	public void categoryPagesFollowCurrentSize() throws Exception {
		JSONArray first = JSON.parseObject(post(R.string.category, "categoryId=1001&currentSize=0")).getJSONArray("albumList");
		JSONArray second = JSON.parseObject(post(R.string.category, "categoryId=1001&currentSize=4")).getJSONArray("albumList");
		JSONArray after = JSON.parseObject(post(R.string.category, "categoryId=1001&currentSize=8")).getJSONArray("albumList");
		assertEquals(4, first.size());
		assertEquals(1, second.size());
		assertEquals(200005L, second.getJSONObject(0).getLongValue("albumid"));
		assertEquals(0, after.size());
	}

	@Test
	public void filterNarrowsByEveryChosenTypeButAll() throws Exception {
		JSONArray action = JSON.parseArray(post(R.string.filter_query, "ids=101&ids=110&channelId=10002"));
		assertEquals(2, action.size());
		assertEquals("城市猎人", action.getJSONObject(0).getString("albumname"));
		assertEquals("猎人归来", action.getJSONObject(1).getString("albumname"));
		assertEquals("", post(R.string.filter_query, "ids=102&ids=112&channelId=10002"));
	}

	@Test
	public void searchMatchesNamesThenCastAndSplitsByChannel() throws Exception {
		JSONObject found = JSON.parseObject(post(R.string.search_detail, "queryStr=" + URLEncoder.encode("猎人", "UTF-8") + "&id=0&currentSize=0"));
		assertEquals(3, found.getJSONObject("total").getJSONArray("albumNormals").size());
		assertEquals(2, found.getJSONArray("channelList").size());
		JSONObject byCast = JSON.parseObject(post(R.string.search_detail, "queryStr=" + URLEncoder.encode("王刚", "UTF-8") + "&id=0&currentSize=0"));
		assertNull(byCast.get("total"));
		assertEquals(3, byCast.getJSONObject("other").getJSONArray("albumNormals").size());
		JSONObject none = JSON.parseObject(post(R.string.search_detail, "queryStr=zzz&id=0&currentSize=0"));
		assertTrue(none.get("total") == null && none.get("other") == null);
	}

	@Test
	public void loginNeedsTheCodeSentToThatPhone() throws Exception {
		assertEquals(1, JSON.parseObject(post(R.string.send_verify_code, "userPhoneNumber=" + PHONE)).getIntValue("returnCode"));
		String code = BackendServer.verifyCodeOf(PHONE);
		assertNotNull(code);
		BackendServer.markSubscribed(PHONE);
		String wrong = String.valueOf((Integer.parseInt(code) + 1) % 1000000);
		assertEquals(0, JSON.parseObject(post(R.string.validate_login, "userPhoneNumber=" + PHONE + "&verifyCode=" + wrong)).getIntValue("returnCode"));
		assertEquals(0, JSON.parseObject(post(R.string.validate_login, "userPhoneNumber=13900000001&verifyCode=" + code)).getIntValue("returnCode"));
		assertEquals(1, JSON.parseObject(post(R.string.validate_login, "userPhoneNumber=" + PHONE + "&verifyCode=" + code)).getIntValue("returnCode"));
	}

	@Test
	public void orderingIsRefusedUntilATestMarksThePhoneSubscribed() throws Exception {
		post(R.string.send_verify_code, "userPhoneNumber=" + PHONE);
		String bind = "userPhoneNumber=" + PHONE + "&verifyCode=" + BackendServer.verifyCodeOf(PHONE) + "&attributionCode=0431_01";
		assertEquals(0, JSON.parseObject(post(R.string.bind_unicom, bind)).getIntValue("returnCode"));
		assertEquals(0, JSON.parseObject(post(R.string.carrier_open, "userPhoneNumber=" + PHONE)).getIntValue("returnCode"));
		assertEquals(0, JSON.parseObject(post(R.string.carrier_check, "")).getIntValue("status"));

		BackendServer.markSubscribed(PHONE);
		assertEquals(1, JSON.parseObject(post(R.string.bind_unicom, bind)).getIntValue("returnCode"));
		assertEquals(1, JSON.parseObject(post(R.string.carrier_check, "")).getIntValue("status"));
		assertEquals(1, JSON.parseObject(post(R.string.unsubscribe, "userPhoneNumber=" + PHONE)).getIntValue("returnCode"));
		assertEquals(0, JSON.parseObject(post(R.string.carrier_check, "")).getIntValue("status"));
		assertFalse(JSON.parseObject(post(R.string.carrier_check, "")).getJSONObject("config").isEmpty());
	}
}
