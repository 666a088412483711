/*
 * Measures, for one request text, how long each host on port 80 takes to send back its first
 * bytes. measure first connects to every host, then run writes the request to each connection. run
 * then loops on a shared selector, reading replies until every remaining probe has answered or
 * passed its timeout, and measure builds one SpeedResult per host. Hosts that could not be
 * connected are reported with the timeout as their time and -1 as their status. closeAll closes
 * the selector at the end, so an instance serves a single measurement.
 */
package com.tm.sdk.speedtest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.common.util.Logger;

public final class NioSpeedTest implements Runnable {
  private static final String LOG_TAG = "NioSpeedTestImpl";
  /**
   * Timeout per probe; it is also the time reported for hosts whose connection failed.
   */
  private static final int TIMEOUT_MS = 20000;
  private static final int PORT = 80;
  /**
   * Caps each select wait, so allDone is re-checked at least once a second even when no data
   * arrives.
   */
  private static final int SELECT_TIMEOUT_MS = 1000; // 1s
  private final List<String> hosts;
  private List<ProbeChannel> testors;
  private final Selector selector;
  private final String requestText;
  private final List<String> failedHosts;

  public NioSpeedTest(final List<String> hosts, final String requestText) throws IOException {
    this.hosts = hosts;
    this.requestText = requestText;
    selector = Selector.open();
    failedHosts = new ArrayList<String>();
  }

  private ProbeChannel openChannel(final String host, final int port) throws IOException {
    final SocketChannel channel = SocketChannel.open(new InetSocketAddress(host, PORT));
    channel.configureBlocking(false);
    final SelectionKey key = channel.register(selector, SelectionKey.OP_READ);
    final ProbeChannel tester = new ProbeChannel(channel, host);
    tester.setTimeout(TIMEOUT_MS);
    key.attach(tester);
    return tester;
  }

  private static void readResponse(final SelectionKey key) throws IOException {
    final ProbeChannel tester = (ProbeChannel) key.attachment();
    if (tester != null) {
      final SocketChannel channel = (SocketChannel) key.channel();
      // Only the first non-empty read is kept, up to 1024 bytes, and the status line is parsed
      // from these bytes.
      final ByteBuffer responseBuffer = ByteBuffer.allocate(1024);
      final int len = channel.read(responseBuffer);
      if (len > 0) {
        responseBuffer.flip();
        final byte[] bytes = new byte[len];
        System.arraycopy(responseBuffer.array(), 0, bytes, 0, len);
        tester.onResponse(bytes);
        // Cancelling stops further reads, and the key leaves selector.keys() at the next select. A
        // read of 0 or -1 bytes leaves the key registered.
        key.cancel(); // cancel after reading response
      }
    }
  }

  private final List<SpeedResult> collectResults() {
    final List<SpeedResult> results = new ArrayList<SpeedResult>();
    // Connected probes come first in host order and failed hosts after them, so the output order
    // differs from the input order whenever a connect failed.
    for (final ProbeChannel testor : testors) {
      results.add(testor.getResult());
    }
    for (final String host : failedHosts) {
      final SpeedResult result = new SpeedResult();
      result.setHost(host);
      result.setTime(TIMEOUT_MS);
      result.setStatusCode(-1);
      results.add(result);
    }
    return results;
  }

  private void closeAll() {
    // Close errors are ignored per channel so the other channels and the selector still get
    // closed.
    // The testors, not the key set: a cancelled key leaves the set on the next select.
    for (final ProbeChannel testor : testors) {
      try {
        testor.close();
      } catch (final IOException e) {
        // just ignore
      }
    }
    if (selector.isOpen()) {
      try {
        selector.close();
      } catch (final IOException e) {
        Logger.error(LOG_TAG, "selector close failed: " + e.getMessage());
      }
    }
  }

  private boolean allDone() {
    // Keys of answered probes can still be here until the next select, and they count as done
    // because isResponded is checked first. isTimedOut is only called for unanswered probes, where
    // it stamps the timeout values into their result. An empty key set, as when every connect
    // failed, ends the loop after the first select.
    for (final SelectionKey key : selector.keys()) {
      final ProbeChannel tester = (ProbeChannel) key.attachment();
      if (tester != null) {
        if (!tester.isResponded() && !tester.isTimedOut()) {
          return false;
        }
      }
    }
    return true;
  }

  private void initTestors() {
    Logger.debug(LOG_TAG, "init");
    testors = new ArrayList<ProbeChannel>();
    for (final String host : hosts) {
      try {
        // This open connects in blocking mode, so hosts are connected one after another and a slow
        // host delays the rest. The channel is switched to non-blocking only afterwards, for the
        // selector.
        final SocketChannel channel = SocketChannel.open(new InetSocketAddress(host, PORT));
        channel.configureBlocking(false);
        final SelectionKey key = channel.register(selector, SelectionKey.OP_READ);
        final ProbeChannel testor = new ProbeChannel(channel, host);
        testor.setTimeout(TIMEOUT_MS);
        key.attach(testor);
        testors.add(testor);
      } catch (final Throwable e) {
        Logger.error(LOG_TAG, "create testor error: " + e.getMessage());
        failedHosts.add(host);
      }
    }
  }

  private void sendRequests() {
    Logger.debug(LOG_TAG, "sendRequest");
    for (final ProbeChannel tester : testors) {
      try {
        // A failed write is only logged; that probe stays unanswered and ends by timing out.
        tester.sendBytes(requestText.getBytes());
      } catch (final IOException e) {
        Logger.error(LOG_TAG, "send request error: " + e.getMessage());
      }
    }
  }

  public final List<SpeedResult> measure() {
    initTestors();
    // run needs testors filled by initTestors, and this order provides that.
    run();
    return collectResults();
  }

  @Override
  public final void run() {
    try {
      sendRequests();
      // start loop
      do {
        // The do-while runs select at least once even when there is nothing to wait for.
        if (selector.select(SELECT_TIMEOUT_MS) > 0) {
          final Iterator<SelectionKey> it = selector.selectedKeys().iterator();
          while (it.hasNext()) {
            final SelectionKey selectedKey = it.next();
            // The selector never clears selectedKeys itself, so without this removal a handled key
            // would be processed again.
            it.remove();
            if (!selectedKey.isValid()) {
              continue;
            }
            if (selectedKey.isReadable()) {
              readResponse(selectedKey);
            }
          }
        }
      } while (!allDone());
      Logger.debug(LOG_TAG, "test finished");
    } catch (final IOException e) {
      Logger.error(LOG_TAG, "test error: " + e.getMessage());
    } finally {
      // In finally, so channels and the selector are also closed when select throws.
      closeAll();
    }
  }
}
