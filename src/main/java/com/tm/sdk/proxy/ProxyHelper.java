/*
 * Forwards proxy settings straight to SystemProxy, with no checks or state of its own.
 */
package com.tm.sdk.proxy;

import android.content.Context;

/** Points the app's HTTP traffic at a proxy. */
final class ProxyHelper {

    static void setProxy(Context context, String host, int port) {
        SystemProxy.apply(context, host, port);
    }
}
