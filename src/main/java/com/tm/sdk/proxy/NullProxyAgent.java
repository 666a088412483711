/*
 * A ProxyAgent that performs no proxying. Every query returns null, false, 0, the text "Unknown"
 * or a new TokenDefaults, and every lifecycle method (initialize, stop, refresh, reset, clear,
 * setMode, closeSocket) has an empty body. notifyAddressChanged is the one method with behaviour:
 * it posts a task to the main looper, and that task applies Proxy's current address to the given
 * context through ProxyHelper.setProxy.
 */
package com.tm.sdk.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mato.android.matoid.service.mtunnel.settings.WebpSupport;
import com.tm.sdk.config.TokenDefaults;
import com.tm.sdk.crash.AppInfo;
import com.tm.sdk.crash.ConfigException;
import com.tm.sdk.crash.DnsInfo;
import com.tm.sdk.crash.NetworkInfo;
import com.tm.sdk.crash.PhoneInfo;
import com.tm.sdk.job.JobCallback;
import com.tm.sdk.stats.StatsRecorder;

import java.io.IOException;
import java.net.Socket;

public final class NullProxyAgent implements ProxyAgent {

    private Address address;

    @Override
    public final void notifyAddressChanged(Context context) {
        // Binding the Handler to the main looper makes the posted task run on the UI thread,
        // whatever thread calls this method.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The address is read when the task runs, not when it is posted. This local
                // shadows the address field.
                Address address = Proxy.getAddress();
                // A null address means there is nothing to apply, so the system proxy is left
                // untouched.
                if (address != null) {
                    ProxyHelper.setProxy(context, address.getHost(), address.getPort());
                }
            }
        });
    }

    @Override
    public final WebpSupport getWebpSupport(boolean forceWsgDecode)
            throws IOException {
        return null;
    }

    @Override
    public final Socket openSocket(String site, int port, int timeout) {
        // Callers get null instead of a socket and must check for it before use.
        return null;
    }

    @Override
    public final void closeSocket(Socket socket) throws IOException {
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final void initialize() throws ConfigException {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final int getPort() {
        return 0;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final Address getAddress() {
        return null;
    }

    @Override
    public final void setMode(int netType) {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final NetworkInfo getNetworkInfo() {
        return null;
    }

    @Override
    public final String getNetworkName() {
        // Returns a non-null placeholder, unlike the other string getters, which return null.
        return "Unknown";
    }

    @Override
    public final TokenDefaults getTokenDefaults() {
        // A new instance on each call, so no two callers share or modify the same defaults.
        return new TokenDefaults();
    }

    @Override
    public final SettingsStore getSettingsStore() {
        return null;
    }

    @Override
    public final AppInfo getAppInfo() {
        return null;
    }

    @Override
    public final PhoneInfo getPhoneInfo() {
        return null;
    }

    @Override
    public final StatsRecorder getStats() {
        return null;
    }

    @Override
    public final JobCallback getJobCallback() {
        return null;
    }

    @Override
    public final ProxyService getService() {
        return null;
    }

    @Override
    public final DnsInfo getDnsInfo() {
        return null;
    }

    @Override
    public final void clear() {
    }

    @Override
    public final String getProxyHost() {
        return null;
    }

    @Override
    public final String getRegion() {
        return null;
    }

    @Override
    public final String getCarrier() {
        return null;
    }

    @Override
    public final boolean isReady() {
        return false;
    }
}
