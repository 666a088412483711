/*
 * Posts one crash record with the client parameters, the crash flags and the base64 content. The
 * answer is only logged, so this job never retries a failed report.
 */
package com.tm.sdk.job;

import com.common.log.Logger;
import com.tm.sdk.crash.CrashInfo;
import com.tm.sdk.utils.ServerConstants;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** Uploads a crash found at start: summary, whether the SDK was in it, the encoded log. */
public final class CrashLogReportJob extends BaseJob {
    private static final String TAG = "CrashLogReportJob";
    private final CrashInfo crashInfo;

    public CrashLogReportJob(CrashInfo crashInfo) {
        super("CrashLogReportJob");
        this.crashInfo = crashInfo;
    }

    @Override
    protected String getUrl() {
        return ServerConstants.BASE_URL + "/frontoffice/reportCrash";
    }

    @Override
    protected HttpEntity buildEntity() {
        try {
            JSONObject json = clientParams();
            json.put("summary", crashInfo.getSummary());
            json.put("sdkCrash", crashInfo.isSdkCrash());
            // The raw bytes are base64-encoded so binary log content fits in a JSON string.
            json.put("content", base64(crashInfo.getContent()));
            return jsonEntity(json);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onResponse(String body) {
        String error = errorOf(body);
        // A 200 answer with success false is treated like a transport failure and logged the same
        // way.
        if (error != null) {
            onFailure(error);
        } else {
            Logger.info(TAG, "crash reported");
        }
    }

    @Override
    protected void onFailure(String error) {
        Logger.error(TAG, "crash report failed: " + error);
    }
}
