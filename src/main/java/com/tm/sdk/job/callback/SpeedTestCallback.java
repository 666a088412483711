/*
 * Receives either the node the server chose or an error text.
 */
package com.tm.sdk.job.callback;

/** Result of a node report: the node the server picked, or an error. */
public interface SpeedTestCallback {
    void onResponse(String node);

    void onFailure(String error);
}
