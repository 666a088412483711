/*
 * Holds the activation config in public fields whose initializers are the defaults, with getters
 * that read them back. Per-network settings live in the five-slot networks array, looked up by
 * network type through getNetworkConfig. setViaProxy and setDestHost write one value into every
 * slot, and getDestHost reads slot 0 as the shared value. token is static, so every instance
 * shares it.
 */
package com.tm.sdk.config;

/**
 * The SDK config the activation server sends, with the defaults that hold until it does:
 * SDK enabled, no webp, no access log, no probe, auth every 30 minutes, toasts off.
 */
public final class TokenDefaults {
    /** The session token from the last activation, "" when none. */
    public static String token = "";

    public boolean compressBody;
    public String filteredUrlRegex;
    public String allowedUrlRegex;
    public String specialConnectRegex;
    public int httpReadTimeout = 30000;
    public int connectTimeout = 10000;
    public int maxConnections = 32;
    public int spdyInitWindow;
    public int configVersion;
    public boolean stripExif;
    public boolean prefetching;
    /** Indexed by network type: 0 none, 1 wifi, 2/3/4 2G/3G/4G. */
    public NetworkConfig[] networks = { new NetworkConfig(), new NetworkConfig(), new NetworkConfig(),
            new NetworkConfig(), new NetworkConfig() };
    public boolean sdkEnabled = true;
    public AccessLogConfig accessLog = new AccessLogConfig();
    public ProbeConfig probe = new ProbeConfig();
    public int authPeriodMinutes = 30;
    public String versionSuffix = "";
    public boolean toastEnabled;
    public int toastLevel;

    public String getToken() { return token; }
    public boolean isCompressBody() { return compressBody; }
    public String getFilteredUrlRegex() { return filteredUrlRegex; }
    public String getAllowedUrlRegex() { return allowedUrlRegex; }
    public String getSpecialConnectRegex() { return specialConnectRegex; }
    public int getHttpReadTimeout() { return httpReadTimeout; }
    public int getConnectTimeout() { return connectTimeout; }
    public int getMaxConnections() { return maxConnections; }
    public int getSpdyInitWindow() { return spdyInitWindow; }
    public int getConfigVersion() { return configVersion; }
    public boolean isStripExif() { return stripExif; }
    public boolean isPrefetching() { return prefetching; }
    public boolean isSdkEnabled() { return sdkEnabled; }
    public AccessLogConfig getAccessLogConfig() { return accessLog; }
    public ProbeConfig getProbeConfig() { return probe; }
    public int getAuthPeriodMinutes() { return authPeriodMinutes; }
    public String getVersionSuffix() { return versionSuffix; }
    public boolean isToastEnabled() { return toastEnabled; }
    public int getToastLevel() { return toastLevel; }

    /** Null for an unknown type. */
    public NetworkConfig getNetworkConfig(int netType) {
        // For example, type 4 returns the 4G entry, while 5 or -1 return null, so callers must
        // check the result before using it.
        return netType >= 0 && netType < networks.length ? networks[netType] : null;
    }

    public NetworkConfig getNetworkPolicy(int netType) {
        // The same lookup as getNetworkConfig, including null for an unknown type.
        return getNetworkConfig(netType);
    }

    /** false sends every network's traffic direct (NetworkConfig.isBypass). */
    public void setViaProxy(boolean viaProxy) {
        // Writes the package-private viaProxy field of every slot, including slot 0 for no
        // network.
        for (NetworkConfig network : networks) {
            network.viaProxy = viaProxy;
        }
    }

    /** The gateway settings; one dest host serves every network type. */
    public TokenDefaults getServerConfig() {
        // Returns this same object, so settings read or written through it are the ones held here.
        return this;
    }

    public String getDestHost() {
        // Slot 0 stands for all slots only while setDestHost is the only writer; writing one
        // slot's public destHost directly makes the slots differ.
        return networks[0].destHost;
    }

    public void setDestHost(String destHost) {
        for (NetworkConfig network : networks) {
            network.destHost = destHost;
        }
    }
}
