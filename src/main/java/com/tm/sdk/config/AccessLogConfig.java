/*
 * Plain holder whose public fields are filled from the server config; the getters only return
 * them, and both fields default to 0.
 */
package com.tm.sdk.config;

/** Access log upload: every reportInterval seconds, at most maxEntries lines; 0 turns it off. */
public final class AccessLogConfig {
    public int reportInterval;
    public int maxEntries;

    public int getReportInterval() { return reportInterval; }
    public int getMaxEntries() { return maxEntries; }
}
