/*
 * Supplies the packet and round sizes for log reports; the round size is read from the agent's
 * current config on every call.
 */
package com.tm.sdk.crash;

import com.tm.sdk.proxy.ProxyManager;

/** Log upload sizes: lines per packet, and lines per round (the access log config's max). */
public final class ReportConfig {
    private static final int EACH_NUM = 100;

    public static int getEachNum() {
        return EACH_NUM;
    }

    public static int getTotalNum() {
        return ProxyManager.getTokenDefaults().getAccessLogConfig().getMaxEntries();
    }
}
