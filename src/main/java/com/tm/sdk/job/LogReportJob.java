/*
 * Posts one packet of log lines prepared by a Report round, with the continuous flag telling the
 * server whether more packets of that round follow; an optional callback hears the outcome.
 */
package com.tm.sdk.job;

import com.tm.sdk.utils.ServerConstants;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** Uploads one packet of access log lines; continuous when more packets follow. */
public final class LogReportJob extends BaseJob {
    private final byte[] content;
    private final boolean continuous;
    /**
     * May be null; then both outcomes are ignored.
     */
    private final LogReportCallback callback;

    public interface LogReportCallback {
        void onSuccess();

        void onError(String message);
    }

    public LogReportJob(byte[] content, boolean continuous, LogReportCallback callback) {
        super("LogReportJob");
        this.content = content;
        this.continuous = continuous;
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        return ServerConstants.BASE_URL + "/frontoffice/reportAccessLog";
    }

    @Override
    protected HttpEntity buildEntity() {
        try {
            JSONObject json = clientParams();
            // Matches Report.send: false only on the round's last packet.
            json.put("continuous", continuous);
            json.put("content", base64(content));
            return jsonEntity(json);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onResponse(String body) {
        String error = errorOf(body);
        if (error != null) {
            // A refused answer reaches the callback's onError exactly as a network failure would.
            onFailure(error);
        } else if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    protected void onFailure(String error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}
