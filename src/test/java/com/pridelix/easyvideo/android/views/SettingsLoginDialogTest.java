/*
 * Drives MenuActivity under Robolectric against BackendServer to check when the business ad dialog
 * appears and what its buttons launch. start() builds the activity and waits until the newest
 * dialog is a LoginDialog.BusinessAdDialog. resumeWithCheckMessage() asks for the dialog again and
 * returns whatever was shown, or null. The two tests follow the same flow but differ in whether
 * the phone is marked subscribed, which changes the type extra of the BusinessActivity intent.
 */
package com.pridelix.easyvideo.android.views;

import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pridelix.easyvideo.android.AppTestSupport;
import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.MyApplication;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.stub.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The business ad dialog (LoginDialog), as MenuActivity shows it after the carrier check and on resume. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLoginDialogTest {

	private ActivityController<MenuActivity> controller;
	private MenuActivity activity;

	@Rule public final TestRule backend = AppTestSupport.backend(true);

	/** Starts the main screen; after the carrier check and the ads of 0431_01 it shows the ad dialog. */
	private Dialog start() throws Exception {
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		activity = controller.get();
		// The dialog appears only after the carrier check and ad loading, which setup() does not
		// wait for, so the test polls until it is the latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog.BusinessAdDialog);
		return ShadowDialog.getLatestDialog();
	}

	/** Leaves and comes back with a carrier-check message pending: MenuActivity then calls LoginDialog. */
	private Dialog resumeWithCheckMessage() {
		// Resetting first means a null result proves that no new dialog was shown, rather than
		// handing back the one from start().
		ShadowDialog.reset();
		MyApplication.setSendingCheckMsg(true);
		controller.pause().resume();
		// Idling the main looper runs the work onResume posted, including any dialog show, before
		// the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void adDialogOrdersOnceForAnUnsubscribedPhone() throws Exception {
		// 0431_01: the ad with both buttons
		Dialog dialog = start();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.buttons_layout).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_netural).getVisibility());
		// Once the check has run, the pending flag is expected to be cleared and PopBusinessDialog
		// set, recording that the dialog was shown.
		assertFalse(MyApplication.isSendingCheckMsg());
		assertTrue(PrefsUtils.getBoolean("PopBusinessDialog", activity, false));
		dialog.findViewById(R.id.btn_positive).performClick();
		assertFalse(dialog.isShowing());
		// The positive click must both dismiss the dialog and start BusinessActivity; for a phone
		// that is not subscribed, the type extra is logout.
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusinessActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("logout", order.getStringExtra("type"));
		// shown once only
		assertEquals(null, resumeWithCheckMessage());
	}

	@Test
	public void nextTimeShowsItAgainAndSubscribedPhoneManages() throws Exception {
		BackendServer.markSubscribed("18600000001");
		Dialog dialog = start();
		// The neutral button defers the dialog: it must set ShowBusinessDialogNextTime, so the
		// next resume with a check message shows the dialog again.
		dialog.findViewById(R.id.btn_netural).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(PrefsUtils.getBoolean("ShowBusinessDialogNextTime", activity, false));
		dialog = resumeWithCheckMessage();
		// For the subscribed phone, the positive button sends type login together with the phone
		// number and the attribution code as extras.
		dialog.findViewById(R.id.btn_positive).performClick();
		Intent manage = shadowOf(activity).getNextStartedActivity();
		assertEquals("login", manage.getStringExtra("type"));
		assertEquals("18600000001", manage.getStringExtra("PhoneNumber"));
		assertEquals("0431_01", manage.getStringExtra("AttributionCode"));
		// ordered: not again
		assertEquals(null, resumeWithCheckMessage());
	}
}
