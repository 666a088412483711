/*
 * Holds one probe connection and the SpeedResult for its host. A send stamps the send time, and
 * onResponse records the elapsed time and the parsed HTTP status. isTimedOut instead writes the
 * timeout and status -1 once the timeout has passed since the send. NioSpeedTest creates one
 * instance per host, attaches it to the selection key and reads the result after its loop.
 */
package com.tm.sdk.speedtest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

import com.common.util.ResponseListener;

public final class ProbeChannel {
  private final SocketChannel channel;
  private final SpeedResult result;
  /**
   * Stays 0 until a send, so isTimedOut called before any send reports true.
   */
  private long sentAt = 0L;
  private int timeoutMs;
  private ResponseListener listener;
  private boolean responded = false;

  public ProbeChannel(final SocketChannel channel, final String remoteHost) {
    this.channel = channel;
    result = new SpeedResult();
    result.setHost(remoteHost);
  }

  public final int sendText(final String text) throws IOException {
    final byte[] bytes = text.getBytes();
    sentAt = System.currentTimeMillis();
    // When not connected nothing is written and 0 is returned, but sentAt is still set so the
    // probe can time out.
    return channel.isConnected() ? channel.write(ByteBuffer.wrap(bytes)) : 0;
  }

  public final int sendBytes(final byte[] bytes) throws IOException {
    sentAt = System.currentTimeMillis();
    return channel.isConnected() ? channel.write(ByteBuffer.wrap(bytes)) : 0;
  }

  public final boolean isTimedOut() {
    // Each true result overwrites time and status, so a call after onResponse would replace the
    // measured values; callers check isResponded first.
    final boolean timedout = (System.currentTimeMillis() - sentAt) >= this.timeoutMs;
    if (timedout) {
      result.setTime(timeoutMs);
      result.setStatusCode(STATUS_OTHER);
    }
    return timedout;
  }

  public final boolean isResponded() {
    return responded;
  }
  
  private static final int STATUS_OTHER = -1;

  /**
   * Takes the second space-separated token of the first CRLF-terminated line, so "HTTP/1.1 200 OK"
   * gives 200. Without a CRLF, or with fewer than three tokens, it returns -1.
   */
  private static int parseStatusCode(byte[] result) {
		int statusCode = STATUS_OTHER;
		String recResult = new String(result);
		String split = "\r\n";

		int index = recResult.indexOf(split);
		if (index != -1) {
			String firstLine = recResult.substring(0, index);
			String[] part = firstLine.split(" ");
			if (part.length > 2) {
				statusCode = Integer.parseInt(part[1]);
			}
		}
		return statusCode;
	}

  public final void onResponse(final byte[] result) {
    responded = true;
    // Measured from the last send until the selector loop handles the reply.
    final long responseTime = System.currentTimeMillis() - sentAt;
    this.result.setTime((int) responseTime);
    this.result.setStatusCode(parseStatusCode(result));
    if (listener != null) {
      final ResponseListener current = listener;
    }
  }

  public final void setTimeout(final int timeoutMs) {
    this.timeoutMs = timeoutMs;
  }

  public final SpeedResult getResult() {
    return result;
  }

  private void setListener(final ResponseListener listener) {
    this.listener = listener;
  }

  private SelectableChannel getChannel() {
    return channel;
  }

  private boolean isConnected() {
    return channel.isConnected();
  }

  private InetSocketAddress getRemoteAddress() {
    if (channel.isConnected()) {
      return (InetSocketAddress) channel.socket().getRemoteSocketAddress();
    }
    return null;
  }

  final void close() throws IOException {
    channel.close();
  }
}
