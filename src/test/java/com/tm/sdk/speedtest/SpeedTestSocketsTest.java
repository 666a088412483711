/*
 * Tests the speed test's probing on real loopback sockets. A ServerSocket opened per test instance
 * plays the probed hosts, and connect() opens client channels to it. probe() wraps those channels
 * in ProbeChannels registered on an NioSpeedTest's own selector through reflection. The tests
 * check a probe's timeout, that run() closes every channel whether its host answered at once,
 * answered late or reset, and that a SpeedTestTask with no probes still reports failure through
 * its callback.
 */
package com.tm.sdk.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tm.sdk.job.callback.SpeedTestCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The speed test's probes on loopback sockets: their timeout, their sockets, the callback. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestSocketsTest {
	/**
	 * A bare status line followed by a blank line, the smallest HTTP reply a probed host can send.
	 */
	private static final byte[] OK = "HTTP/1.1 200 OK\r\n\r\n".getBytes();
	private final ServerSocket server;

	public SpeedTestSocketsTest() throws Exception {
		// Port 0 picks a free port, backlog 5 leaves room for the pending connects, and binding to
		// loopback keeps traffic on this machine.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private SocketChannel connect() throws Exception {
		return SocketChannel.open(server.getLocalSocketAddress());
	}

	/** A speed test over the given channels, set up as initTestors sets up its own. */
	private static NioSpeedTest probe(SocketChannel... channels) throws Exception {
		// The host list is empty; the probes come only from the channels set into testors below.
		NioSpeedTest test = new NioSpeedTest(new ArrayList<String>(), "GET / HTTP/1.1\r\n\r\n");
		List<ProbeChannel> testors = new ArrayList<ProbeChannel>();
		for (SocketChannel channel : channels) {
			channel.configureBlocking(false);
			ProbeChannel testor = new ProbeChannel(channel, "127.0.0.1");
			testor.setTimeout(5000);
			// Selector registration needs a non-blocking channel, hence configureBlocking(false)
			// above; each key carries its ProbeChannel as its attachment.
			channel.register((Selector) field("selector").get(test), SelectionKey.OP_READ).attach(testor);
			testors.add(testor);
		}
		field("testors").set(test, testors);
		return test;
	}

	private static Field field(String name) throws Exception {
		Field field = NioSpeedTest.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void timeoutIsTheOneSet() throws Exception {
		ProbeChannel probe = new ProbeChannel(connect(), "127.0.0.1");
		// A 50 ms timeout and then a 100 ms sleep: nothing is accepted or answered, so the probe
		// must be past its limit.
		probe.setTimeout(50);
		probe.sendBytes(OK);
		Thread.sleep(100);
		assertTrue(probe.isTimedOut());
	}

	@Test
	public void socketsOfHostsThatAnsweredAreClosed() throws Exception {
		SocketChannel first = connect();
		// The first host answers at once and the second answers 300 ms later from another thread,
		// so run() must close both an early and a late responder.
		server.accept().getOutputStream().write(OK);
		SocketChannel second = connect();
		final Socket late = server.accept();
		new Thread(() -> {
			try {
				Thread.sleep(300);
				late.getOutputStream().write(OK);
			} catch (Exception e) {
			}
		}).start();
		probe(first, second).run();
		assertFalse(first.isOpen());
		assertFalse(second.isOpen());
	}

	@Test
	public void socketsAreClosedWhenAPeerResets() throws Exception {
		SocketChannel channel = connect();
		final Socket peer = server.accept();
		new Thread(() -> {
			try {
				peer.getInputStream().read(new byte[64]);
				// Turning linger on with timeout 0 makes close() send a TCP reset instead of a
				// normal close, after the probe's request has been read.
				peer.setSoLinger(true, 0);
				peer.close();
			} catch (Exception e) {
			}
		}).start();
		probe(channel).run();
		assertFalse(channel.isOpen());
	}

	@Test
	public void noResultsStillCallBack() throws Exception {
		final List<String> failures = Collections.synchronizedList(new ArrayList<String>());
		SpeedTestTask task = new SpeedTestTask(new ArrayList<String>()) {
			@Override
			protected List<String> getProbeRequests() {
				// With no probe requests at all, the callback must still receive exactly one
				// onFailure carrying "speed test failed".
				return new ArrayList<String>();
			}

			@Override
			protected boolean isReady() {
				return true;
			}
		};
		task.setCallback(new SpeedTestCallback() {
			@Override
			public void onResponse(String node) {
			}

			@Override
			public void onFailure(String error) {
				failures.add(error);
			}
		});
		task.start();
		long end = System.currentTimeMillis() + 5000;
		// Polls for up to 5 s while idling the main looper, because the callback may be posted to
		// the main thread.
		while (failures.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(Collections.singletonList("speed test failed"), failures);
	}
}
