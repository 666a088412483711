/*
 * Sends only the client parameters and expects a phoneNumber field back. A non-empty number is
 * stored through the auth store before the callback's onSuccess receives it. Refusals, empty
 * numbers and network errors all end in onFailure.
 */
package com.tm.sdk.job;

import android.text.TextUtils;

import com.tm.sdk.crash.AuthState;
import com.tm.sdk.utils.ServerConstants;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** Asks the server for this SIM's phone number and stores it ("phoner_number"). */
public final class PhoneNumberJob extends BaseJob {
    private final AuthState authState;
    private SpeedTestCallback callback;

    public interface SpeedTestCallback {
        void onSuccess(String message);

        void onFailure(String message);
    }

    public PhoneNumberJob(AuthState authState) {
        super("PhoneNumberJob");
        this.authState = authState;
    }

    public void setCallback(SpeedTestCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getUrl() {
        return ServerConstants.BASE_URL + "/frontoffice/phoneNumber";
    }

    @Override
    protected HttpEntity buildEntity() {
        try {
            return jsonEntity(clientParams());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onResponse(String body) {
        String error = errorOf(body);
        // Starts empty, so every path without a usable number falls through to the failure branch
        // below.
        String number = "";
        if (error == null) {
            try {
                number = new JSONObject(body).optString("phoneNumber", "");
            } catch (JSONException ignored) {
            }
        }
        if (TextUtils.isEmpty(number)) {
            // The server's error text wins; a successful answer that lacks the field reports "no
            // phone number".
            onFailure(error == null ? "no phone number" : error);
            return;
        }
        // Stored before the callback runs, so the number AuthJob sends is already in place when
        // the callback hears of success.
        authState.getStore().setPhoneNumber(number);
        if (callback != null) {
            callback.onSuccess(number);
        }
    }

    @Override
    protected void onFailure(String error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }
}
