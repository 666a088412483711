/*
 * Checks TrafficDetail, which loads one month of traffic from the backend and lists it by day.
 * Every load shows frame_progress until it ends, so open and click wait for that frame to go
 * before checking. bt_next_month is clicked without waiting where nothing should load. Expected
 * months and row counts are worked out from the current calendar, so they follow the day the test
 * runs. backend(true) sets up the backend for every test.
 */
package com.pridelix.easyvideo.android;

import static com.pridelix.easyvideo.android.AppTestSupport.toast;
import static com.pridelix.easyvideo.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pridelix.easyvideo.stub.BackendServer;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Monthly traffic (TrafficDetail), opened from settings by a subscribed phone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTrafficDetailTest {

	private TrafficDetail detail;
	/**
	 * Taken when the test object is built; the expected year, month and day counts are all read
	 * from it.
	 */
	private final Calendar now = Calendar.getInstance();

	@Rule public final TestRule backend = AppTestSupport.backend(true);

	private void open(Intent intent) throws Exception {
		detail = Robolectric.buildActivity(TrafficDetail.class, intent).setup().get();
		waitLoaded();
	}

	private void waitLoaded() throws Exception {
		// A load has ended once the progress frame is gone; failedLoadShowsErrorAndRefreshRetries
		// relies on a failed load ending the same way.
		waitFor(() -> detail.findViewById(R.id.frame_progress).getVisibility() == View.GONE);
	}

	private void click(int id) throws Exception {
		detail.findViewById(id).performClick();
		waitLoaded();
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) detail.findViewById(R.id.traffic_list);
	}

	private int arrow() {
		// Gives the resource id the arrow's drawable was made from, so flow_up and flow_down can
		// be told apart.
		return shadowOf(((ImageView) detail.findViewById(R.id.dialog_point)).getDrawable()).getCreatedFromResId();
	}

	private String day(int position) {
		View row = list().getAdapter().getView(position, null, list());
		// Joins the date, mobile and wifi texts with spaces, for example '01日 5.0MB 30.0MB'.
		return ((TextView) row.findViewById(R.id.network_date)).getText().toString() + " "
				+ ((TextView) row.findViewById(R.id.network_3g)).getText().toString() + " "
				+ ((TextView) row.findViewById(R.id.network_wifi)).getText().toString();
	}

	@Test
	public void settingsOpenTrafficOfThisMonthAndTheOneBefore() throws Exception {
		// A subscribed phone gets the traffic row in settings.
		BackendServer.markSubscribed("18600000001");
		final MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Settings is opened only after the carrier check exists, so it knows of the subscription.
		waitFor(() -> menu.carrierCheck != null);
		Fragment settings = AppTestSupport.openMenuRow(menu, R.id.setting_button);
		View traffic = settings.getView().findViewById(R.id.frame_traffic);
		assertEquals(View.VISIBLE, traffic.getVisibility());
		traffic.performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(TrafficDetail.class.getName(), intent.getComponent().getClassName());

		// this month: one row a day up to today, newest first
		open(intent);
		// Calendar.MONTH counts from 0, hence the + 1 for the label.
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DAY_OF_MONTH);
		assertEquals(year + "年" + month + "月", text(R.id.txt_month_choose));
		// This month has one row per day up to today, newest first. Row 0 is today and row today -
		// 1 is the 1st; on the 12th, for example, row 11 reads '01日'.
		assertEquals(today, list().getAdapter().getCount());
		assertEquals(String.format("%02d日", today), day(0).split(" ")[0]);
		assertEquals("01日 5.0MB 30.0MB", day(today - 1));
		assertNotEquals("0B", text(R.id.month_3g_used));
		assertEquals(View.GONE, detail.findViewById(R.id.traffic_nodata).getVisibility());

		// no month after this one
		detail.findViewById(R.id.bt_next_month).performClick();
		// The next-month tap loaded nothing, and the label is still this month.
		assertEquals(year + "年" + month + "月", text(R.id.txt_month_choose));

		// the month before: every day of it
		click(R.id.bt_last_month);
		Calendar before = Calendar.getInstance();
		before.add(Calendar.MONTH, -1);
		assertEquals(before.get(Calendar.YEAR) + "年" + (before.get(Calendar.MONTH) + 1) + "月", text(R.id.txt_month_choose));
		// A past month lists all its days; getActualMaximum gives that month's length, 28 to 31.
		assertEquals(before.getActualMaximum(Calendar.DAY_OF_MONTH), list().getAdapter().getCount());
		click(R.id.bt_next_month);
		assertEquals(year + "年" + month + "月", text(R.id.txt_month_choose));
	}

	@Test
	public void monthWithoutRecordsShowsNoData() throws Exception {
		open(new Intent());
		int year = now.get(Calendar.YEAR);
		// the picker, five years back: records are kept for a year only
		detail.findViewById(R.id.txt_month_choose).performClick();
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		// Opening the picker flips the arrow to flow_up; committing sets it back to flow_down.
		assertEquals(R.drawable.flow_up, arrow());
		((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(year - 5);
		((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(1);
		picker.findViewById(R.id.commit).performClick();
		waitLoaded();
		assertEquals(R.drawable.flow_down, arrow());
		assertEquals((year - 5) + "年1月", text(R.id.txt_month_choose));
		// A month with no records shows 0B and the no-data view, and hides the list.
		assertEquals("0B", text(R.id.month_3g_used));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.traffic_nodata).getVisibility());
		assertEquals(View.GONE, list().getVisibility());
	}

	@Test
	public void failedLoadShowsErrorAndRefreshRetries() throws Exception {
		open(new Intent());
		// The backend stops after the first load, so only the next month's load fails.
		BackendServer.stop();
		click(R.id.bt_last_month);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.frame_error).getVisibility());
		assertEquals("获取数据失败", toast());
		BackendServer.start();
		// Refresh retries the same month, the one before now, and lists all its days once the
		// backend is back.
		click(R.id.bt_refresh);
		assertEquals(View.GONE, detail.findViewById(R.id.frame_error).getVisibility());
		Calendar before = Calendar.getInstance();
		before.add(Calendar.MONTH, -1);
		assertEquals(before.getActualMaximum(Calendar.DAY_OF_MONTH), list().getAdapter().getCount());
	}
}
