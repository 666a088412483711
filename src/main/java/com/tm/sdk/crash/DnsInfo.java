/*
 * Keeps the context and settings store it is given; it holds no other state and exposes nothing
 * further here.
 */
package com.tm.sdk.crash;

import android.content.Context;

import com.tm.sdk.proxy.SettingsStore;

/** The radio and DNS state kept beside the agent's settings. */
public final class DnsInfo {
    private final Context context;
    private final SettingsStore settings;

    public DnsInfo(Context context, SettingsStore settings) {
        this.context = context;
        this.settings = settings;
    }
}
