/*
 * Plays the SDK's back end on a loopback HttpServer for the proxy tests. start() brings the
 * process to a known state: it drops a receiver left by an earlier application, stops any running
 * proxy and points ServerConstants.BASE_URL at the new server. stop() undoes all of this,
 * restoring the saved base URL and the ProxySettings defaults. Every request is logged, so tests
 * can poll requests or request(path) from their own thread.
 */
package com.tm.sdk.proxy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pridelix.easyvideo.android.proxy.ProxySettings;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's server for the tests on loopback: phone number given, activation refused, crash
 * reports taken; /hello answers "hello". Keeps each request as "path body", and the headers of /hello.
 */
final class TmSdkTestServer {
	/**
	 * Read when the class loads, before start() overwrites the shared static, so stop() can put
	 * the value back.
	 */
	private static final String BASE_URL = com.tm.sdk.utils.ServerConstants.BASE_URL;
	final HttpServer server;
	/**
	 * These are written on the server's threads and read on the test thread, which is why the
	 * collections are thread-safe.
	 */
	final List<String> requests = new CopyOnWriteArrayList<String>();
	final Map<String, String> helloHeaders = new ConcurrentHashMap<String, String>();

	TmSdkTestServer() throws IOException {
		// Port 0 lets the system pick a free port and backlog 0 takes the default; url() reads the
		// chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Only the path is kept, so a query string does not change which branch answers.
				String path = exchange.getRequestURI().getPath();
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				// Each request is logged as the path, one space, then the body; request() matches
				// against exactly that prefix.
				requests.add(path + " " + body.toString("UTF-8"));
				String answer;
				if (path.equals("/hello")) {
					for (String name : exchange.getRequestHeaders().keySet()) {
						// Header names are lower-cased so tests can look them up as mato-app-id
						// whatever case the proxy sent.
						helloHeaders.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
					}
					answer = "hello";
				} else if (path.equals("/frontoffice/phoneNumber")) {
					answer = "{\"success\":true,\"phoneNumber\":\"13800000000\"}";
				} else if (path.equals("/frontoffice/auth")) {
					// Activation is always refused; the fallback tests depend on this.
					answer = "{\"success\":false,\"errorMsg\":\"licence refused\"}";
				} else {
					// Every other path, such as the crash report, simply succeeds.
					answer = "{\"success\":true}";
				}
				byte[] bytes = answer.getBytes("UTF-8");
				// The exact length is sent, so the client knows the body is complete without
				// waiting for the connection to close.
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	String baseUrl() {
		return url("");
	}

	/** The first request to the path, or null. */
	String request(String path) {
		for (String r : requests) {
			// The trailing space keeps a path from matching a longer path that begins with the
			// same text.
			if (r.startsWith(path + " ")) {
				return r;
			}
		}
		return null;
	}

	/** A test's start: no SDK left running, the SDK flag on, and the SDK's servers pointed here. */
	static TmSdkTestServer start(Context context) throws Exception {
		ProxySettings.setTmSdkUsed(1);
		// The leftover receiver must be dropped before stopProxy, because stopping that agent
		// would otherwise try to unregister from the old application.
		dropLeftReceiver(context);
		ProxyUtil.stopProxy();
		// Idling runs what the stop posted to the main thread, so the new server starts with no
		// agent work pending.
		shadowOf(Looper.getMainLooper()).idle();
		TmSdkTestServer server = new TmSdkTestServer();
		// From here on, the SDK's requests land on this server, which is what the tests' request
		// checks rely on.
		com.tm.sdk.utils.ServerConstants.BASE_URL = server.baseUrl();
		return server;
	}

	/** A test's end: the SDK stopped, and the settings back to unread for the tests that follow. */
	void stop() {
		ProxySettings.setTmSdkUsed(1);
		ProxyUtil.stopProxy();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop(0);
		com.tm.sdk.utils.ServerConstants.BASE_URL = BASE_URL;
		ProxySettings.setTmSdkUsed(-1);
		ProxySettings.setSdkUsed(-1);
		ProxySettings.setHost(null);
	}

	/**
	 * An agent an earlier test's application started and left running (that test turned the TM SDK
	 * flag off, so onTerminate skipped the stop) has its receiver on that application, which
	 * Robolectric has dropped: stop() is let skip the unregister, so it stops the rest.
	 */
	private static void dropLeftReceiver(Context context) throws Exception {
		ProxyAgent agent = ProxyManager.getAgent();
		Field appContext = ProxyAgentImpl.class.getDeclaredField("appContext");
		Field receiver = ProxyAgentImpl.class.getDeclaredField("connectivityReceiver");
		appContext.setAccessible(true);
		receiver.setAccessible(true);
		// Only an agent bound to a different application is changed; one created on this test's
		// context keeps its receiver, so stop() unregisters it normally.
		if (agent instanceof ProxyAgentImpl && appContext.get(agent) != context) {
			receiver.set(agent, null);
		}
	}
}
