/*
 * Sets the JVM-wide http.proxyHost and http.proxyPort properties, or clears both, so HTTP
 * connections opened afterwards in this process pick up the change.
 */
package com.tm.sdk.proxy;

import android.content.Context;

/** The app-wide HTTP proxy, as the http.proxyHost/Port system properties. */
final class SystemProxy {

    static void apply(Context context, String host, int port) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static void reset(Context context) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
