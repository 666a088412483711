package com.tm.sdk.sync;

/** The agent's lock object. */
public final class LockHolder {
}
