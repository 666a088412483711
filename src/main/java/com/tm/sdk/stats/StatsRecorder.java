package com.tm.sdk.stats;

/** Traffic statistics of the tunnel. */
public interface StatsRecorder {
}
