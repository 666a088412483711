/*
 * Serves a parser answer that holds only an mp4_url from a local HttpServer. It points
 * ProxySettings at that server with both SDK flags off, then runs PlayUrlTask for a live source
 * and checks that the handler gets what 8. tearDown resets the static proxy settings so that later
 * tests don't inherit this host or these flags.
 */
package com.pridelix.easyvideo.android.task;

import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pridelix.easyvideo.android.http.MovieSimplesInfo;
import com.pridelix.easyvideo.android.proxy.ProxySettings;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** PlayUrlTask when the parser answers with no m3u8 address. */
@RunWith(RobolectricTestRunner.class)
public class PlayUrlNoAddressTest {
	private HttpServer parser;

	@After
	public void tearDown() {
		parser.stop(0);
		// ProxySettings is static, so these resets keep the flags and host from leaking into later
		// tests.
		ProxySettings.setTmSdkUsed(-1);
		ProxySettings.setSdkUsed(-1);
		ProxySettings.setHost(null);
	}

	@Test
	public void liveSourceWithoutM3u8ReportsFailure() throws Exception {
		// no SDK: every request goes through the path-style proxy, here a parser with an mp4 only
		parser = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		parser.createContext("/", ex -> {
			byte[] body = "{\"mp4_url\":\"http://127.0.0.1/a.mp4\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		parser.start();
		ProxyUtil.stopProxy();
		ProxySettings.setTmSdkUsed(0);
		ProxySettings.setSdkUsed(0);
		// The host is the parser's bound port, so every proxied request from the task lands on
		// this server.
		ProxySettings.setHost("127.0.0.1:" + parser.getAddress().getPort());
		MovieSimplesInfo movie = new MovieSimplesInfo();
		movie.setSourcdId(20);
		movie.setHtml5playurl("http://127.0.0.1/page/live/1");
		// -1 marks that no message has arrived yet; the wait ends with the first message's what.
		final int[] what = { -1 };
		new PlayUrlTask(movie, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		}, RuntimeEnvironment.getApplication()).execute(new Void[0]);
		waitFor(() -> what[0] != -1);
		// An answer with only an mp4 address ends in what 8 instead of a play address.
		assertEquals(8, what[0]);
	}
}
