/*
 * Defines the agent mostly as default methods in mirrored pairs, each default forwarding to its
 * twin, so an implementation that overrides one member of a pair gets the other for free. An
 * implementation that overrides neither member of a pair sends the two defaults into each other
 * until the stack overflows, so every pair that gets called needs one override. Derived members
 * such as getPort, getProxyHost, getNetworkName, getCarrier and getService are built on top of the
 * pairs, and the trailing defaults give neutral answers.
 */
package com.tm.sdk.proxy;

import android.content.Context;

import com.mato.android.matoid.service.mtunnel.image.ImageSupport;
import com.mato.android.matoid.service.mtunnel.settings.WebpSupport;
import com.tm.sdk.config.TokenDefaults;
import com.tm.sdk.crash.AgentException;
import com.tm.sdk.crash.AppInfo;
import com.tm.sdk.crash.ConfigException;
import com.tm.sdk.crash.DnsInfo;
import com.tm.sdk.crash.NetworkInfo;
import com.tm.sdk.crash.PhoneInfo;
import com.tm.sdk.job.BaseJob;
import com.tm.sdk.job.JobCallback;
import com.tm.sdk.schedule.JobExecutor;
import com.tm.sdk.stats.StatsRecorder;

import java.io.IOException;
import java.net.Socket;

/**
 * The agent ProxyManager holds: NullProxyAgent until ProxyAgentImpl starts. The two name the same
 * members differently (getAddress/getLocalAddress, initialize/start, ...): each default below
 * answers through its twin, so each agent implements one name of a pair. Members only one agent
 * has answer as the null agent would.
 */
public interface ProxyAgent {
    void stop();

    Socket openSocket(String host, int port, int timeout);

    void closeSocket(Socket socket) throws IOException;

    void setMode(int mode);

    default void initialize() throws ConfigException {
        try {
            start();
        } catch (AgentException e) {
            // An agent that overrides only start has its AgentException surfaced as a
            // ConfigException with the same message; the error code is not carried over.
            throw new ConfigException(e.getMessage());
        }
    }

    default void start() throws AgentException {
        try {
            initialize();
        } catch (ConfigException e) {
            // The reverse wrap: a ConfigException from initialize becomes an AgentException with
            // code -2.
            throw new AgentException(e.getMessage(), -2);
        }
    }

    default boolean isConnected() { return isStarted(); }
    default boolean isStarted() { return isConnected(); }
    /**
     * isReady and isEnabled only follow isStarted; nothing forwards to them, so overriding either
     * changes only itself.
     */
    default boolean isReady() { return isStarted(); }
    default boolean isEnabled() { return isStarted(); }
    default Address getAddress() { return getLocalAddress(); }
    default Address getLocalAddress() { return getAddress(); }

    default int getPort() {
        Address address = getLocalAddress();
        // Zero stands for no local address.
        return address == null ? 0 : address.getPort();
    }

    default String getProxyHost() {
        Address address = getLocalAddress();
        return address == null ? null : address.getHost();
    }

    default void refresh() { refreshAuth(); }
    default void refreshAuth() { refresh(); }
    default void retryAuth() { refreshAuth(); }
    default void notifyAddressChanged(Context context) { startWithContext(context); }
    default void startWithContext(Context context) { notifyAddressChanged(context); }
    default NetworkInfo getNetworkInfo() { return getNetworkStateValue(); }
    default NetworkInfo getNetworkStateValue() { return getNetworkInfo(); }

    default String getNetworkName() {
        NetworkInfo network = getNetworkStateValue();
        // "Unknown" when the agent has no network.
        return network == null ? "Unknown" : network.getName();
    }

    default String getCarrier() {
        NetworkInfo network = getNetworkStateValue();
        return network == null ? null : network.getCarrier();
    }

    default TokenDefaults getTokenDefaults() { return getAccountConfig(); }
    default TokenDefaults getAccountConfig() { return getTokenDefaults(); }
    default SettingsStore getSettingsStore() { return getProxyConfig(); }
    default SettingsStore getProxyConfig() { return getSettingsStore(); }
    default AppInfo getAppInfo() { return getDeviceDetails(); }
    default AppInfo getDeviceDetails() { return getAppInfo(); }
    default PhoneInfo getPhoneInfo() { return getSystemInfo(); }
    default PhoneInfo getSystemInfo() { return getPhoneInfo(); }
    default DnsInfo getDnsInfo() { return getRadioState(); }
    default DnsInfo getRadioState() { return getDnsInfo(); }

    default ProxyService getService() {
        ProxyController controller = getProxyController();
        // Reads the controller's service field directly; an agent without a controller has no
        // service.
        return controller == null ? null : controller.service;
    }

    /**
     * Only agents that own a controller override this; getService here and
     * ProxyManager.getHandlerOption both treat null as none.
     */
    default ProxyController getProxyController() { return null; }

    /** Any image support the device decodes means webp can be used. */
    default WebpSupport getWebpSupport(boolean forceWsgDecode) throws IOException {
        return getMediaMode(forceWsgDecode) == ImageSupport.NONE ? WebpSupport.UNSUPPORTED : WebpSupport.SUPPORTED;
    }

    default ImageSupport getMediaMode(boolean forceWsgDecode) throws IOException {
        // The reverse mapping: SUPPORTED gives ALPHA and anything else gives NONE, so whichever
        // member an agent overrides, the two answers agree.
        return getWebpSupport(forceWsgDecode) == WebpSupport.SUPPORTED ? ImageSupport.ALPHA : ImageSupport.NONE;
    }

    /**
     * The remaining defaults answer as an idle agent would: no action, null objects, zero flags,
     * an empty phone number and false for both proxy checks.
     */
    default void reset() { }
    default void clear() { }
    default String getRegion() { return null; }
    default StatsRecorder getStats() { return null; }
    default JobCallback getJobCallback() { return null; }
    default int getErrorFlags() { return 0; }
    default void touchLock() { }
    default String getDeviceId() { return null; }
    default JobExecutor getJobExecutor() { return null; }
    default BaseJob.JobQueue getJobQueue() { return null; }
    default String getPhoneNumber() { return ""; }
    default String buildAuthUrl() { return null; }
    default String getCallerTag() { return null; }
    default boolean isProxyModeSet() { return false; }
    default boolean isViaProxy() { return false; }
}
