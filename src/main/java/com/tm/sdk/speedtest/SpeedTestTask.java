/*
 * Runs a speed test in the background and hands the results to a report job. start checks isReady
 * and executes the AsyncTask. doInBackground optionally resolves destHost and adds that IP to the
 * probe list, then runs one NioSpeedTest per probe request over all probe IPs. onPostExecute flags
 * results for the DNS IP as preferred and queues a SpeedTestReportJob, or reports failure when no
 * results came back. Subclasses supply the request texts and the readiness check.
 */
package com.tm.sdk.speedtest;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.common.util.Logger;
import com.tm.sdk.job.callback.SpeedTestCallback;
import com.tm.sdk.proxy.ProxyManager;
import com.tm.sdk.utils.DeviceInfo;

public abstract class SpeedTestTask extends AsyncTask {
  private static final String LOG_TAG = "SpeedTestor";
  private final List<String> probeIps;
  private SpeedTestCallback callback;
  private String dnsIp;
  private String destHost;

  public SpeedTestTask(final List<String> probeIps) {
    this.probeIps = probeIps;
  }

  protected abstract List<String> getProbeRequests();

  protected abstract boolean isReady();

  public final void start() {
    if (isReady()) {
      Logger.info(LOG_TAG, "start speed test");
      Logger.debug(LOG_TAG, "test ips: ");
      for (final String ip : probeIps) {
        Logger.debug(LOG_TAG, "ip: " + ip);
      }
      execute(new Void[0]);
    } else {
      // callback is used here without a null check, so setCallback must come before start whenever
      // isReady can be false.
      callback.onFailure("condition is not met");
    }
  }

  public final void setCallback(final SpeedTestCallback callback) {
    this.callback = callback;
  }

  public final void setDestHost(final String destHost) {
    this.destHost = destHost;
  }

  private void markPreferredNode(final List<SpeedResult> results) {
    // dnsIp is only set when destHost was given before start. Every result for that IP is marked,
    // one per probe request.
    if (!TextUtils.isEmpty(dnsIp)) {
      for (final SpeedResult result : results) {
        if (result.getHost().equals(dnsIp)) {
          result.setPreferred(true);
        }
      }
    }
  }

  private void reportResults(final List<SpeedResult> results) {
    // An empty list sends no report; the callback gets the failure.
    if (results.isEmpty()) {
      Logger.error(LOG_TAG, "speed test failed");
      if (callback != null) {
        callback.onFailure("speed test failed");
      }
    } else {
      Logger.info(LOG_TAG, "speed test finish, report result to server");

      markPreferredNode(results);

      final SpeedTestReportJob job = new SpeedTestReportJob(callback, results);
      ProxyManager.getJobManager().addJob(job);
    }
  }

  @Override
  protected Object doInBackground(final Object... params) {
    return runProbes();
  }

  @Override
  protected void onPostExecute(final Object result) {
    reportResults((List<SpeedResult>) result);
  }

  private List<SpeedResult> runProbes() {
    if (destHost != null) {
      dnsIp = DeviceInfo.resolveDns(destHost);
      // Adds to the list given to the constructor, so that list must be mutable when destHost is
      // set; the contains check keeps the IP from being probed twice.
      if (dnsIp != null && !probeIps.contains(dnsIp)) {
        probeIps.add(dnsIp);
      }
      Logger.debug(LOG_TAG, "destHost: " + destHost + ", fromDnsIp: " + dnsIp);
    }
    final List<String> probeRequests = getProbeRequests();
    final List<SpeedResult> results = new ArrayList<SpeedResult>();
    // Requests are measured one after another and their results add up: 2 requests over 3 IPs give
    // 6 results.
    for (final String request : probeRequests) {
      try {
        final NioSpeedTest test = new NioSpeedTest(probeIps, request);
        results.addAll(test.measure());
      } catch (final IOException e) {
        continue;
      }
    }
    return results;
  }
}
