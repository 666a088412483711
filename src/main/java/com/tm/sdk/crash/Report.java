/*
 * Runs a periodic log upload for one category: start schedules send on a fresh executor, stop
 * shuts it down, and send reads, deletes and splits the log into jobs that subclasses build
 * through createJob. The jobs are queued on the agent's job queue and sent from there, not here.
 */
package com.tm.sdk.crash;

import com.tm.sdk.job.BaseJob;
import com.tm.sdk.proxy.ProxyManager;
import com.tm.sdk.schedule.JobExecutor;
import com.tm.sdk.schedule.ScheduledTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the log <dataDir>/<category>.log every report interval (seconds, from the access log
 * config): the file is taken whole, at most getTotalNum lines are sent, getEachNum per job; every
 * job but the last is marked continuous.
 */
public abstract class Report {
    private final String category;
    private JobExecutor executor;

    public Report(String category) {
        this.category = category;
    }

    /**
     * fileBytes holds one packet of newline-ended lines; isContinuous is true when another packet
     * of the same round follows.
     */
    protected abstract BaseJob createJob(byte[] fileBytes, boolean isContinuous);

    public void start() {
        // The interval is read once here, so a later config change only applies after stop and
        // start; e.g. 60 seconds gives 60000 ms for both the first delay and the period.
        final long period = ProxyManager.getTokenDefaults().getAccessLogConfig().getReportInterval() * 1000L;
        executor = new JobExecutor();
        executor.schedule(new ScheduledTask() {
            @Override
            protected void execute() {
                send();
            }

            @Override
            protected long getInitialDelay() {
                return period;
            }

            @Override
            protected long getPeriod() {
                return period;
            }
        });
    }

    public void stop() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * stop sets the executor to null, which is what this tests; a report that was never started
     * also counts as stopped.
     */
    public boolean isStopped() {
        return executor == null;
    }

    final void send() {
        File file = new File(ProxyManager.getAppInfo().getDataDir(), category + ".log");
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            // The line is read before the cap is checked, so once the cap is reached one more line
            // is read and dropped.
            while ((line = reader.readLine()) != null && lines.size() < ReportConfig.getTotalNum()) {
                lines.add(line);
            }
            reader.close();
        } catch (IOException e) {
            // A missing or unreadable file ends the round with nothing sent and the file left in
            // place.
            return;
        }
        // Deleted once read, so lines past the cap are lost rather than kept for the next round.
        file.delete();
        int each = ReportConfig.getEachNum();
        // Example: 250 lines at 100 per packet give packets of 100, 100 and 50; the first two are
        // continuous because 100 and 200 are below 250, the last is not because 300 is not.
        for (int i = 0; i < lines.size(); i += each) {
            StringBuilder packet = new StringBuilder();
            for (String line : lines.subList(i, Math.min(i + each, lines.size()))) {
                packet.append(line).append('\n');
            }
            ProxyManager.getJobManager().addJob(createJob(packet.toString().getBytes(), i + each < lines.size()));
        }
    }
}
