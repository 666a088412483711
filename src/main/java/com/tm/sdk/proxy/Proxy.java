/*
 * Static entry points for the app, each answering through whatever agent ProxyManager holds at the
 * moment of the call.
 */
package com.tm.sdk.proxy;

/** The SDK's face to the app. */
public final class Proxy {

    /** The local proxy's address, null while none runs. */
    public static Address getAddress() {
        return ProxyManager.getAgent().getLocalAddress();
    }

    /**
     * Detaches the agent first, so it finds no address and restores the system proxy as it
     * stops.
     */
    public static void stop() {
        ProxyAgent agent = ProxyManager.getAgent();
        ProxyManager.setAgent(null);
        // The detached agent is still the one stopped, taken from the local variable and not from
        // ProxyManager.
        agent.stop();
    }

    /** The url through the local proxy while it runs, else the url itself. */
    public static String getProxifiedUrl(String url) {
        ProxyService service = ProxyManager.getAgent().getService();
        // Both a running address and a service are needed; otherwise the url passes through
        // unchanged.
        if (getAddress() == null || service == null) {
            return url;
        }
        return service.process(url);
    }
}
