/*
 * Drives FeedBackActivity. The first feedback needs both text and a contact; after sending, the
 * form hides, FeedbackFirst turns false and the contact is stored in the feedback agent's user
 * info. Replies show in fb_list, whose adapter items are Reply objects. Answers from the backend
 * arrive later, so item counts are awaited with waitFor. The second test starts with FeedbackFirst
 * already false and exercises the separate contact editor.
 */
package com.pridelix.easyvideo.android;

import static com.pridelix.easyvideo.android.AppTestSupport.click;
import static com.pridelix.easyvideo.android.AppTestSupport.toast;
import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserReply;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Feedback: the first one with a contact, a later reply, the answers of the backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackTest {

	private FeedBackActivity activity;

	@Rule public final TestRule backend = AppTestSupport.backend(false);

	/**
	 * Sets the text directly, which puts no key events through the field.
	 */
	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.fb_list);
	}

	private Reply reply(int position) {
		// Adapter items are Reply objects, so both the content and the concrete class can be read
		// from them.
		return (Reply) list().getAdapter().getItem(position);
	}

	@Test
	public void feedbackSentTwiceAndAnswered() throws Exception {
		// The controller is kept so this activity can be destroyed and a fresh one built later in
		// the test.
		ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
		activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_first).getVisibility());
		// On the first feedback the contact button reads '发送' and sends the feedback.
		assertEquals("发送", ((TextView) activity.findViewById(R.id.bt_contact)).getText().toString());

		// the first one needs a text and a contact
		click(activity, R.id.bt_contact);
		// Each missing field is reported with a toast, and the first form stays visible.
		assertEquals("亲,还未填写反馈哦!", toast());
		type(R.id.feedback_content, "播放有点卡");
		click(activity, R.id.bt_contact);
		assertEquals("未填写联系方式哦!", toast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_first).getVisibility());
		type(R.id.feedback_contact, "qq 12345");
		click(activity, R.id.bt_contact);
		assertEquals(View.GONE, activity.findViewById(R.id.frame_first).getVisibility());
		assertFalse(PrefsUtils.getBoolean("FeedbackFirst", activity, true));
		// The contact is stored under the 'plain' key of the user info's contact map.
		assertEquals("qq 12345", new FeedbackAgent(activity).getUserInfo().getContact().get("plain"));

		// the user's, the greeting, the backend's answer
		waitFor(() -> list().getAdapter().getCount() == 3);
		// Three items in order: the user's text, a DevReply greeting and the backend's answer.
		assertEquals("播放有点卡", reply(0).getContent());
		assertEquals(DevReply.class, reply(1).getClass());
		assertEquals("播放卡顿可以在设置里换低清晰度，或检查网络。", reply(2).getContent());

		// an empty reply is not sent; a second one is, and answered
		click(activity, R.id.fb_send);
		// An empty reply field sends nothing, so the count stays at three.
		assertEquals(3, list().getAdapter().getCount());
		type(R.id.reply_content, "流量怎么算");
		click(activity, R.id.fb_send);
		// The reply field is emptied once a reply is sent.
		assertEquals("", ((EditText) activity.findViewById(R.id.reply_content)).getText().toString());
		// Each sent reply adds two items, the reply and its answer: 3 + 2 = 5.
		waitFor(() -> list().getAdapter().getCount() == 5);
		assertEquals(UserReply.class, reply(3).getClass());
		assertEquals("流量怎么算", reply(3).getContent());
		assertEquals("订购流量包后，在本应用内观看不计流量，可在流量明细中查看。", reply(4).getContent());

		// opened again: no first-feedback form, the conversation kept
		controller.pause().stop().destroy();
		// A new activity after destroy shows that the first-form state and the conversation are
		// kept outside the old instance.
		activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.frame_first).getVisibility());
		assertEquals(5, list().getAdapter().getCount());
	}

	@Test
	public void contactEditKeepsAnEmptyOneOpen() throws Exception {
		// With FeedbackFirst preset to false, the page opens past the first form and bt_contact
		// toggles the contact editor.
		PrefsUtils.putBoolean("FeedbackFirst", false, org.robolectric.RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		click(activity, R.id.bt_contact);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_contact).getVisibility());
		// While the editor is open, the same button reads '保存' and saves.
		assertEquals("保存", ((TextView) activity.findViewById(R.id.bt_contact)).getText().toString());
		click(activity, R.id.bt_contact);
		assertEquals("联系方式不能为空", toast());
		// An empty contact is refused with a toast and the editor stays open.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_contact).getVisibility());
		type(R.id.contact, "13900000000");
		click(activity, R.id.bt_contact);
		assertEquals(View.GONE, activity.findViewById(R.id.frame_contact).getVisibility());
		assertEquals("13900000000", new FeedbackAgent(activity).getUserInfo().getContact().get("plain"));
	}
}
