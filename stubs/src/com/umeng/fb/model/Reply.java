// Stand-in for Umeng feedback's Reply (com.umeng.fb.model): one message of the feedback conversation.
package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public abstract class Reply {

	protected String content;
	protected Date datetime;

	public String getContent() {
		return content;
	}

	public Date getDatetime() {
		return datetime;
	}

	/** The stored form, as kept by Conversation: content, type and datetime in epoch ms. */
	JSONObject toJson(String type) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("content", content);
		json.put("type", type);
		json.put("datetime", datetime.getTime());
		return json;
	}
}
