/*
 * Runs the SDK's proxy through the app's ProxyUtil against a TmSdkTestServer on loopback. Each
 * test gets a new server in setUp and stops it in tearDown, and BackendServer is stopped once
 * before the class runs. get() sends plain HttpURLConnection requests. waitFor polls a condition
 * while idling the main looper, since the SDK finishes its work asynchronously. The tests cover
 * routing through the local proxy, falling back to direct after a refused activation, reporting a
 * crash on the next start, and a full stop.
 */
package com.tm.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.pridelix.easyvideo.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/** The SDK's jobs as the app runs them through ProxyUtil. */
@RunWith(RobolectricTestRunner.class)
public class TmSdkProxyTest {
	private TmSdkTestServer server;
	private Context context;

	/** The SDK the application starts before setUp must find no server to store a phone number from. */
	@BeforeClass
	public static void stopBackend() {
		BackendServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// start() also stops any proxy left running and points the SDK at the new server, so every
		// test begins with nothing started.
		server = TmSdkTestServer.start(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the whole response body and decodes it as UTF-8. An HTTP error status makes
	 * getInputStream throw an IOException, which fails the calling test.
	 */
	static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// There is a ten-second deadline, after which the assertion fails with the awaited
		// description. Each round idles the main looper so posted callbacks run, then sleeps 20 ms
		// to give other threads time.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void startRoutesRequestsThroughLocalProxy() throws Exception {
		// The first getAddress call starts the proxy in these tests, and a loopback host keeps the
		// proxied traffic on this machine.
		Address address = ProxyUtil.getAddress(context);
		assertNotNull(address);
		assertEquals("127.0.0.1", address.getHost());

		String url = server.url("/hello");
		String proxified = ProxyUtil.proxifyUrl(url);
		assertEquals("http://127.0.0.1:" + address.getPort() + "/" + url.substring("http://".length()), proxified);
		assertEquals("hello", get(proxified));
		// the tunnel added the SDK's headers on its way
		assertEquals(ProxyManager.getAppInfo().getAppId(), server.helloHeaders.get("mato-app-id"));
	}

	@Test
	public void refusedActivationFallsBackToDirect() throws Exception {
		ProxyUtil.getAddress(context);
		// The agent is cast to ProxyAgentImpl so the test can read isViaProxy and isStarted.
		final ProxyAgentImpl agent = (ProxyAgentImpl) ProxyManager.getAgent();
		// an agent left by an earlier test may reach this server first: its auth carries no number
		waitFor("activation with the number", () -> !agent.isViaProxy() && server.requests.stream()
				.anyMatch(r -> r.startsWith("/frontoffice/auth ") && r.contains("13800000000")));

		// An auth request that carries the number shows the phone number was fetched first. The
		// refused auth must leave the agent started but no longer going through the proxy, and
		// /hello must still answer.
		assertNotNull(server.request("/frontoffice/phoneNumber"));
		assertTrue(agent.isStarted());
		assertEquals("hello", get(ProxyUtil.proxifyUrl(server.url("/hello"))));
	}

	@Test
	public void crashCaughtIsReportedOnNextStart() throws Exception {
		ProxyUtil.getAddress(context);
		// The uncaught exception is expected to be stored rather than sent: no report reaches the
		// server during this run, and the next start sends one that contains the message.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom in the player");
		});
		crashing.start();
		crashing.join();
		ProxyUtil.stopProxy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(server.request("/frontoffice/reportCrash"));

		ProxyUtil.getAddress(context);
		waitFor("crash report", () -> server.request("/frontoffice/reportCrash") != null);
		assertTrue(server.request("/frontoffice/reportCrash").contains("boom in the player"));
	}

	@Test
	public void stopProxyStopsIt() throws Exception {
		int port = ProxyUtil.getAddress(context).getPort();
		shadowOf(Looper.getMainLooper()).idle();
		// The running proxy also sets the JVM-wide http.proxyPort property, which Java's HTTP
		// clients consult, so stopping must clear these properties again.
		assertEquals(String.valueOf(port), System.getProperty("http.proxyPort"));

		ProxyUtil.stopProxy();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(Proxy.getAddress());
		String url = server.url("/hello");
		assertEquals(url, ProxyUtil.proxifyUrl(url));
		assertNull(System.getProperty("http.proxyHost"));
		// Connecting to the old port must be refused; a successful connect means something still
		// listens there and fails the test.
		try {
			new Socket("127.0.0.1", port).close();
			assertFalse("proxy still listening", true);
		} catch (ConnectException expected) {
		}
	}
}
