/*
 * Pairs a task with the future JobExecutor got for it. cancel passes false, so a run already in
 * progress finishes but no later run starts.
 */
package com.tm.sdk.schedule;

import java.util.concurrent.ScheduledFuture;

/** A scheduled task and the means to cancel it. */
public final class TaskHandle {
    private final ScheduledTask task;
    private final ScheduledFuture<?> future;

    TaskHandle(ScheduledTask task, ScheduledFuture<?> future) {
        this.task = task;
        this.future = future;
    }

    public ScheduledTask getTask() {
        return task;
    }

    public void cancel() {
        future.cancel(false);
    }
}
