/*
 * Report subclass for one category whose every job is a TcplogPacket wrapping the given bytes with
 * this report's LogSender.
 */
package com.tm.sdk.crash;

import com.logging.core.LogSender;
import com.logging.core.Logger;
import com.tm.sdk.job.BaseJob;
import com.tm.sdk.job.TcplogPacket;

import java.text.MessageFormat;

public final class TcplogReport extends Report {
    private LogSender sender;
    private String reportName;

    public TcplogReport(String category) {
        super(category);
        // Only logged; the counts are read from ReportConfig and not stored here.
        String argNum = MessageFormat.format("eachNum={0} totalNum={1}", ReportConfig.getEachNum(), ReportConfig.getTotalNum());
        Logger.info("TcplogReport", "start tcplog report, " + argNum);
    }
    
    private void setSender(LogSender sender) {
        this.sender = sender;
    }

    @Override
    protected final BaseJob createJob(byte[] fileBytes, boolean isContinuous) {
        // isContinuous has no effect; sender is whatever setSender stored, or null otherwise.
        return new TcplogPacket(sender, fileBytes);
    }
}
