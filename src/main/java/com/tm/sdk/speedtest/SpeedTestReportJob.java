/*
 * Posts speed results to the report endpoint and passes the server's verdict to a
 * SpeedTestCallback. buildEntity builds a JSON body of device and app fields, plus the results as
 * an encrypted JSON array. onResponse decrypts the reply with the same key and reads success, then
 * node or errorMsg. It then calls callback.onResponse(node) or callback.onFailure(errorMsg), while
 * onFailure forwards its error string unchanged. With a null callback, outcomes are only logged.
 */
package com.tm.sdk.speedtest;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.common.util.Logger;
import com.tm.sdk.crash.AppInfo;
import com.tm.sdk.crash.PhoneInfo;
import com.tm.sdk.job.BaseJob;
import com.tm.sdk.job.callback.SpeedTestCallback;
import com.tm.sdk.proxy.ProxyManager;
import com.tm.sdk.utils.CryptoUtils;
import com.tm.sdk.utils.DeviceInfo;
import com.tm.sdk.utils.HashUtils;
import com.tm.sdk.utils.ServerConstants;

public class SpeedTestReportJob extends BaseJob {
  private static final String LOG_TAG = "SpeedTestReportJob";
  private final SpeedTestCallback callback;
  private final List<SpeedResult> results;

  public SpeedTestReportJob(final SpeedTestCallback callback, final List<SpeedResult> results) {
    super(SpeedTestReportJob.class.getSimpleName());
    this.callback = callback;
    this.results = results;
  }

  @Override
  protected final void onFailure(final String error) {
    if (callback != null) {
      callback.onFailure(error);
    }
  }

  @Override
  protected final void onResponse(final String response) {
    boolean success = false;
    String node = null;
    String errorMsg = null;
    try {
      // A decrypt failure lands in the generic catch and becomes a failure carrying the exception
      // text.
      final String humanReadbaleResponse = CryptoUtils.decrypt("ENCRYPTION_KEY_PLACEHOLDER", response);
      Logger.debug(LOG_TAG, "human readable response:" + humanReadbaleResponse);

      final JSONObject jsonResponse = new JSONObject(humanReadbaleResponse);
      if (!jsonResponse.has("success")) {
        Logger.error(LOG_TAG, "success field not found");
        // A missing field returns here, before the callback block, so for such a reply the
        // callback hears neither success nor failure.
        return;
      }
      // A value that is not a boolean throws JSONException, which becomes a failure with the
      // exception text.
      success = jsonResponse.getBoolean("success");
      if (success) {
        if (!jsonResponse.has("node")) {
          Logger.error(LOG_TAG, "node field not found");
          return;
        }
        node = jsonResponse.getString("node");
        Logger.debug(LOG_TAG, "the best node is: " + node);
      } else {
        if (!jsonResponse.has("errorMsg")) {
          Logger.error(LOG_TAG, "errorMsg field not found");
          return;
        }
        errorMsg = jsonResponse.getString("errorMsg");
      }
    } catch (final JSONException e) {
      success = false;
      errorMsg = e.toString();
    } catch (final Exception e) {
      // A decrypt or parse failure passes the exception to onFailure.
      success = false;
      errorMsg = e.toString();
    }
    if (callback != null) {
      if (success) {
        callback.onResponse(node);
      } else {
        callback.onFailure(errorMsg);
      }
    }
  }

  @Override
  protected final String getUrl() {
    return ServerConstants.BASE_URL + "/frontoffice/reportNodeList";
  }

  @Override
  protected final String getMethod() {
    return "POST";
  }

  @Override
  protected final HttpEntity buildEntity() {
    final AppInfo appInfo = ProxyManager.getAppInfo();
    final PhoneInfo phoneInfo = ProxyManager.getPhoneInfo();
    final String sdkVersion = ProxyManager.getSdkVersion();
    final String packageName = appInfo.getPackageName();
    final String timestamp = DeviceInfo.getTimestamp();
    // The hash input is timestamp + salt + package name, built from the same value that is sent
    // as timestamp.
    final String authKey =
        HashUtils.hash((timestamp + "AUTH_SALT_PLACEHOLDER" + packageName).getBytes());
    final String networkType = ProxyManager.getNetworkInfo().getNetworkType();
    final String carrier = ProxyManager.getCarrier();
    // Stays null when any put, hash or encryption step throws, because the catch below swallows
    // it; the job then returns a null entity.
    StringEntity postEntity = null;
    final JSONObject json = new JSONObject();
    try {
      json.put("imei", phoneInfo.getImei());
      json.put("packageName", packageName);
      json.put("timestamp", timestamp);
      json.put("authKey", authKey);
      json.put("sdkVersion", sdkVersion);
      json.put("platform", phoneInfo.getPlatform());
      json.put("appVersion", appInfo.getAppVersion());
      json.put("networkType", networkType);
      json.put("carrier", carrier);
      json.put("imsi", phoneInfo.getImsi());
      // With null results the nodeInfoList key is absent, while an empty list still sends an
      // encrypted "[]".
      if (results != null) {
        final JSONArray jsonArray = new JSONArray();
        for (final SpeedResult result : results) {
          jsonArray.put(result.toJson());
        }
        final String jsonString = jsonArray.toString();
        Logger.debug(LOG_TAG, "nodeInfoList: " + jsonString);
        // Only this field is encrypted; the other fields travel as plain JSON, and the debug log
        // above prints the list before encryption.
        json.put("nodeInfoList",
            CryptoUtils.encrypt("ENCRYPTION_KEY_PLACEHOLDER", jsonString));
      }
      Logger.debug(LOG_TAG, "speed report request: " + json.toString());
      postEntity = new StringEntity(json.toString(), "UTF-8");
    } catch (final Exception e) {
      // just ignore
    }
    return postEntity;
  }
}
