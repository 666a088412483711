/*
 * Records the last activation time of each process in a private preferences file keyed by process
 * name, so separate processes each track their own time.
 */
package com.tm.sdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;

/** When each process last ran the activation. */
final class AuthTimeStore {
    private final SharedPreferences prefs;

    AuthTimeStore(Context context) {
        prefs = context.getSharedPreferences("tm_sdk_auth_time", Context.MODE_PRIVATE);
    }

    /** 0 when never. */
    long getAuthTime(String processName) {
        return prefs.getLong(processName, 0);
    }

    void setAuthTime(String processName, long time) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        prefs.edit().putLong(processName, time).apply();
    }
}
