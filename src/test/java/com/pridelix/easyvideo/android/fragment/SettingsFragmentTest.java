/*
 * Opens the settings fragment from the main menu under Robolectric and checks each entry against
 * the test BackendServer. The entries covered are the order state and its BusinessActivity intents
 * for a subscribed or unsubscribed phone, the auto-play toggle and its stored preference, and
 * cache clearing with its toasts. They also include the update offer through download to the
 * install intent, plus the FAQ, feedback and about screens. openSettings waits for the activity's
 * carrier check before reading the fragment. click idles the main looper so posted work has run
 * before the asserts.
 */
package com.pridelix.easyvideo.android.fragment;

import static com.pridelix.easyvideo.android.AppTestSupport.toast;
import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelix.easyvideo.android.AboutActivity;
import com.pridelix.easyvideo.android.AppTestSupport;
import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.FeedBackActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.cache.CacheUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.stub.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings: account state and its entries, auto-play, cache, update, FAQ, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	private MenuActivity activity;
	/**
	 * The settings fragment's root view; faqAboutAndFeedbackOpen re-reads it after coming back
	 * from the FAQ, so later clicks reach the view that is shown.
	 */
	private View view;

	@Rule public final TestRule backend = AppTestSupport.backend(true);

	/** FileProvider keeps the roots it first saw, but each test has its own files dir. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// sCache is a private field of the support library, so if it were renamed,
		// getDeclaredField would throw NoSuchFieldException and every test here would fail in
		// setup.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	private Fragment content() {
		return AppTestSupport.content(activity);
	}

	/** Starts the main screen, waits for the carrier check and opens settings from the menu. */
	private void openSettings() throws Exception {
		// the update dialog asked for must not be covered by the business ad dialog
		AppTestSupport.noBusinessDialog();
		activity = AppTestSupport.startMenu(new Intent());
		// carrierCheck is filled when the carrier check answers, and the account state shown in
		// settings comes from it, so the menu row is opened only after that.
		waitFor(() -> activity.carrierCheck != null);
		view = AppTestSupport.openMenuRow(activity, R.id.setting_button).getView();
	}

	private void click(int id) {
		view.findViewById(id).performClick();
		// Runs everything posted to the main looper, such as fragment transactions and task
		// results, so the assertions see what the click did.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int autoPlayIcon() {
		// Drawables can't be compared directly, so the shadow's record of the resource the
		// ImageView was built from is read instead.
		return shadowOf(((ImageView) view.findViewById(R.id.auto_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void subscribedPhoneManagesItsPackage() throws Exception {
		// Marked on the server before the activity starts, so the carrier check already reports
		// the phone as ordered.
		BackendServer.markSubscribed("18600000001");
		openSettings();
		assertEquals("已订购", text(R.id.book_state));
		assertEquals("18600000001", text(R.id.login_info));
		assertEquals(View.GONE, view.findViewById(R.id.login_validate).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.frame_traffic).getVisibility());
		// For a subscribed account, the state entry opens BusinessActivity with type login, plus
		// the phone and attribution code from the carrier check.
		click(R.id.book_state);
		Intent business = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusinessActivity.class.getName(), business.getComponent().getClassName());
		assertEquals("login", business.getStringExtra("type"));
		assertEquals("18600000001", business.getStringExtra("PhoneNumber"));
		assertEquals("0431_01", business.getStringExtra("AttributionCode"));
	}

	@Test
	public void unsubscribedPhoneOrdersOrVerifies() throws Exception {
		openSettings();
		assertEquals("未订购", text(R.id.book_state));
		assertEquals(View.GONE, view.findViewById(R.id.frame_traffic).getVisibility());
		// For an unsubscribed phone, the order button sends type logout and the validate entry
		// sends loginValidate; each click's intent is taken before the next click.
		click(R.id.dredge);
		assertEquals("logout", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
		click(R.id.login_validate);
		assertEquals("loginValidate", shadowOf(activity).getNextStartedActivity().getStringExtra("type"));
	}

	@Test
	public void autoPlayToggles() throws Exception {
		openSettings();
		// on by default, as the players read it
		assertEquals(R.drawable.auto_on, autoPlayIcon());
		click(R.id.auto_play);
		assertEquals(R.drawable.auto_off, autoPlayIcon());
		// The default passed to getBoolean is the opposite of the expected value, so the assertion
		// proves the preference was written rather than defaulted.
		assertFalse(PrefsUtils.getBoolean("wifi_auto_play", activity, true));
		click(R.id.auto_play);
		assertEquals(R.drawable.auto_on, autoPlayIcon());
		// Same check turned around: default false, expected true after the second toggle.
		assertTrue(PrefsUtils.getBoolean("wifi_auto_play", activity, false));
	}

	@Test
	public void clearCacheShowsTheFreedSize() throws Exception {
		openSettings();
		File dir = new File(CacheUtils.getCacheDir(activity), "a");
		dir.mkdirs();
		for (String name : new String[] {"x.png", "y.png"}) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// Two files of 1536 bytes make 3072 bytes, which the toast shows as 3.00KB (3072 /
			// 1024).
			out.write(new byte[1536]);
			out.close();
		}
		// the first toast, before the main looper can show the task's answer
		view.findViewById(R.id.frame_clear_cache).performClick();
		// No looper idle has happened yet, so only the toast shown synchronously by the click is
		// visible.
		assertEquals("正在清除缓存...", toast());
		// Lets the background clear finish and post its result toast.
		waitFor(() -> toast().startsWith("已清除"));
		assertEquals("已清除3.00KB", toast());
		assertFalse(new File(dir, "x.png").exists());
	}

	@Test
	public void updateOfferedByTheBackendIsDownloadedAndInstalled() throws Exception {
		// External storage is reported as mounted before the update flow runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openSettings();
		click(R.id.frame_update);
		// The offer is recognised as the latest dialog that holds a version_name view, since
		// another dialog may show first.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.version_name) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("2.0.0", ((TextView) offer.findViewById(R.id.version_name)).getText().toString());
		// An offer asked for from settings keeps its cancel button visible.
		assertEquals(View.VISIBLE, offer.findViewById(R.id.cancel).getVisibility());
		offer.findViewById(R.id.commit).performClick();
		// Idling lets the commit click dismiss the offer and show the download progress dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offer.isShowing());
		// Captured right away, before later dialogs could replace it as the latest alert dialog.
		final Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// The install intent is only peeked here, so it can still be taken and checked below.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("下载成功！", ((TextView) progress.findViewById(R.id.tvLoadTip)).getText().toString());
		assertEquals("100%", ((TextView) progress.findViewById(R.id.tvPercent)).getText().toString());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// kept in the private files, handed over as a content uri the installer may read
		File apk = new File(activity.getFilesDir(), "easy_video.apk");
		assertTrue(apk.length() > 0);
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Opening the uri through the content resolver and matching its size against the file
		// shows that the uri resolves, through FileProvider, to this same apk.
		assertEquals(apk.length(), activity.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
	}

	@Test
	public void updateOfferedAtStartIsInstalledFromThePrivateFiles() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With ignore_update stored as "0", starting the main screen alone brings up the update
		// offer.
		PrefsUtils.putString("ignore_update", "0", RuntimeEnvironment.getApplication());
		AppTestSupport.noBusinessDialog();
		activity = AppTestSupport.startMenu(new Intent());
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.version_name) != null);
		// Committing the start-up offer runs the same download and install path and ends with a
		// readable content uri for the private apk.
		ShadowDialog.getLatestDialog().findViewById(R.id.commit).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(new File(activity.getFilesDir(), "easy_video.apk").length(),
				activity.getContentResolver().openFileDescriptor(install.getData(), "r").getStatSize());
	}

	@Test
	public void faqAboutAndFeedbackOpen() throws Exception {
		openSettings();
		click(R.id.frame_faq);
		assertTrue(content() instanceof FaqFragment);
		// The FAQ's back button puts SettingFragment back into the content slot.
		content().getView().findViewById(R.id.bt_back).performClick();
		assertTrue(content() instanceof SettingFragment);
		view = content().getView();

		click(R.id.feed_back);
		assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(R.id.frame_about);
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// Robolectric records the about intent without launching it, so the activity is built from
		// that intent by hand to check its version label and back button.
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("V1.0", ((TextView) page.findViewById(R.id.version_name)).getText().toString());
		page.findViewById(R.id.bt_back).performClick();
		assertTrue(page.isFinishing());
	}
}
