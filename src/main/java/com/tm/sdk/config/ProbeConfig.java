/*
 * Plain holder with public fields; both lists start empty rather than null, so callers can iterate
 * them before any config arrives.
 */
package com.tm.sdk.config;

import java.util.ArrayList;
import java.util.List;

/** Node speed test: the node IPs, type 0 local probe else HTTP probe of probeUrl. */
public final class ProbeConfig {
    public List<String> ips = new ArrayList<String>();
    public int type;
    public List<String> probeUrl = new ArrayList<String>();
}
