/*
 * Builds the HTTP requests for the speed test: one raw HTTP/1.1 GET request text per probe URL,
 * each of which the base task sends to every probe IP. A null or empty URL list makes isReady
 * false, so start never executes.
 */
package com.tm.sdk.speedtest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import com.common.util.Logger;

public final class HttpSpeedTestTask extends SpeedTestTask {
  private static final String LOG_TAG = "GlobalSpeedTestor";

  public interface MatoIdResolver {
    public String resolveId(final String url);
  }

  private final MatoIdResolver idResolver;
  private final List<String> probeUrls;

  public HttpSpeedTestTask(final List<String> probeIps, final List<String> probeUrls,
      final MatoIdResolver idResolver) {
    super(probeIps);
    this.probeUrls = probeUrls;
    this.idResolver = idResolver;
  }

  @Override
  protected final List<String> getProbeRequests() {
    // Requests follow URL order. A URL "/ping" with id "7" yields "GET /ping HTTP/1.1", "MATO-ID:
    // 7", the two fixed headers and a blank line that ends the headers, each line ending in CRLF.
    // idResolver is called for every URL, so it must be non-null; a null id gives an empty header
    // value.
    final List<String> results = new ArrayList<String>();
    for (int i = 0; i < probeUrls.size(); i++) {
      final String url = probeUrls.get(i);
      final String id = idResolver.resolveId(url);
      results.add(new StringBuffer().append(MessageFormat.format("GET {0} HTTP/1.1\r\n", url))
          .append(MessageFormat.format("MATO-ID: {0}\r\n", id == null ? "" : id))
          .append("Cache-Control: no-cache\r\n").append("Accept: */*\r\n").append("\r\n")
          .toString());
    }
    return results;
  }

  @Override
  protected final boolean isReady() {
    if (probeUrls == null || probeUrls.isEmpty()) {
      Logger.error(LOG_TAG, "probe url list is empty");
      return false;
    }
    return true;
  }
}
