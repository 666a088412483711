/*
 * Supplies a single fixed HTTP/1.1 request for the root path as the probe. It reports not ready,
 * logging why, when the ip list is null or empty.
 */
package com.tm.sdk.speedtest;

import java.util.Collections;
import java.util.List;

import com.common.util.Logger;

/** Probes each node with a plain request for its root. */
public final class LocalSpeedTestTask extends SpeedTestTask {
  private static final String LOG_TAG = "LocalSpeedTestor";
  private final List<String> ips;

  public LocalSpeedTestTask(final List<String> ips) {
    super(ips);
    this.ips = ips;
  }

  @Override
  protected final List<String> getProbeRequests() {
    // The blank line ends the headers; no-cache asks any cache on the way not to answer.
    return Collections.singletonList("GET / HTTP/1.1\r\nCache-Control: no-cache\r\nAccept: */*\r\n\r\n");
  }

  @Override
  protected final boolean isReady() {
    if (ips == null || ips.isEmpty()) {
      Logger.error(LOG_TAG, "probe ip list is empty");
      return false;
    }
    return true;
  }
}
