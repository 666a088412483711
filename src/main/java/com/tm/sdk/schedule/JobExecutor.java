/*
 * Runs every ScheduledTask on one daemon scheduler thread. schedule turns the task's execute into
 * a fixed-rate job and returns a TaskHandle for cancelling it; shutdown stops the thread and
 * interrupts a running task.
 */
package com.tm.sdk.schedule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Runs scheduled tasks at a fixed rate on one background thread. */
public final class JobExecutor {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "tm-schedule");
            // A daemon thread, so pending schedules do not keep the JVM alive.
            t.setDaemon(true);
            return t;
        }
    });

    public TaskHandle schedule(final ScheduledTask task) {
        return new TaskHandle(task, executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // If execute throws, the executor suppresses every later run of this task. Runs
                // never overlap, because one thread serves all tasks.
                task.execute();
            }
        }, task.getInitialDelay(), task.getPeriod(), TimeUnit.MILLISECONDS));
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
