/*
 * Posts the client parameters plus the stored phone number; on a successful answer it saves the
 * whole answer through the auth store, keeps the token in a static field, then tells the callback.
 * Every failure, whether from the network or from the answer, reaches the callback's onError.
 */
package com.tm.sdk.job;

import com.tm.sdk.config.TokenDefaults;
import com.tm.sdk.crash.AuthState;
import com.tm.sdk.utils.ServerConstants;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activation (licence check). Sends the client and its phone number; an answer with success
 * true carries the token and the SDK config, which are stored; anything else is a refusal.
 */
public final class AuthJob extends BaseJob {
    private final AuthState authState;
    private AuthCallback callback;

    public interface AuthCallback {
        void onSuccess();

        void onError(String message);
    }

    public AuthJob(AuthState authState) {
        super("AuthJob");
        this.authState = authState;
    }

    /**
     * Must be set before the job runs; with none, both outcomes are dropped silently.
     */
    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        return ServerConstants.BASE_URL + "/frontoffice/auth";
    }

    @Override
    protected HttpEntity buildEntity() {
        try {
            JSONObject json = clientParams();
            json.put("phoneNumber", authState.getStore().getPhoneNumber());
            return jsonEntity(json);
        } catch (JSONException e) {
            // A null entity makes BaseJob send the request without a body.
            return null;
        }
    }

    @Override
    protected void onResponse(String body) {
        String error = errorOf(body);
        if (error != null) {
            onFailure(error);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            // The answer is saved before the token is set; a missing "token" field leaves the
            // token empty rather than unset.
            authState.getStore().saveAuth(json);
            TokenDefaults.token = json.optString("token", "");
        } catch (JSONException e) {
            // Reached if parsing or saving throws; onSuccess is then never called for this answer.
            onFailure("bad answer");
            return;
        }
        if (callback != null) {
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
