/*
 * Network helpers: one stores the local proxy's host, port and reset flag in the tm_sdk_proxy
 * preferences, the other opens a TCP socket with a bounded connect time.
 */
package com.tm.sdk.utils;

import android.content.Context;

import com.tm.sdk.proxy.Address;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class NetUtils {
    private static final String PREFS = "tm_sdk_proxy";

    /**
     * Keeps the local proxy address for other components of the app; with resetOnStop it is
     * only meant to last until the SDK stops.
     */
    public static void saveProxyAddress(Context context, Address address, boolean resetOnStop) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("proxy_host", address.getHost())
                .putInt("proxy_port", address.getPort())
                .putBoolean("reset_on_stop", resetOnStop)
                .apply();
    }

    public static Socket createSocket(String host, int port, int timeout) throws IOException {
        Socket socket = new Socket();
        // timeout is in milliseconds, and 0 means no limit. A connect that takes longer throws
        // SocketTimeoutException.
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }
}
