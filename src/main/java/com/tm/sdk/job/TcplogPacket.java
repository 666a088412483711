/*
 * Posts one packet of tunnel tcp log bytes, base64-encoded, with the client parameters; success is
 * silent, and any failure, a refusing answer included, is only logged.
 */
package com.tm.sdk.job;

import com.common.log.Logger;
import com.logging.core.LogSender;
import com.tm.sdk.utils.ServerConstants;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** Uploads one packet of the tunnel's tcp log for the given sender. */
public final class TcplogPacket extends BaseJob {
    private static final String TAG = "TcplogPacket";
    private final LogSender sender;
    /**
     * Sent as given; this job neither splits nor caps it.
     */
    private final byte[] content;

    public TcplogPacket(LogSender sender, byte[] content) {
        super("TcplogPacket");
        this.sender = sender;
        this.content = content;
    }

    @Override
    protected String getUrl() {
        return ServerConstants.BASE_URL + "/frontoffice/reportTcplog";
    }

    @Override
    protected HttpEntity buildEntity() {
        try {
            JSONObject json = clientParams();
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
            onFailure(error);
        }
    }

    @Override
    protected void onFailure(String error) {
        Logger.error(TAG, "tcplog report failed: " + error);
    }
}
