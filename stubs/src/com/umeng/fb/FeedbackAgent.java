// Stand-in for Umeng feedback's FeedbackAgent (com.umeng.fb), written from FeedBackActivity's calls. The
// conversation and the user info live in the SharedPreferences file "umeng_fb"; sync() sends the user
// info (and any unsent replies) to the backend stand-in, as Conversation.sync describes.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

	public static final String PREFS = "umeng_fb";
	public static final String KEY_USER_INFO = "user_info";

	private final Context context;
	private Conversation conversation;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public Conversation getDefaultConversation() {
		if (conversation == null) {
			conversation = new Conversation(context);
		}
		return conversation;
	}

	/** The stored user info, or null when none was set. */
	public UserInfo getUserInfo() {
		String stored = prefs().getString(KEY_USER_INFO, null);
		if (stored == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(stored);
			UserInfo info = new UserInfo();
			info.setContact(toMap(json.optJSONObject("contact")));
			info.setRemark(toMap(json.optJSONObject("remark")));
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	public void setUserInfo(UserInfo info) {
		JSONObject json = new JSONObject();
		try {
			if (info.getContact() != null) {
				json.put("contact", new JSONObject(info.getContact()));
			}
			if (info.getRemark() != null) {
				json.put("remark", new JSONObject(info.getRemark()));
			}
		} catch (JSONException e) {
			return;
		}
		prefs().edit().putString(KEY_USER_INFO, json.toString()).apply();
	}

	/** Uploads the user info in the background, with the default conversation's sync. */
	public void sync() {
		getDefaultConversation().sync(null);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static Map<String, String> toMap(JSONObject json) {
		if (json == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}
}
