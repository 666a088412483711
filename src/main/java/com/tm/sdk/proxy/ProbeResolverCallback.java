/*
 * Lets an HTTP speed test resolve the id for a URL by passing the call through to the agent's
 * current proxy controller.
 */
package com.tm.sdk.proxy;

import com.tm.sdk.speedtest.HttpSpeedTestTask;

final class ProbeResolverCallback implements HttpSpeedTestTask.MatoIdResolver {
    private ProxyAgentImpl agent;

    ProbeResolverCallback(ProxyAgentImpl agent) {
        this.agent = agent;
    }

    @Override
    public String resolveId(String url) {
        return agent.proxyController.resolveId(url);
    }
}
