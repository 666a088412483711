/*
 * Holds one network type's tunnel settings in public fields, whose initializers apply until the
 * server's values are written in; TokenDefaults keeps one instance per network type. The only
 * logic is isBypass, which combines the configured bypass flag with the package-private viaProxy
 * flag.
 */
package com.tm.sdk.config;

import com.mato.android.matoid.service.mtunnel.settings.WorkMode;

/**
 * The tunnel settings for one network type, as the server sends them. mode: 0 smart webp,
 * 1 wsg, 3 force the default work mode, other no webp; webpMode 2 forces webp.
 */
public final class NetworkConfig {
    /**
     * The default of 2 falls under no webp in the mode list above.
     */
    public int mode = 2;
    public WorkMode workMode = WorkMode.DEFAULT;
    /**
     * Until configured, the destination is the local host on port 80, and udpPort is 0.
     */
    public String destHost = "127.0.0.1";
    public int destPort = 80;
    public boolean bypassRemoteProxy;
    public boolean forceGzip;
    public boolean useUdp;
    public int udpPort;
    public String udpHost = "127.0.0.1";
    public boolean useWsp;
    public int wspTunnelNum;
    public int maxRetries = 3;
    public boolean forceWsgDecode;
    public int webpMode;
    public boolean bypass;
    /** Cleared by TokenDefaults.setViaProxy(false). */
    boolean viaProxy = true;

    public int getMode() { return mode; }
    public WorkMode getWorkMode() { return workMode; }
    public String getDestHost() { return destHost; }
    public int getDestPort() { return destPort; }
    public boolean isBypassRemoteProxy() { return bypassRemoteProxy; }
    public boolean isForceGzip() { return forceGzip; }
    public boolean isUseUdp() { return useUdp; }
    public int getUdpPort() { return udpPort; }
    public String getUdpHost() { return udpHost; }
    public boolean isUseWsp() { return useWsp; }
    public int getWspTunnelNum() { return wspTunnelNum; }
    public int getMaxRetries() { return maxRetries; }
    public boolean isForceWsgDecode() { return forceWsgDecode; }
    public int getWebpMode() { return webpMode; }

    /** Traffic of this network goes direct: by config, or once the SDK fell back. */
    public boolean isBypass() {
        // Either flag alone sends traffic direct; for example, bypass false with viaProxy false
        // still returns true.
        return bypass || !viaProxy;
    }
}
