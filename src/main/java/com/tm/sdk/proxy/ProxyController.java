/*
 * Wraps one ProxyService for the agent: lifecycle and setting changes are forwarded to that
 * instance, while log and speed levels go through ProxyService's static setters and so apply to
 * ProxyService as a whole.
 */
package com.tm.sdk.proxy;

import com.mato.android.matoid.service.mtunnel.HttpHandler;

/**
 * The agent's handle on its ProxyService. Log levels are kept as one option bit per network
 * type, the speed level as the handler's limit.
 */
final class ProxyController {
    final ProxyService service = new ProxyService();
    private int handlerOption = 0;

    int start() {
        return service.start();
    }

    void stop() {
        service.stop();
    }

    void setViaProxy(boolean viaProxy) {
        service.setViaProxy(viaProxy);
    }

    void setLogLevel(int netType, boolean enabled) {
        // Each network type owns bit 1 << netType; e.g. enabling wifi (1) then 4G (4) gives 2 | 16
        // = 18, and disabling wifi afterwards leaves 16.
        handlerOption = enabled ? handlerOption | (1 << netType) : handlerOption & ~(1 << netType);
        // The whole mask is pushed after every change, so the static setting always matches this
        // controller's copy.
        ProxyService.setHandlerOption(handlerOption);
    }

    int getHandlerOption() {
        return handlerOption;
    }

    void setSpeedLevel(int level) {
        ProxyService.setHandlerLimit(level);
    }

    /** Pushes the settings again, e.g. after the dest host changed. */
    void reloadDestHost() {
        service.onSettingsChanged();
    }

    void onNetworkChanged() {
        service.onNetworkChanged();
    }

    HttpHandler getHttpHandler() {
        return service.getHandler();
    }

    /** The MATO-ID of a probe url: this device's id. */
    String resolveId(String url) {
        // The url does not affect the answer; every probe gets the same device id.
        return ProxyManager.getDeviceInfo().getDeviceId();
    }
}
