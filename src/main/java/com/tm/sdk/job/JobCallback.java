package com.tm.sdk.job;

/** Told when a job is done. */
public interface JobCallback {
}
