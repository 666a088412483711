// Stand-in for Umeng feedback's DevReply (com.umeng.fb.model): a reply from the developer side.
package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DevReply extends Reply {

	/** Reads "content" and "datetime", given as epoch ms or as "yyyy-MM-dd HH:mm:ss". */
	public DevReply(JSONObject json) throws JSONException {
		content = json.getString("content");
		Object time = json.get("datetime");
		if (time instanceof Number) {
			datetime = new Date(((Number) time).longValue());
		} else {
			try {
				datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.toString());
			} catch (ParseException e) {
				throw new JSONException("bad datetime: " + time);
			}
		}
	}
}
