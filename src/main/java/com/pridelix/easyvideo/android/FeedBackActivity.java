/*
 * Feedback chat screen built on the Umeng feedback SDK. loadReplies turns the default Conversation
 * into a reply list, inserting canned support messages, and ReplyAdapter shows it. While the
 * screen is resumed, a Timer ticks every 9 seconds and hands each tick to the main-thread handler,
 * which syncs the conversation; sync callbacks that return replies reload the list. A first-time
 * user sees a form that needs both feedback and a contact before sending. After that, the contact
 * button toggles a frame for editing the saved contact.
 */
package com.pridelix.easyvideo.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.fragment.ToastHelper;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.NetworkUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.TitleSkin;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.umeng.fb.model.UserReply;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	private EditText replyEditText;
	private ImageButton backButton;
	private TextView contactButton;
	private TextView titleView;
	private FeedbackAgent feedbackAgent;
	private Conversation conversation;
	private List<Reply> replyList;
	/**
	 * Only the first handler tick after creation forces a reload; later reloads come from sync
	 * callbacks that return replies.
	 */
	private boolean firstLoad = true;
	private ReplyAdapter adapter;
	private ListView listView;
	private Button sendButton;
	private RelativeLayout contactFrame;
	private EditText contactEditText;
	private RelativeLayout firstFrame;
	private EditText feedbackEditText;
	private EditText feedbackContactEditText;
	/**
	 * Loaded from the "FeedbackFirst" preference, default true, and cleared for good once a first
	 * feedback is sent.
	 */
	private boolean isFirstFeedback = false;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Counts ticks since the last startSyncTimer. At 70 the task keeps running but posts nothing
	 * more, so polling stops after about 70 × 9 s = 10.5 minutes.
	 */
	private int syncTicks = 0;
	private View rootView;
	private Context context;
	private ToastHelper toastHelper;

	/**
	 * Prefills the field from the "plain" entry of the stored contact map. With no user info, no
	 * map or an empty value, the field is left as it is.
	 */
	private void fillContact(EditText contactETxt) {
		String contact = null;
		UserInfo info = feedbackAgent.getUserInfo();
		if (info != null) {
			Map<String, String> contacts = info.getContact();
			if (contacts != null) {
				contact = contacts.get("plain");
			}
		}
		if (!TextUtils.isEmpty(contact)) {
			contactETxt.setText(contact);
		}
	}

	/**
	 * Creates the user info and its maps when they are absent and overwrites the "plain" contact.
	 * It adds the app version and the id from getImsiOrDeviceId as remarks, then stores the info
	 * and syncs the agent.
	 */
	private void saveContact(String contact) {
		UserInfo info = feedbackAgent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> contacts = info.getContact();
		if (contacts == null) {
			contacts = new HashMap<String, String>();
		}
		contacts.put("plain", contact);
		info.setContact(contacts);
		Map<String,String> userRemarks = info.getRemark();
		if(userRemarks == null){
			userRemarks = new HashMap<String,String>();
		}
		userRemarks.put("Version", MobileOS.getVersionName(context));
		userRemarks.put("IMEI", MobileOS.getImsiOrDeviceId(context));
		info.setRemark(userRemarks);
		feedbackAgent.setUserInfo(info);
		feedbackAgent.sync();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bt_back:
				exitApp();
				break;
			case R.id.bt_contact:
				// In first-feedback mode the contact button sends. It needs a network, non-empty
				// feedback and a non-empty contact, and each missing part only shows a toast.
				if (isFirstFeedback) {
					titleView.setText("意见反馈");
					int networkTyle = NetworkUtils.getNetworkType(context);
					// -1 表示无可用网络
					if (networkTyle != -1) {
						String feedback = feedbackEditText.getText().toString().trim();
						String feedbackContact = feedbackContactEditText.getText().toString().trim();
						if (TextUtils.isEmpty(feedback)) {
							toastHelper.showToast("亲,还未填写反馈哦!");
						} else if (TextUtils.isEmpty(feedbackContact)) {
							toastHelper.showToast("未填写联系方式哦!");
						} else {
							saveContact(feedbackContact);
							conversation.addUserReply(feedback);
							syncConversation();
							isFirstFeedback = false;
							// Clearing the preference means the first-feedback form is not shown
							// on later visits.
							PrefsUtils.putBoolean("FeedbackFirst", false, context);
							firstFrame.setVisibility(View.GONE);
							contactButton.setText("联系方式");
							fillContact(contactEditText);
						}
					} else {
						toastHelper.showToast("无可用网络，发送失败");
					}
				} else {
					// Otherwise the button toggles. With the contact frame open it saves and
					// closes the frame, but an empty contact is refused and the frame stays open.
					// With the frame closed it opens it prefilled.
					if (contactFrame.isShown()) {
						titleView.setText("意见反馈");
						String contact = contactEditText.getEditableText().toString().trim();
						if (!TextUtils.isEmpty(contact)) {
							saveContact(contact);
							contactFrame.setVisibility(View.GONE);
							contactButton.setText("联系方式");
						} else {
							toastHelper.showToast("联系方式不能为空");
						}
					} else {
						titleView.setText("修改联系方式");
						fillContact(contactEditText);
						contactFrame.setVisibility(View.VISIBLE);
						contactButton.setText("保存");
					}
				}
				// The keyboard is hidden after every contact button press, whichever branch ran.
				InputMethodManager imm = (InputMethodManager) FeedBackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
				}
				break;
			case R.id.fb_send:
				String reply = replyEditText.getEditableText().toString().trim();
				if (!TextUtils.isEmpty(reply)) {
					int networkTyle = NetworkUtils.getNetworkType(context);
					if (networkTyle != -1) {
						// Restarting the timer resets syncTicks, so each sent reply gets a fresh
						// polling window for the answer.
						startSyncTimer();
						replyEditText.getEditableText().clear();
						conversation.addUserReply(reply);
						syncConversation();
					} else {
						toastHelper.showToast( "无可用网络，发送失败");
					}
					InputMethodManager imm1 = (InputMethodManager) FeedBackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm1 != null) {
						imm1.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
					}
				}
				break;
			}
		}
	};

	/**
	 * Keeps an existing Timer but always replaces the task, since a cancelled TimerTask cannot be
	 * scheduled again. The first run comes after 10 ms, then every 9000 ms.
	 */
	private void startSyncTimer() {
		syncTicks = 0;
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					if (syncTicks < 70) {
						syncTicks++;
						// The timer runs on its own thread, so each tick is posted to the handler,
						// which syncs on the main thread where it was created.
						handler.sendEmptyMessage(0);
					}
				}
			};
		}
		if (timer != null && timerTask != null)
			timer.schedule(timerTask, 10, 9000);
	}

	/**
	 * Cancelling a Timer ends its thread and it cannot schedule again, so it is dropped here and
	 * startSyncTimer builds a new one on the next resume.
	 */
	private void stopSyncTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Reads the activity's replyList directly, so it shows whatever loadReplies stored last;
	 * callers must notify it after each reload.
	 */
	class ReplyAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public ReplyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return replyList != null ? replyList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return replyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_fb_list_item, null);
				holder = new ReplyViewHolder();
				holder.dateView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
				holder.contentView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
				holder.matoIcon = (ImageView) convertView.findViewById(R.id.icon_mato);
				holder.userIcon = (ImageView) convertView.findViewById(R.id.icon_user);
				convertView.setTag(holder);
			} else {
				holder = (ReplyViewHolder) convertView.getTag();
			}
			Reply reply = (Reply) getItem(position);
			RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Both icons are made visible first because rows are recycled and the branch below
			// hides one of them.
			holder.userIcon.setVisibility(View.VISIBLE);
			holder.matoIcon.setVisibility(View.VISIBLE);
			// DevReply rows sit right of matoIcon on the left-style background; user rows sit left
			// of userIcon on the right-style background.
			if (reply instanceof DevReply) {
				contentLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.icon_mato);
				holder.contentView.setLayoutParams(contentLayoutParams);
				holder.userIcon.setVisibility(View.GONE);
				holder.contentView.setBackgroundResource(R.drawable.fb_reply_left_bg);
			} else {
				contentLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.icon_user);
				holder.contentView.setLayoutParams(contentLayoutParams);
				holder.matoIcon.setVisibility(View.GONE);
				holder.contentView.setBackgroundResource(R.drawable.fb_reply_right_bg);
			}
			holder.dateView.setText(dateFormat.format(reply.getDatetime()));
			holder.contentView.setText(reply.getContent());
			return convertView;
		}

		class ReplyViewHolder {
			TextView dateView;
			TextView contentView;
			ImageView matoIcon;
			ImageView userIcon;
		}
	}

	private void refreshReplies() {
		loadReplies();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the list shown on screen from the conversation. With at least one reply, a fixed
	 * greeting stamped with the first reply's time goes in at index 1, so it shows just after the
	 * first message. If the last entry is then a user reply written outside 9:00 to 18:00, an
	 * auto-reply stamped now is also inserted at a stored position. JSON or date parse errors are
	 * only printed, and whatever was already inserted stays.
	 */
	private List<Reply> loadReplies() {
		if (conversation != null) {
			replyList = conversation.getReplyList();
			if (replyList.size() > 0) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject
							.put("content",
									"亲，我是客服小速，正在努力处理您的反馈，感谢您的使用与支持~ 加急快件联系小速qq10000001~");
					jsonObject.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(replyList.get(0).getDatetime()));
					jsonObject.put("type", "dev_reply");
					DevReply devReply = new DevReply(jsonObject);

					// 插入到列表UI的第二条消息
					replyList.add(1, devReply);

					// 最后的一条消息
					int replayListSize = replyList.size();
					// Example: a single user message gives [message, greeting], whose last entry
					// is the greeting, so no auto-reply is added.
					Reply lastReply = replyList.get(replayListSize - 1);
					// 如果最后的一条消息是用户回复
					if (lastReply instanceof UserReply) {

						long lastDate = lastReply.getDatetime().getTime();

						// 现在的时间
						Date nowDate = new Date(System.currentTimeMillis());
						// Formatting now as a date and parsing it back gives today's local
						// midnight, so lastMorning is the last message's offset from it. A message
						// at 20:30 today gives 73,800,000 ms, past the 18-hour mark of 64,800,000.
						// A message from yesterday gives a negative value, which falls below the
						// 9-hour mark.
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
						// 当前时间的凌晨时间
						long morning = sdf1.parse(sdf1.format(nowDate)).getTime();

						// 最后一条消息时间到凌晨的时间跨度
						long lastMorning = lastDate - morning;

						long nowLong = System.currentTimeMillis();

						// 距上次记录自动回复的时间
						long lastReplyTime = nowLong - PrefsUtils.getLong("FeedbackTime", context, 0);

						// 最后一条消息不在工作时间（9点至18点）内
						if (lastMorning < 1000 * 60 * 60 * 9 || lastMorning > 1000 * 60 * 60 * 18) {
							// 距上次超过15小时则重新记录自动回复的时间和位置
							if (lastReplyTime >= 1000 * 60 * 60 * 15) {
								// If at least 15 hours (54,000,000 ms) have passed since the
								// recorded time (0 when none is stored), this records now and the
								// current list size. The auto-reply is then placed at the end of
								// the list as it stands; within 15 hours the earlier position is
								// reused.
								PrefsUtils.putLong("FeedbackTime", nowLong, context);
								PrefsUtils.putInt("FeedbackPosition", replayListSize, context);
							}

							int position = PrefsUtils.getInt("FeedbackPosition", context, replayListSize);
							JSONObject jsonObject2 = new JSONObject();
							// 时间
							jsonObject2.put("datetime", nowLong);
							jsonObject2.put("content", "[小速归巢后的自动回复] 亲，极速家已收到您的留言，感谢您的使用与支持。小速补血归来后火速与您反馈，" + "请您耐心等候，留意查收信息");
							jsonObject2.put("type", "dev_reply");
							DevReply devReply2 = new DevReply(jsonObject2);
							replyList.add(position, devReply2);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return replyList;
	}

	/**
	 * Both directions trigger a reload only when the sync actually returned replies.
	 */
	Conversation.SyncListener syncListener = new Conversation.SyncListener() {
		@Override
		public void onReceiveDevReply(final List<DevReply> replies) {
			if (replies != null && !replies.isEmpty()) {
				refreshReplies();
			}
		}

		@Override
		public void onSendUserReply(final List<Reply> replies) {
			if (replies != null && !replies.isEmpty()) {
				refreshReplies();
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every tick syncs; only the first tick after creation also reloads the list directly.
			syncConversation();
			if (firstLoad) {
				refreshReplies();
				firstLoad = false;
			}
			super.handleMessage(msg);
		}
	};

	void syncConversation() {
		conversation.sync(syncListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		adapter = new ReplyAdapter(this);
		feedbackAgent = new FeedbackAgent(this);
		conversation = feedbackAgent.getDefaultConversation();
		rootView = LayoutInflater.from(context).inflate(R.layout.feed_back, null);
		setContentView(rootView);
		toastHelper =new ToastHelper(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		sendButton = (Button) findViewById(R.id.fb_send);
		sendButton.setOnClickListener(clickListener);
		backButton = (ImageButton) findViewById(R.id.bt_back);
		backButton.setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.fb_list);
		listView.setAdapter(adapter);
		replyEditText = (EditText) findViewById(R.id.reply_content);
		contactFrame = (RelativeLayout) findViewById(R.id.frame_contact);
		contactEditText = (EditText) findViewById(R.id.contact);
		contactButton = (TextView) findViewById(R.id.bt_contact);
		contactButton.setOnClickListener(clickListener);
		// first
		firstFrame = (RelativeLayout) findViewById(R.id.frame_first);
		feedbackEditText = (EditText) findViewById(R.id.feedback_content);
		feedbackContactEditText = (EditText) findViewById(R.id.feedback_contact);
		isFirstFeedback = PrefsUtils.getBoolean("FeedbackFirst", context, true);
		if (isFirstFeedback) {
			firstFrame.setVisibility(View.VISIBLE);
			contactButton.setText("发送");
		}
		// Shows the replies the conversation already holds before the first sync.
		refreshReplies();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Polling stops while the screen is paused and restarts on resume with a fresh tick
		// budget.
		stopSyncTimer();
		super.onPause();
	}

	@Override
	protected void onResume() {
		TitleSkin.applySkin(rootView, context);
		startSyncTimer();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
