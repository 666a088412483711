/*
 * Keeps one static agent and lets the rest of the SDK reach its data through static calls; the
 * agent starts as the null agent and is swapped by setAgent. The accessors call the second name of
 * each ProxyAgent pair, which the defaults forward to the first, so they work whichever name an
 * agent overrides. Callers always get the agent current at call time, so a stop or replacement
 * takes effect on the next call.
 */
package com.tm.sdk.proxy;

import com.mato.android.matoid.service.mtunnel.settings.WebpSupport;
import com.tm.sdk.config.TokenDefaults;
import com.tm.sdk.crash.AgentException;
import com.tm.sdk.crash.AppInfo;
import com.tm.sdk.crash.NetworkInfo;
import com.tm.sdk.crash.PhoneInfo;
import com.tm.sdk.job.BaseJob;

import java.io.IOException;

/** Holds the current agent (the null agent until one is set) and answers for it. */
public final class ProxyManager {
    private static final String SDK_VERSION = "2.1.0";
    /**
     * Never null: both this initialiser and setAgent put a NullProxyAgent in place of a missing
     * agent.
     */
    private static ProxyAgent agent = new NullProxyAgent();

    /** null puts the null agent back. */
    public static void setAgent(ProxyAgent newAgent) {
        // A fresh null agent each time; no instance is shared between resets.
        agent = newAgent == null ? new NullProxyAgent() : newAgent;
    }

    public static ProxyAgent getAgent() {
        return agent;
    }

    public static void start() throws AgentException {
        agent.start();
    }

    public static AppInfo getAppInfo() {
        return agent.getDeviceDetails();
    }

    public static AppInfo getOptions() {
        return agent.getDeviceDetails();
    }

    public static PhoneInfo getPhoneInfo() {
        return agent.getSystemInfo();
    }

    public static PhoneInfo getDeviceInfo() {
        return agent.getSystemInfo();
    }

    public static NetworkInfo getNetwork() {
        return agent.getNetworkStateValue();
    }

    public static NetworkInfo getNetworkInfo() {
        return agent.getNetworkStateValue();
    }

    public static TokenDefaults getTokenDefaults() {
        return agent.getAccountConfig();
    }

    public static TokenDefaults getTokenStore() {
        return agent.getAccountConfig();
    }

    public static WebpSupport getWebpSupport(boolean forceWsgDecode) throws IOException {
        return agent.getWebpSupport(forceWsgDecode);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getUuid() {
        // getProxyConfig and getSettingsStore are a pair, so this works through either override.
        return agent.getProxyConfig().getUuid();
    }

    public static int getHandlerOption() {
        ProxyController controller = agent.getProxyController();
        // Without a controller no log level has been set, which 0 stands for.
        return controller == null ? 0 : controller.getHandlerOption();
    }

    public static String getIspCode() {
        return agent.getNetworkStateValue().getIspCode();
    }

    public static String getCarrier() {
        return agent.getNetworkStateValue().getCarrier();
    }

    public static SettingsStore getDataCacheManager() {
        return agent.getProxyConfig();
    }

    public static BaseJob.JobQueue getJobManager() {
        // Report.send queues its upload jobs here, so log uploads go out only if the agent
        // supplies a queue.
        return agent.getJobQueue();
    }
}
