/*
 * Checks the fixed rules of the SDK through Proxy, ProxyUtil and the agent. It covers which URLs
 * are proxified and when, how a start fails on an empty network config or a stored crash mark, and
 * that a refusal keeps the proxy route when fallback is off. Each test writes its setting into the
 * tm_sdk_settings preferences, then starts the proxy with ProxyUtil.getAddress and reads the
 * agent's state.
 */
package com.tm.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.pridelix.easyvideo.android.proxy.ProxySettings;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.tm.sdk.crash.AgentException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The rules the SDK rests on: URL proxifying, start result codes, the fallback. */
@RunWith(RobolectricTestRunner.class)
public class TmSdkRulesTest {
	private TmSdkTestServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = TmSdkTestServer.start(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void proxifiesOnlyHttpUrlsAndOnlyWhileRunning() {
		String url = "http://example.com/a?b=1";
		// Before the proxy runs, the URL comes back unchanged.
		assertEquals(url, Proxy.getProxifiedUrl(url));

		int port = ProxyUtil.getAddress(context).getPort();
		assertEquals("http://127.0.0.1:" + port + "/example.com/a?b=1", Proxy.getProxifiedUrl(url));
		// Only the http URL is rewritten; the https URL passes through unchanged even while the
		// proxy runs.
		assertEquals("https://example.com/a", Proxy.getProxifiedUrl("https://example.com/a"));

		// with the TM SDK off the app's path-style proxy takes over
		ProxySettings.setTmSdkUsed(0);
		ProxySettings.setSdkUsed(0);
		ProxySettings.setHost("127.0.0.1:9");
		assertTrue(ProxyUtil.proxifyUrl(url).startsWith("http://127.0.0.1:9/example.com/a?b=1&mato_app_package_name="));
	}

	@Test
	public void configWithoutNetworkSettingsFailsWithCodeTwoAndGoesDirect() throws Exception {
		context.getSharedPreferences("tm_sdk_settings", Context.MODE_PRIVATE).edit()
				.putString("config", "{\"networks\":[]}").commit();
		assertNull(ProxyUtil.getAddress(context));
		ProxyAgentImpl agent = (ProxyAgentImpl) ProxyManager.getAgent();
		// The mask 0x1c keeps bits 2 to 4 of the error flags, and 0x8 is 2 shifted left by 2, so
		// the field holds the failure code two named in the test.
		assertEquals(0x8, agent.getErrorFlags() & 0x1c);
		String url = server.url("/hello");
		assertEquals(url, ProxyUtil.proxifyUrl(url));
		try {
			// Starting the agent directly with the same config throws instead: an AgentException
			// with code -2 and the message "service start failed".
			ProxyAgentImpl.startAgent(context, "test", true);
			fail();
		} catch (AgentException e) {
			assertEquals("service start failed", e.getMessage());
			assertEquals(-2, e.getCode());
		}
	}

	@Test
	public void storedCrashMarkKeepsTheServiceDown() {
		context.getSharedPreferences("tm_sdk_settings", Context.MODE_PRIVATE).edit()
				.putBoolean("ndk_crash_mark", true).commit();
		// The stored crash mark alone must prevent the start: getAddress gives null and the agent
		// reports that it is not started.
		assertNull(ProxyUtil.getAddress(context));
		assertFalse(ProxyManager.getAgent().isStarted());
	}

	@Test
	public void refusalWithoutFallbackKeepsTheProxyRoute() throws Exception {
		context.getSharedPreferences("tm_sdk_settings", Context.MODE_PRIVATE).edit()
				.putBoolean("fallback_on_failure", false).commit();
		// With fallback off, the server's refused auth must not switch the agent to going direct.
		ProxyUtil.getAddress(context);
		ProxyAgentImpl agent = (ProxyAgentImpl) ProxyManager.getAgent();
		TmSdkProxyTest.waitFor("activation", () -> server.request("/frontoffice/auth") != null);
		// The 200 ms pause gives the agent time to handle the refusal before isViaProxy is read,
		// so a late switch to direct would still be caught.
		Thread.sleep(200);
		assertTrue(agent.isViaProxy());
	}
}
