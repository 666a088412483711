/*
 * Persists the SDK's state in one private SharedPreferences file: the activation answer, a phone
 * number with the time it was saved, crash and image-support flags, and an install id. saveAuth
 * writes the answer with a synchronous commit and drops the cached config, so the next getConfig
 * parses the stored JSON again. The generic getters read any key the writers set. getConfig,
 * saveAuth and getUuid are synchronized on the instance; the other methods are not.
 */
package com.tm.sdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tm.sdk.config.TokenDefaults;
import com.tm.sdk.crash.AuthState;

import org.json.JSONObject;

import java.util.UUID;

/** The SDK's saved settings: the activation result, phone number and device marks. */
public final class SettingsStore {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The 7L keeps the product
     * in long arithmetic.
     */
    private static final long PHONE_NUMBER_TTL_MS = 7L * 24 * 60 * 60 * 1000;
    private final SharedPreferences prefs;
    /**
     * Parsed lazily from the "config" key. Null means it has not been read yet or saveAuth has
     * invalidated it.
     */
    private TokenDefaults config;

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences("tm_sdk_settings", Context.MODE_PRIVATE);
    }

    /** The config of the last activation, the defaults before any. One instance until replaced. */
    public synchronized TokenDefaults getConfig() {
        if (config == null) {
            String json = prefs.getString("config", null);
            // An absent or empty value yields a fresh TokenDefaults, so callers get defaults when
            // nothing was saved.
            config = TextUtils.isEmpty(json) ? new TokenDefaults() : JSON.parseObject(json, TokenDefaults.class);
        }
        return config;
    }

    /** Keeps what a successful activation answered. */
    public synchronized void saveAuth(JSONObject answer) {
        JSONObject configJson = answer.optJSONObject("config");
        // A missing config object stores null, which SharedPreferences treats as removing the key,
        // so getConfig falls back to defaults. Both flags default to true and both strings to
        // empty when the answer omits them.
        prefs.edit().putString("config", configJson == null ? null : configJson.toString())
                .putBoolean("auth_required", answer.optBoolean("authRequired", true))
                .putBoolean("fallback_on_failure", answer.optBoolean("fallbackOnFailure", true))
                .putString("order_info", answer.optString("orderInfo", ""))
                .putString("proxy_mode", answer.optString("proxyMode", ""))
                .commit();
        // Cleared only after the commit, so the next getConfig reads the config just written
        // instead of the old instance.
        config = null;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public String getPhoneNumber() {
        return prefs.getString("phoner_number", "");
    }

    public void setPhoneNumber(String number) {
        prefs.edit().putString("phoner_number", number)
                .putLong("phoner_number_time", System.currentTimeMillis()).commit();
    }

    /** A phone number is asked again after a week. */
    public boolean isPhoneNumberExpired() {
        // With no saved time the default 0 makes the difference the whole epoch time, so a number
        // that was never saved counts as expired.
        return System.currentTimeMillis() - prefs.getLong("phoner_number_time", 0) > PHONE_NUMBER_TTL_MS;
    }

    public AuthState getAuthState() {
        return new AuthState(this);
    }

    public void setCrashMark(boolean crashed) {
        prefs.edit().putBoolean("ndk_crash_mark", crashed).commit();
    }

    /** A native crash being dumped marks the SDK crashed. */
    public void setCrashDumping(boolean dumping) {
        setCrashMark(dumping);
    }

    public void setImageSupport(int support) {
        prefs.edit().putInt("wsg_support", support).commit();
    }

    public String getOrderInfo() {
        return prefs.getString("order_info", "");
    }

    public String getProxyMode() {
        return prefs.getString("proxy_mode", "");
    }

    /** This install's id, made once. */
    public synchronized String getUuid() {
        // Synchronized, so two concurrent first calls cannot each generate and store a different
        // id.
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
