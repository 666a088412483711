/*
 * Report subclass for the access log that passes "access" to the Report constructor. createJob
 * wraps the file bytes, the continuation flag and the current callback in a LogReportJob, so
 * setCallback must come before any jobs are created.
 */
package com.tm.sdk.crash;

import com.tm.sdk.job.BaseJob;
import com.tm.sdk.job.LogReportJob;

/** Uploads the tunnel's access log (access.log in the SDK's data dir). */
public final class AccessLogReporter extends Report {
    private LogReportJob.LogReportCallback callback;

    public AccessLogReporter() {
        super("access");
    }

    public void setCallback(LogReportJob.LogReportCallback callback) {
        this.callback = callback;
    }

    @Override
    protected BaseJob createJob(byte[] fileBytes, boolean isContinuous) {
        return new LogReportJob(fileBytes, isContinuous, callback);
    }
}
