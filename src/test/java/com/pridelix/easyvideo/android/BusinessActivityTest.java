/*
 * Drives BusinessActivity through its fragment steps under Robolectric: the type extra picks the
 * flow, and an optional phone number with an attribution code starts the login flows further on.
 * The current step is always the fragment in the book_step container, and the helpers idle the
 * main looper before reading it, so queued fragment transactions and handler messages have run.
 * The backend rule supplies operator data, terms and verification codes, while BackendServer's
 * static calls mark numbers as subscribed or return the code sent to a phone. Tests cover
 * ordering, operator choice, unsubscribing, verifying, missing network, recreation and taps that
 * arrive before the terms reply.
 */
package com.pridelix.easyvideo.android;

import static com.pridelix.easyvideo.android.AppTestSupport.network;
import static com.pridelix.easyvideo.android.AppTestSupport.toast;
import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelix.easyvideo.android.fragment.AttributionFragment;
import com.pridelix.easyvideo.android.fragment.PhoneNumberFragment;
import com.pridelix.easyvideo.android.fragment.UnsubscribeFragment;
import com.pridelix.easyvideo.android.fragment.ValidationFragment;
import com.pridelix.easyvideo.stub.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The carrier package: order, manage / unsubscribe, verify, and the network each step needs. */
@RunWith(RobolectricTestRunner.class)
public class BusinessActivityTest {

	private BusinessActivity activity;
	private ActivityController<BusinessActivity> controller;

	@Rule public final TestRule backend = AppTestSupport.backend(false);

	private BusinessActivity start(String type, String phone) {
		// PhoneNumber and AttributionCode are added only when a phone is given, as the login tests
		// do.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class).putExtra("type", type);
		if (phone != null) {
			intent.putExtra("PhoneNumber", phone).putExtra("AttributionCode", "0431_01");
		}
		// The controller is kept so that recreatedActivityKeepsItsStepsOnce can recreate this same
		// activity.
		activity = (controller = Robolectric.buildActivity(BusinessActivity.class, intent)).setup().get();
		return activity;
	}

	private Fragment step() {
		// Idles first so that a pending fragment replace has been committed and the fragment
		// returned is the current step, not the previous one.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.book_step);
	}

	private View find(int id) {
		return step().getView().findViewById(id);
	}

	private void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the step shown next at once, so a tap can come before its config reply. */
	private View shownAtOnce(int id) {
		FragmentManager fm = activity.getSupportFragmentManager();
		// executePendingTransactions commits the replace without idling the looper, so the new
		// step's view exists while backend replies are still queued; step() would idle and deliver
		// them.
		fm.executePendingTransactions();
		return fm.findFragmentById(R.id.book_step).getView().findViewById(id);
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Enters the phone, asks for a code and waits until the backend has sent it. */
	private String requestCode(final String phone) throws Exception {
		((EditText) find(R.id.et_phone_number)).setText(phone);
		click(find(R.id.btn_get_validate_number));
		// The code is read back from BackendServer after it has been generated, so the test never
		// has to know it in advance; waitFor polls until the phone has one.
		waitFor(() -> BackendServer.verifyCodeOf(phone) != null);
		return BackendServer.verifyCodeOf(phone);
	}

	@Test
	public void orderRefusesBadInputAndTheUnpaidCarrierRefusesTheBind() throws Exception {
		start("logout", null);
		// step 0: the caller's operator and province, an offered combination
		waitFor(() -> find(R.id.frame_next).getVisibility() == View.VISIBLE);
		assertEquals("中国联通", ((TextView) find(R.id.oper_name)).getText().toString());
		assertEquals("吉林", ((TextView) find(R.id.location_name)).getText().toString());
		assertEquals("0431_01", activity.attributionCode);
		click(find(R.id.bt_next));
		// step 1: the terms, then the number is entered by hand ("messageGet")
		assertTrue(step() instanceof PhoneNumberFragment);
		waitFor(() -> ((TextView) find(R.id.service_desc)).getText().toString().startsWith("极速随身看流量包"));
		click(find(R.id.book));
		assertTrue(step() instanceof ValidationFragment);

		((EditText) find(R.id.et_phone_number)).setText("2380000000");
		click(find(R.id.btn_get_validate_number));
		assertEquals("请输入正确的号码", toast());
		String code = requestCode("13800000001");
		// Confirming with the code field still empty asks for a six-digit code.
		click(find(R.id.btn_confirm));
		assertEquals("请输入6位验证码", toast());

		((EditText) find(R.id.et_validation_number)).setText(code);
		// With the right code the request reaches the backend, and its refusal for 13800000001
		// shows as a verification-error dialog naming the number.
		click(find(R.id.btn_confirm));
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
		assertEquals("验证错误", dialogText(R.id.dialog_title));
		assertEquals("号码13800000001未完成支付，订购失败", dialogText(R.id.dialog_message));
	}

	/** Picks the operator named in the step-0 selection dialog. */
	private void chooseOperator(String name) {
		// Opens the operator dialog and clicks every row whose text equals name, then idles so the
		// choice reaches the step and its attribution code.
		click(find(R.id.frame_oper));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_items);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i).toString())) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(name, ((TextView) find(R.id.oper_name)).getText().toString());
	}

	@Test
	public void nextIsOfferedOnlyForAnEligibleAttributionCode() throws Exception {
		start("logout", null);
		waitFor(() -> find(R.id.frame_next).getVisibility() == View.VISIBLE);
		chooseOperator("中国移动");
		// Switching operator changes the attribution code from 0431_01 to 0431_02. That code hides
		// next and shows the tip, and switching back restores both.
		assertEquals("0431_02", activity.attributionCode);
		assertEquals(View.GONE, find(R.id.frame_next).getVisibility());
		assertEquals(View.VISIBLE, find(R.id.frame_tip).getVisibility());
		chooseOperator("中国联通");
		assertEquals(View.VISIBLE, find(R.id.frame_next).getVisibility());
		assertEquals(View.GONE, find(R.id.frame_tip).getVisibility());
	}

	@Test
	public void managePathShowsTheTermsAndUnsubscribes() throws Exception {
		// Marked before start; the login flow with this number opens directly on
		// UnsubscribeFragment.
		BackendServer.markSubscribed("13800000002");
		start("login", "13800000002");
		assertTrue(step() instanceof UnsubscribeFragment);
		waitFor(() -> ((TextView) find(R.id.service_desc)).getText().toString().startsWith("极速随身看流量包"));
		click(find(R.id.book));
		final Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertEquals("号码13800000002将退订极速随身看流量包。", dialogText(R.id.unsubscribe));
		// Committing replaces the confirm dialog as the latest dialog with the result dialog,
		// whose result frame turns visible once the backend answers.
		click(confirm.findViewById(R.id.commit));

		final Dialog result = ShadowDialog.getLatestDialog();
		waitFor(() -> result.findViewById(R.id.frame_result).getVisibility() == View.VISIBLE);
		assertEquals("号码13800000002已退订流量包", dialogText(R.id.toast_info));
		// unsubscribed: back to ordering
		assertTrue(step() instanceof PhoneNumberFragment);
	}

	@Test
	public void verifySaysSubscribed() throws Exception {
		BackendServer.markSubscribed("13800000003");
		// The loginValidate flow has its own title and starts on the code step without phone
		// extras.
		start("loginValidate", null);
		assertEquals("登录验证", ((TextView) activity.findViewById(R.id.business_title)).getText().toString());
		String code = requestCode("13800000003");
		((EditText) find(R.id.et_validation_number)).setText(code);
		click(find(R.id.btn_confirm));
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
		assertEquals("验证成功", dialogText(R.id.dialog_title));
		assertEquals("号码13800000003已开通流量包", dialogText(R.id.dialog_message));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.commit));
		// The success dialog's commit starts MenuActivity with SendCarrierCheckMsg set.
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue(menu.getBooleanExtra("SendCarrierCheckMsg", false));
	}

	@Test
	public void stepsNeedANetworkAndOrderingNeedsMobileData() throws Exception {
		// no network: the server cannot be reached
		network(-1);
		// The server is restarted in finally, so the rest of this test and later tests can reach
		// it even if an assertion fails.
		BackendServer.stop();
		try {
			start("logout", null);
			assertTrue(step() instanceof AttributionFragment);
			waitFor(() -> find(R.id.frame_progress).getVisibility() != View.VISIBLE);
			assertEquals(View.VISIBLE, find(R.id.frame_error).getVisibility());
			click(find(R.id.text_setnetwork));
			assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		} finally {
			BackendServer.start();
		}

		// back on Wi-Fi: refresh loads the step, but the order button asks for mobile data
		network(ConnectivityManager.TYPE_WIFI);
		// On Wi-Fi the steps load, but book keeps the flow on PhoneNumberFragment and shows the
		// toast asking for mobile data.
		click(find(R.id.bt_refresh));
		waitFor(() -> find(R.id.frame_next).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, find(R.id.frame_error).getVisibility());
		click(find(R.id.bt_next));
		waitFor(() -> ((TextView) find(R.id.service_desc)).getText().length() > 0);
		click(find(R.id.book));
		assertEquals("如需订购/退订套餐，请切换到3G网络下\n进行操作", toast());
		assertTrue(step() instanceof PhoneNumberFragment);
	}

	@Test
	public void recreatedActivityKeepsItsStepsOnce() throws Exception {
		start("logout", null);
		waitFor(() -> find(R.id.frame_next).getVisibility() == View.VISIBLE);
		click(find(R.id.bt_next));
		// recreate rebuilds the activity from saved state; the back stack must hold exactly two
		// entries, so the restored steps were not added again, and back then returns to
		// AttributionFragment.
		activity = controller.recreate().get();
		assertTrue(step() instanceof PhoneNumberFragment);
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
		click(activity.findViewById(R.id.bt_back));
		assertTrue(step() instanceof AttributionFragment);
	}

	@Test
	public void bookTappedBeforeTheTermsArriveWaitsForThem() throws Exception {
		start("logout", null);
		waitFor(() -> find(R.id.frame_next).getVisibility() == View.VISIBLE);
		// Clicked without idling, so the next step is only pending; shownAtOnce commits it, and
		// book is tapped while the terms reply is still queued.
		find(R.id.bt_next).performClick();
		shownAtOnce(R.id.book).performClick();
		waitFor(() -> ((TextView) find(R.id.service_desc)).getText().length() > 0);
		// The early tap left the flow on PhoneNumberFragment; once the terms text has arrived, a
		// normal tap moves on to ValidationFragment.
		assertTrue(step() instanceof PhoneNumberFragment);
		click(find(R.id.book));
		assertTrue(step() instanceof ValidationFragment);
	}

	@Test
	public void unsubscribeCommittedBeforeTheTermsArriveWaitsForThem() throws Exception {
		BackendServer.markSubscribed("13800000004");
		start("login", "13800000004");
		// showStep(4) runs right after start, so the commit below happens before the terms reply
		// is delivered.
		activity.showStep(4);
		shownAtOnce(R.id.book).performClick();
		final Dialog confirm = ShadowDialog.getLatestDialog();
		// A commit before the terms arrive keeps the dialog open; the second commit, after the
		// description has loaded, closes it and shows the result.
		confirm.findViewById(R.id.commit).performClick();
		assertTrue(confirm.isShowing());
		waitFor(() -> ((TextView) find(R.id.service_desc)).getText().length() > 0);
		click(confirm.findViewById(R.id.commit));
		assertFalse(confirm.isShowing());
		final Dialog result = ShadowDialog.getLatestDialog();
		waitFor(() -> result.findViewById(R.id.frame_result).getVisibility() == View.VISIBLE);
		assertEquals("号码13800000004已退订流量包", dialogText(R.id.toast_info));
	}
}
