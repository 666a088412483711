/*
 * Drives an HttpHandler thread, the local proxy engine, and feeds it settings. sendSettings takes
 * the NetworkConfig for one network type from TokenDefaults and combines it with app, device and
 * header values. It builds these into a SettingBuilder, serializes them, and hands the bytes to
 * handler.updateSettings. start pushes settings for five network types, starts the handler thread
 * and polls until it binds a local port. onSettingsChanged and onNetworkChanged later resend
 * settings or rebuild the custom headers. stop shuts the thread down and sets handler to null, so
 * no method that touches handler may be called after it.
 */
package com.tm.sdk.proxy;

import android.text.TextUtils;

import com.common.log.Logger;
import com.mato.android.matoid.service.mtunnel.HttpHandler;
import com.mato.android.matoid.service.mtunnel.settings.LogLevel;
import com.mato.android.matoid.service.mtunnel.settings.ServiceType;
import com.mato.android.matoid.service.mtunnel.settings.SettingBuilder;
import com.mato.android.matoid.service.mtunnel.settings.WebpSupport;
import com.mato.android.matoid.service.mtunnel.settings.WorkMode;
import com.mato.android.matoid.service.mtunnel.settings.WspVersion;
import com.tm.sdk.config.NetworkConfig;
import com.tm.sdk.config.TokenDefaults;
import com.tm.sdk.crash.AppInfo;
import com.tm.sdk.crash.DeviceIdentity;
import com.tm.sdk.utils.CryptoUtils;
import com.tm.sdk.utils.ServerConstants;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public final class ProxyService {

    private static final String TAG = "CoreService";

    /**
     * Milliseconds for the first join in waitForBind; POLL_INTERVAL_MS is the wait between the
     * later port checks.
     */
    private static final int INITIAL_JOIN_TIMEOUT = 10;
    private static final int POLL_INTERVAL_MS = 50;
    private static final int SHUTDOWN_WAIT_MS = 2000;
    private static final int TERMINATE_TIMEOUT_MS = 5000;
    /**
     * Codes returned by start; 0 means the handler bound its local port.
     */
    private static int RESULT_UNAVAILABLE = 1;
    private static int RESULT_INTERRUPTED = 2;
    private static int RESULT_TIMEOUT = 3;
    private static int lastStartResult;

    /**
     * One handler per ProxyService. stop replaces it with null.
     */
    private HttpHandler handler = new HttpHandler();

    /**
     * Network mode 3 forces the DEFAULT work mode; any other mode uses the work mode from the
     * config.
     */
    private static WorkMode resolveWorkMode(NetworkConfig netConfig) {
        return netConfig.getMode() == 3 ? WorkMode.DEFAULT : netConfig.getWorkMode();
    }

    /**
     * Static, so the option applies to HttpHandler as a whole, not only to this instance's
     * handler.
     */
    public static void setHandlerOption(int options) {
        HttpHandler.setOption(options);
    }


    /**
     * If building or serializing fails, the error is logged and updateSettings is never called for
     * this network type.
     */
    private void sendBuiltSettings(SettingBuilder settingBuilder, int networkType,
            boolean flush) {

        byte[] protobuf = null;
        try {
            protobuf = settingBuilder.build().toByteArray();
        } catch (Throwable e) {
            Logger.error(TAG,
                    "Catch throwable when settingBuilder.toByteString: " + e.getMessage());
            return;
        }

        handler.updateSettings(protobuf, networkType, flush);
    }

    private void fillGlobalSettings(SettingBuilder settingBuilder, TokenDefaults tokenDefaults) {
        AppInfo appInfo = ProxyManager.getAppInfo();
        settingBuilder.setServiceType(ServiceType.DEFAULT);
        settingBuilder.setAppName(appInfo.getAppId());
        settingBuilder.setId(ProxyManager.getDeviceInfo().getDeviceId());
        settingBuilder.setLocalIp("127.0.0.1");
        settingBuilder.setLocalPort(8123);
        settingBuilder.setAccessLog(appInfo.getDataDir());
        settingBuilder.setCompressBody(tokenDefaults.isCompressBody());
        settingBuilder.setFilteredUrlRegex(tokenDefaults.getFilteredUrlRegex());
        settingBuilder.setAllowedUrlRegex(tokenDefaults.getAllowedUrlRegex());
        settingBuilder.setSpecialConnectRegex(tokenDefaults.getSpecialConnectRegex());
        settingBuilder.setHttpReadTimeout(tokenDefaults.getHttpReadTimeout());
        settingBuilder.setConnectTimeout(tokenDefaults.getConnectTimeout());
        settingBuilder.setMaxConnections(tokenDefaults.getMaxConnections());
        settingBuilder.setSpdyInitWindow(tokenDefaults.getSpdyInitWindow());
        String[] headers = buildHeaders(tokenDefaults, ProxyManager.getNetwork().getName());

        for (String head : headers) {
            settingBuilder.addCustomHeader(head);
        }

        // In debug builds the engine also writes a debug.log file into the app's data directory.
        if (ServerConstants.DEBUG) {
            settingBuilder.setLogLevel(LogLevel.DEBUG);
            settingBuilder.setDebugLogPath(appInfo.getDataDir() + File.separator + "debug.log");
        }
    }

    /**
     * Fills the per-network values; the webp handling depends on the config mode. In mode 0, webp
     * is enabled when it is SUPPORTED, or when webpMode is 2 even if it is not. Otherwise webp is
     * disabled and the work mode is reset to DEFAULT. Mode 1 always enables webp with whatever
     * status is reported. Every other mode disables it.
     */
    private void fillNetworkSettings(SettingBuilder settingBuilder, NetworkConfig netConfig) {
        settingBuilder.setDestHost(netConfig.getDestHost());
        settingBuilder.setDestPort(netConfig.getDestPort());
        settingBuilder.setWorkMode(netConfig.getMode() == 3 ? WorkMode.DEFAULT : netConfig.getWorkMode());
        settingBuilder.setBypassRemoteProxy(netConfig.isBypassRemoteProxy());
        settingBuilder.setForceGzip(netConfig.isForceGzip());
        settingBuilder.setUseUdp(netConfig.isUseUdp());
        settingBuilder.setUdpPort(netConfig.getUdpPort());

        // The WSP version and tunnel count are set only when WSP is enabled.
        if (!netConfig.isUseWsp()) {
            settingBuilder.setUseWsp(false);
        } else {
            settingBuilder.setUseWsp(true);
            settingBuilder.setWspVersion(WspVersion.DEFAULT);
            settingBuilder.setWspTunnelNum(netConfig.getWspTunnelNum());
        }

        settingBuilder.setUdpHost(netConfig.getUdpHost());
        settingBuilder.setMaxRetries(netConfig.getMaxRetries());

        // If getWebpSupport throws here, neither useWebp nor the webp status is set, so the
        // builder keeps its own values for both.
        if (netConfig.getMode() == 0) {
            try {
                WebpSupport webpStatus = ProxyManager.getWebpSupport(netConfig.isForceWsgDecode());
                Logger.debug(TAG, "webpsupport status is: " + webpStatus.getDescription());

                if (webpStatus == WebpSupport.SUPPORTED) {
                    settingBuilder.setUseWebp(true);
                    settingBuilder.setWebpSupport(webpStatus);
                } else if (netConfig.getWebpMode() == 2) {
                    settingBuilder.setUseWebp(true);
                    settingBuilder.setWebpSupport(webpStatus);
                } else {
                    // This overwrites the work mode set above. Example: mode 0, status not
                    // SUPPORTED and webpMode 1 ends with useWebp false and WorkMode.DEFAULT.
                    settingBuilder.setUseWebp(false);
                    settingBuilder.setWorkMode(WorkMode.DEFAULT);
                }
            } catch (IOException e) {
                Logger.error(TAG,
                        "smart get webp support status error: " + e.getMessage());
            }
        } else if (netConfig.getMode() == 1) {
            try {
                WebpSupport webpStatus = ProxyManager.getWebpSupport(netConfig.isForceWsgDecode());
                settingBuilder.setUseWebp(true);
                settingBuilder.setWebpSupport(webpStatus);
            } catch (Exception e) {
                Logger.error(TAG, "wsg get webp support status error: " + e.getMessage());
            }
        } else {
            settingBuilder.setUseWebp(false);
        }
    }

    /**
     * Runs only in debug builds. Custom headers go through maskHeader so the token is never
     * printed.
     */
    private static void logSettings(NetworkConfig netConfig, SettingBuilder set) {
        if (!ServerConstants.DEBUG) {
            return;
        }

        Logger.debug(TAG, "set workMode: " + set.getWorkMode());
        Logger.debug(TAG, "set appName: " + set.getAppName());
        Logger.debug(TAG, "set id: " + set.getId());
        Logger.debug(TAG, "set localIp: " + set.getLocalIp());
        Logger.debug(TAG, "set localPort: " + set.getLocalPort());
        Logger.debug(TAG, "set accesslog: " + set.getAccessLog());
        Logger.debug(TAG, "set httpReadTimeout: " + set.getHttpReadTimeout());
        Logger.debug(TAG, "set filteredUrlRegex: " + set.getFilteredUrlRegex());
        Logger.debug(TAG, "set allowedUrlRegex: " + set.getAllowedUrlRegex());
        Logger.debug(TAG, "set specialConnectRegex: " + set.getSpecialConnectRegex());
        Logger.debug(TAG, "set compressBody: " + set.getCompressBody());

        String headerStr = "";
        int headLength = set.getCustomHeadersCount();
        for (int i = 0; i < headLength; i++) {
            // Each header is prefixed with ", ", so the logged string starts with a separator.
            headerStr += (", " + maskHeader(set.getCustomHeaders(i)));
        }

        Logger.debug(TAG, "set custom headers: " + headerStr);

        Logger.debug(TAG, "set destHost: " + set.getDestHost());
        Logger.debug(TAG, "set destPort: " + set.getDestPort());
        Logger.debug(TAG, "set UDPHost: " + set.getUdpHost());
        Logger.debug(TAG, "set UDPPort: " + set.getUdpPort());
        Logger.debug(TAG, "set compressionType: " + set.getCompressionType());
        Logger.debug(TAG, "set bypassRemoteProxy: " + set.getBypassRemoteProxy());
        Logger.debug(TAG, "set forceGzip: " + set.getForceGzip());
        Logger.debug(TAG, "set force wsg decode: " + netConfig.isForceWsgDecode());
        Logger.debug(TAG, "set useUdp: " + set.getUseUdp());
        Logger.debug(TAG, "set useWsp: " + set.getUseWsp());

        if (set.getUseWsp()) {
            Logger.debug(TAG, "use wspVersion: " + set.getWspVersion());
            Logger.debug(TAG, "use wspTunnelNum: " + set.getWspTunnelNum());
        }

        Logger.debug(TAG, "set useWebp: " + set.getUseWebp());
        Logger.debug(TAG, "set spdyInitWindow: " + set.getSpdyInitWindow());

        if (ServerConstants.DEBUG) {
            Logger.debug(TAG, "debug.log enabled");
        }

        Logger.debug(TAG, "-----------------END]");
        Logger.debug(TAG, "          ");
    }

    // Keeps the access token out of log output.
    private static String maskHeader(String header) {
        // A null header passes through as null, and any X-TOKEN header becomes a fixed masked
        // value.
        return header != null && header.startsWith("X-TOKEN: ") ? "X-TOKEN: ***" : header;
    }

    /**
     * Builds the custom header lines, always in this order: network, version, optional resolution,
     * alias, exif, optional prefetching, optional token, UUID and app id. Optional headers are
     * left out when their value is empty or their flag is off.
     */
    private static String[] buildHeaders(TokenDefaults tokenDefaults,
            String netName) {

        List<String> headers = new ArrayList<String>();

        String matoNet = MessageFormat.format("MATO-NET: {0},{1}",
                DeviceIdentity.getInstance().getNetType(), netName);

        String matoVer = MessageFormat.format("MATO-VERSION: {0},{1}",
                ProxyManager.getSdkVersion(), tokenDefaults.getConfigVersion());

        headers.add(matoNet);
        headers.add(matoVer);

        String resolution = ProxyManager.getDeviceInfo().getResolution();
        if (!TextUtils.isEmpty(resolution)) {
            headers.add("X-Maa-Terminal-Resolution: " + resolution);
        }

        // getBytes() uses the platform default charset, so the CRC depends on that encoding of the
        // app id.
        byte[] appIdBuffer = ProxyManager.getAppInfo().getAppId().getBytes();
        CRC32 aliasCrc32 = new CRC32();
        aliasCrc32.update(appIdBuffer);

        // Long.toHexString drops leading zeros. Example: a CRC of 0x00ABCDEF is sent as "abcdef",
        // not "00abcdef".
        headers.add("X-Maa-Alias: " + Long.toHexString(aliasCrc32.getValue()));
        headers.add("X-Maa-Reserve-Exif: "
                + (tokenDefaults.isStripExif() ? "no" : "yes"));

        if (tokenDefaults.isPrefetching()) {
            // This header carries an empty value; it takes effect only by being present.
            headers.add("X-Maa-Prefetching: ");
        }

        String token = ProxyManager.getTokenStore().getToken();

        if (!TextUtils.isEmpty(token)) {
            headers.add("X-TOKEN: " + token);
        }

        // The UUID is hashed through CryptoUtils.hash and never sent raw.
        headers.add("X-UUID: "
                + CryptoUtils.hash(ProxyManager.getUuid()));
        headers.add("MATO-APP-ID: " + ProxyManager.getAppInfo().getAppId());

        return headers.toArray(new String[headers.size()]);
    }

    /**
     * A value greater than 0 means the handler has bound its port; waitForBind relies on this.
     */
    public static int getLocalPort() {
        return HttpHandler.getLocalPort();
    }

    private String transform(String url) {
        return handler.transformUrl(url);
    }

    public static void setHandlerLimit(int limit) {
        HttpHandler.setLimit(limit);
    }

    private void setVideoProxy(boolean enabled) {
        Logger.debug(TAG, "setVideoViaProxy: " + enabled);
        handler.setVideoViaProxy(enabled);
    }

    /**
     * Sends settings for types 0, 2, 3, 4 and 1 in that order. Any type without a NetworkConfig is
     * skipped inside sendSettings, so one missing type does not stop the others.
     */
    private void resetSettings(boolean flush) {
        Logger.debug(TAG, "set settings to service, reset: " + flush);

        sendSettings(0, flush);
        sendSettings(2, flush);
        sendSettings(3, flush);
        sendSettings(4, flush);
        sendSettings(1, flush);
    }

    private static void logNetworkType(int netType) {
        if (!ServerConstants.DEBUG) {
            return;
        }

        switch (netType) {
            // Type 0 is labelled "NONE:3G" in the log.
            case 0:
                Logger.debug(TAG, "[---------NONE:3G SETTING");
                break;
            case 1:
                Logger.debug(TAG, "[---------WIFI SETTING");
                break;
            case 2:
                Logger.debug(TAG, "[---------2G SETTING");
                break;
            case 3:
                Logger.debug(TAG, "[---------3G SETTING");
                break;
            case 4:
                Logger.debug(TAG, "[---------4G SETTING");
                break;
            default:
                break;
        }
    }

    private static int getHandlerState() {
        return HttpHandler.getState();
    }

    /**
     * Rebuilds the headers with the current network name and TokenDefaults and replaces them in
     * the handler. The log shows each header masked and followed by a comma.
     */
    private void resetCustomHeaders() {
        String netName = ProxyManager.getNetwork().getName();
        String[] headers = buildHeaders(ProxyManager.getTokenDefaults(),
                netName);

        handler.setCustomHeaders(headers, headers.length);
        String headerStr = "";

        for (String header : headers) {
            headerStr += (maskHeader(header) + ",");
        }

        Logger.debug(TAG, "resetCustomHeaders: " + headerStr);
    }

    // Polls until the handler binds its local port; a handler thread that
    // dies before binding yields RESULT_INTERRUPTED.
    private int waitForBind() {
        try {
            // A first short join gives the new thread a moment to start before polling begins.
            handler.join(INITIAL_JOIN_TIMEOUT);
        } catch (InterruptedException e) {
            Logger.logException(e, TAG);
            return RESULT_INTERRUPTED;
        }

        int count = 0;

        int maxCount = 40;
        int result = RESULT_INTERRUPTED;

        // At most 40 checks about 50 ms apart, so the bind wait is roughly 2 s. If the thread dies
        // first, the loop ends with result still RESULT_INTERRUPTED (2).
        while (count < maxCount && handler.isAlive()) {
            if (HttpHandler.getLocalPort() > 0) {
                result = 0;
                Logger.debug(TAG, "bind local port success");
                break;
            }

            try {
                handler.join(POLL_INTERVAL_MS);
            } catch (InterruptedException ignored) {
            }

            count++;
        }

        // count reaches 40 only when every check ran while the thread stayed alive without
        // binding. A successful bind breaks out before count is incremented.
        if (count >= maxCount) {
            result = RESULT_TIMEOUT;
        }

        return result;
    }

    /**
     * Returns 0 on success, 1 when HttpHandler is unavailable (the thread is then never started),
     * 2 when the thread dies or is interrupted, and 3 on timeout.
     */
    public final int start() {
        int result;

        if (!HttpHandler.isAvailable()) {
            result = RESULT_UNAVAILABLE;
        } else {
            // Settings for every network type are pushed without flush before the thread is
            // started.
            resetSettings(false);
            handler.start();
            long timeStart = System.currentTimeMillis();
            result = waitForBind();
            long duration = System.currentTimeMillis() - timeStart;
            Logger.debug(TAG, "service startup time used: " + duration);
        }

        return result;
    }

    public final String process(String url) {
        // Calls the handler with an empty string and 0 for its last two arguments.
        return handler.process(url, "", 0);
    }

    /**
     * An unknown networkType (no NetworkConfig) is logged and ignored. Each call builds a fresh
     * SettingBuilder, so no values carry over from earlier calls.
     */
    public final void sendSettings(int networkType, boolean flush) {
        TokenDefaults tokenDefaults = ProxyManager.getTokenDefaults();
        NetworkConfig netConfig = tokenDefaults
                .getNetworkConfig(networkType);

        if (netConfig == null) {
            Logger.error(TAG, "Invalid network type: " + networkType);
            return;
        }

        logNetworkType(networkType);
        SettingBuilder set = new SettingBuilder();

        fillGlobalSettings(set, tokenDefaults);
        fillNetworkSettings(set, netConfig);
        logSettings(netConfig, set);

        byte[] protobuf = null;
        try {
            protobuf = set.build().toByteArray();
        } catch (Throwable e) {
            Logger.error(TAG,
                    "Catch throwable when settingBuilder.toByteString: " + e.getMessage());
            return;
        }

        handler.updateSettings(protobuf, networkType, flush);
    }

    public final void setViaProxy(boolean viaProxy) {
        Logger.debug(TAG, "setViaProxy: " + viaProxy);
        // The flag is inverted: viaProxy true turns direct mode off.
        handler.setDirectMode(!viaProxy);
    }

    /**
     * Asks the handler to shut down and waits up to 5 s. If the thread is still alive after that,
     * it is interrupted. handler is then set to null, which makes a second stop a no-op.
     */
    public final void stop() {
        if (handler != null) {
            handler.shutdown();

            try {
                handler.join(TERMINATE_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Logger.warn(TAG,
                        "httpHandler interrupted when join: " + e.getMessage());
            }

            if (handler.isAlive()) {
                Logger.warn(TAG, "httpHandler teminate time used > "
                        + TERMINATE_TIMEOUT_MS);
                handler.interrupt();
            }

            handler = null;
        }
    }

    public final void setTunnelMode(int mode) {
        handler.setTunnelMode(mode);
    }

    protected final HttpHandler getHandler() {
        return handler;
    }


    public final void onSettingsChanged() {
        Logger.debug(TAG, "onSettinsChanged");
        // Unlike start, every network type is resent with flush set to true, and only then is the
        // handler notified with true.
        resetSettings(true);
        handler.notifyChanged(true);
    }

    /**
     * Notifies the handler with false, then rebuilds the headers so MATO-NET carries the new
     * network name, then reapplies the handler option from ProxyManager.
     */
    public final void onNetworkChanged() {
        Logger.debug(TAG, "onNetworkChanged");
        handler.notifyChanged(false);


        String netName = ProxyManager.getNetwork().getName();
        String[] headers = buildHeaders(ProxyManager.getTokenDefaults(),
                netName);

        handler.setCustomHeaders(headers, headers.length);
        String headerStr = "";

        for (String header : headers) {
            headerStr += (maskHeader(header) + ",");
        }

        Logger.debug(TAG, "resetCustomHeaders: " + headerStr);
        setHandlerOption(ProxyManager.getHandlerOption());
    }
}
