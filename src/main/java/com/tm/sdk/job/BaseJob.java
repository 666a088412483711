/*
 * Gives every server job one request cycle: run opens the connection, writes the subclass's body
 * and routes the answer to onResponse or onFailure, while subclasses supply the url, body and
 * handlers. Shared helpers build the client identity fields, wrap JSON as a UTF-8 body,
 * base64-encode payloads and read the server's success flag. JobQueue runs jobs one at a time on a
 * single background thread, so the handlers run there and not on the caller's thread.
 */
package com.tm.sdk.job;

import android.util.Base64;

import com.common.log.Logger;
import com.tm.sdk.crash.AppInfo;
import com.tm.sdk.crash.PhoneInfo;
import com.tm.sdk.proxy.ProxyManager;
import com.tm.sdk.utils.DeviceInfo;
import com.tm.sdk.utils.HashUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One request to the SDK's server: getMethod() to getUrl() with the body of buildEntity() (none
 * when null). A 200 answer goes to onResponse, anything else to onFailure.
 */
public abstract class BaseJob implements Runnable {
    private static final String TAG = "BaseJob";
    /**
     * Used for both connect and read, so one request can wait about twenty seconds in all.
     */
    private static final int TIMEOUT_MS = 10000;
    private final String name;

    public BaseJob(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract void onResponse(String body);

    protected abstract void onFailure(String error);

    protected abstract String getUrl();

    protected String getMethod() {
        return "POST";
    }

    protected abstract HttpEntity buildEntity();

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(getMethod());
            // Built just before sending, so the body reflects state at run time, not at the time
            // the job was queued.
            HttpEntity entity = buildEntity();
            if (entity != null) {
                conn.setDoOutput(true);
                // Skipped when the entity declares no type, leaving the connection's default
                // header.
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any code but 200, other 2xx answers included, counts as failure and the body is not
            // read.
            if (code != HttpURLConnection.HTTP_OK) {
                onFailure(name + " failed: http " + code);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // Still inside the try, so an exception thrown from onResponse is also logged and
            // reported through onFailure.
            onResponse(body.toString("UTF-8"));
        } catch (Exception e) {
            Logger.error(TAG, name + " error: " + e);
            onFailure(name + " failed: " + e);
        }
    }

    /**
     * Who asks: package, phone ids, sdk version, and authKey = hash(timestamp + salt + package),
     * as the node report sends them.
     */
    protected static JSONObject clientParams() throws JSONException {
        AppInfo appInfo = ProxyManager.getAppInfo();
        PhoneInfo phoneInfo = ProxyManager.getPhoneInfo();
        // The same timestamp goes into both the field and the authKey, so the server can recompute
        // the key from the request.
        String timestamp = DeviceInfo.getTimestamp();
        JSONObject json = new JSONObject();
        json.put("packageName", appInfo.getPackageName());
        json.put("imei", phoneInfo.getImei());
        json.put("imsi", phoneInfo.getImsi());
        json.put("sdkVersion", ProxyManager.getSdkVersion());
        json.put("timestamp", timestamp);
        // The key hashes timestamp, a fixed salt and the package name joined in that order;
        // changing any part or the order changes every key.
        json.put("authKey", HashUtils.hash((timestamp + "AUTH_SALT_PLACEHOLDER" + appInfo.getPackageName()).getBytes()));
        return json;
    }

    protected static HttpEntity jsonEntity(JSONObject json) {
        try {
            return new StringEntity(json.toString(), "UTF-8");
        } catch (Exception e) {
            // Null here means the request goes out without a body.
            return null;
        }
    }

    protected static String base64(byte[] data) {
        // NO_WRAP keeps the encoding on one line, with no line breaks inside the JSON string.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The error text of an answer {"success":false,"errorMsg":..}, null for success. */
    protected static String errorOf(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A missing "success" reads as false, so such an answer is an error; without
            // "errorMsg" the text is "refused". E.g. {"success":true} gives null.
            return json.optBoolean("success") ? null : json.optString("errorMsg", "refused");
        } catch (JSONException e) {
            // Any body that is not a JSON object becomes "bad answer".
            return "bad answer";
        }
    }

    /** Runs jobs one after another on a background thread. */
    public static class JobQueue {
        /**
         * One thread keeps jobs in submission order; it is a daemon, so it never keeps the process
         * alive on its own.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "tm-jobs");
                t.setDaemon(true);
                return t;
            }
        });

        public void submit(BaseJob job) {
            executor.execute(job);
        }

        public void addJob(BaseJob job) {
            // Same as submit; both names reach the one executor.
            submit(job);
        }
    }
}
