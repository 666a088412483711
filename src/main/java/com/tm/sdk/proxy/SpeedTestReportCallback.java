/*
 * Receives the result of a speed-test run and only logs it: the reported best IP on success, the
 * report text on failure.
 */
package com.tm.sdk.proxy;

import com.common.log.Logger;
import com.tm.sdk.job.callback.SpeedTestCallback;

final class SpeedTestReportCallback implements SpeedTestCallback {
    private ProxyAgentImpl agent;

    SpeedTestReportCallback(ProxyAgentImpl agent) {
    }

    @Override
    final public void onResponse(String report) {
        Logger.info("MaaAgentImpl", "speed test report success, best ip: " + report);
    }

    @Override
    final public void onFailure(String report) {
        Logger.error("MaaAgentImpl", "speed test report failed: " + report);
    }
}
