/*
 * Reports the current network type from whichever network the active agent holds, through one
 * shared instance that keeps no state of its own.
 */
package com.tm.sdk.crash;

import com.tm.sdk.proxy.ProxyManager;

/** What the device currently is to the tunnel: its network type. */
public final class DeviceIdentity {
    private static final DeviceIdentity INSTANCE = new DeviceIdentity();

    public static DeviceIdentity getInstance() {
        return INSTANCE;
    }

    /** 0 none, 1 wifi, 2/3/4 mobile 2G/3G/4G. */
    public int getNetType() {
        NetworkInfo network = ProxyManager.getNetwork();
        // A missing network counts as 0, so callers never get an error for it.
        return network == null ? 0 : network.getType();
    }
}
