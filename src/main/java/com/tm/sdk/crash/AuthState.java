/*
 * Reads two flags from a SettingsStore on every call, each defaulting to true when its key is
 * absent, and hands the store back through getStore.
 */
package com.tm.sdk.crash;

import com.tm.sdk.proxy.SettingsStore;

/**
 * Whether the SDK must be activated, and whether it goes direct when activation fails. Until a
 * server says otherwise both are true. Kept in the settings it was read from.
 */
public final class AuthState {
    private final SettingsStore store;

    public AuthState(SettingsStore store) {
        this.store = store;
    }

    public boolean isAuthRequired() {
        return store.getBoolean("auth_required", true);
    }

    public boolean isFallbackOnFailure() {
        return store.getBoolean("fallback_on_failure", true);
    }

    public SettingsStore getStore() {
        return store;
    }
}
