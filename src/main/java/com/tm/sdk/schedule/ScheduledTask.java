/*
 * Subclasses supply the work and its timing in milliseconds; JobExecutor reads both once, when it
 * schedules the task.
 */
package com.tm.sdk.schedule;

/** A task run by JobExecutor every getPeriod() ms after getInitialDelay() ms. */
public abstract class ScheduledTask {

    protected abstract void execute();

    protected abstract long getInitialDelay();

    protected abstract long getPeriod();
}
