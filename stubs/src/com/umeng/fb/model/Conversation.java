// Stand-in for Umeng feedback's Conversation (com.umeng.fb.model), written from FeedBackActivity's calls.
// The replies are kept in the SharedPreferences file "umeng_fb" (key "replies", a JSON array of
// {content, type "user_reply"|"dev_reply", datetime in epoch ms, sent}), beside a random conversation id.
//
// sync() POSTs to the backend stand-in at "http://" + R.string.host_port + R.string.feedback
// ("/easyvideo/feedback"), Content-Type application/json, the body:
//   {"uid": "<conversation id>", "user_info": {"contact": {..}, "remark": {..}} (when set),
//    "replies": [{"content": "..", "datetime": <epoch ms>}, ..] (the user replies not sent yet)}
// The server stores the replies under the uid and answers 200 with a JSON array of this conversation's
// developer replies, oldest first: [{"content": "..", "datetime": <epoch ms or "yyyy-MM-dd HH:mm:ss">}, ..].
// On that answer the sent replies are marked sent and the developer replies beyond those already held are
// appended; any other outcome changes nothing. The listener is called on the main thread, each method
// only with a non-empty list.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pridelix.easyvideo.android.R;
import com.umeng.fb.FeedbackAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Conversation {

	public static interface SyncListener {
		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}

	private final Context context;
	private final SharedPreferences prefs;
	private final List<Reply> replies = new ArrayList<Reply>();
	private boolean syncing = false;
	// the listener of the running sync
	private SyncListener syncListener;
	// a sync asked for while one runs is done after it, and its listener hears the running one too
	private boolean syncAgain = false;
	private SyncListener againListener;

	public Conversation(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(FeedbackAgent.PREFS, Context.MODE_PRIVATE);
		try {
			JSONArray stored = new JSONArray(prefs.getString("replies", "[]"));
			for (int i = 0; i < stored.length(); i++) {
				JSONObject json = stored.getJSONObject(i);
				if ("dev_reply".equals(json.optString("type"))) {
					replies.add(new DevReply(json));
				} else {
					replies.add(new UserReply(json.getString("content"), new Date(json.getLong("datetime")), json.optBoolean("sent")));
				}
			}
		} catch (JSONException e) {
			replies.clear();
		}
	}

	public void addUserReply(String content) {
		replies.add(new UserReply(content, new Date(), false));
		save();
	}

	/** A copy: callers may add rows of their own to it. */
	public List<Reply> getReplyList() {
		return new ArrayList<Reply>(replies);
	}

	/** Call on the main thread. */
	public void sync(SyncListener listener) {
		if (syncing) {
			syncAgain = true;
			if (listener != null) {
				againListener = listener;
				if (syncListener == null) {
					syncListener = listener;
				}
			}
			return;
		}
		final List<UserReply> unsent = new ArrayList<UserReply>();
		int devCount = 0;
		for (Reply reply : replies) {
			if (reply instanceof DevReply) {
				devCount++;
			} else if (!((UserReply) reply).sent) {
				unsent.add((UserReply) reply);
			}
		}
		final int held = devCount;
		final String body;
		try {
			body = request(unsent).toString();
		} catch (JSONException e) {
			return;
		}
		syncing = true;
		syncListener = listener;
		final String url = "http://" + context.getString(R.string.host_port) + context.getString(R.string.feedback);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread("feedback-sync") {
			@Override
			public void run() {
				List<DevReply> answer = null;
				try {
					answer = parse(post(url, body), held);
				} catch (Exception e) {
					Log.w("Conversation", "feedback sync failed: " + e);
				}
				final List<DevReply> received = answer;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						syncDone(unsent, received);
					}
				});
			}
		}.start();
	}

	private void syncDone(List<UserReply> unsent, List<DevReply> received) {
		SyncListener listener = syncListener;
		syncing = false;
		syncListener = null;
		if (received != null) {
			for (UserReply reply : unsent) {
				reply.sent = true;
			}
			replies.addAll(received);
			save();
			if (listener != null && !received.isEmpty()) {
				listener.onReceiveDevReply(received);
			}
			if (listener != null && !unsent.isEmpty()) {
				listener.onSendUserReply(new ArrayList<Reply>(unsent));
			}
		}
		if (syncAgain) {
			syncAgain = false;
			SyncListener next = againListener;
			againListener = null;
			sync(next);
		}
	}

	private JSONObject request(List<UserReply> unsent) throws JSONException {
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).apply();
		}
		JSONObject json = new JSONObject();
		json.put("uid", id);
		String userInfo = prefs.getString(FeedbackAgent.KEY_USER_INFO, null);
		if (userInfo != null) {
			json.put("user_info", new JSONObject(userInfo));
		}
		JSONArray sent = new JSONArray();
		for (UserReply reply : unsent) {
			JSONObject item = new JSONObject();
			item.put("content", reply.getContent());
			item.put("datetime", reply.getDatetime().getTime());
			sent.put(item);
		}
		json.put("replies", sent);
		return json;
	}

	/** The developer replies of the answer past the first held ones. */
	private static List<DevReply> parse(String answer, int held) throws JSONException {
		List<DevReply> received = new ArrayList<DevReply>();
		JSONArray items = new JSONArray(answer);
		for (int i = held; i < items.length(); i++) {
			received.add(new DevReply(items.getJSONObject(i)));
		}
		return received;
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != 200) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				text.write(buffer, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private void save() {
		JSONArray stored = new JSONArray();
		try {
			for (Reply reply : replies) {
				JSONObject json = reply.toJson(reply instanceof DevReply ? "dev_reply" : "user_reply");
				if (reply instanceof UserReply) {
					json.put("sent", ((UserReply) reply).sent);
				}
				stored.put(json);
			}
		} catch (JSONException e) {
			return;
		}
		prefs.edit().putString("replies", stored.toString()).apply();
	}
}
