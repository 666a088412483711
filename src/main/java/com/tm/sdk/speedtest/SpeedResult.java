/*
 * A mutable holder filled through setters and serialized by toJson. Unset fields give 0, 0 and
 * false. An unset host is left out of the JSON entirely, because org.json removes a key whose
 * value is null.
 */
package com.tm.sdk.speedtest;

import org.json.JSONException;
import org.json.JSONObject;

/** One node's probe: time in ms, HTTP status (-1 timeout), and whether it is the current node. */
public final class SpeedResult {
  private String host;
  private int time;
  private int statusCode;
  private boolean preferred;

  public String getHost() {
    return host;
  }

  public void setHost(final String host) {
    this.host = host;
  }

  public void setTime(final int time) {
    this.time = time;
  }

  public void setStatusCode(final int statusCode) {
    this.statusCode = statusCode;
  }

  public void setPreferred(final boolean preferred) {
    this.preferred = preferred;
  }

  public JSONObject toJson() throws JSONException {
    return new JSONObject().put("host", host).put("time", time).put("statusCode", statusCode)
        .put("preferred", preferred);
  }
}
