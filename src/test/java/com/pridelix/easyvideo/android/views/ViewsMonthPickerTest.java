/*
 * Opens MonthPickerDialog on a fresh activity and reads its year and month NumberPickers to check
 * their upper limits. The listener copies the year, month and day it receives into picked, so each
 * test can compare the whole triple after pressing commit. The current date comes from Calendar,
 * so the expected values move with the clock.
 */
package com.pridelix.easyvideo.android.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.NumberPicker;

import com.pridelix.easyvideo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** MonthPickerDialog offers no month after the current one and hands back a 1-based month. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsMonthPickerTest {
	/**
	 * Holds the year, month and day from the last onMonthSet call; it stays all zeros if commit
	 * never reaches the listener.
	 */
	private final int[] picked = new int[3];

	private MonthPickerDialog open(int year, int month) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MonthPickerDialog dialog = new MonthPickerDialog(activity, new MonthPickerDialog.OnMonthSetListener() {
			public void onMonthSet(int y, int m, int d) {
				picked[0] = y; picked[1] = m; picked[2] = d;
			}
		}, year, month, 0);
		dialog.show();
		return dialog;
	}

	@Test
	public void monthsStopAtTheCurrentMonth() {
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so adding 1 gives the 1-based month the dialog should show
		// and return: in March, MONTH is 2 and month is 3.
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
		// Asking for December of the current year must be clamped to the current month, both as
		// the picker's maximum and as its value.
		MonthPickerDialog dialog = open(year, 12);
		NumberPicker years = (NumberPicker) dialog.findViewById(R.id.picker_year);
		NumberPicker months = (NumberPicker) dialog.findViewById(R.id.picker_month);
		assertEquals(year, years.getMaxValue());
		assertEquals(month, months.getMaxValue());
		assertEquals(month, months.getValue());
		dialog.findViewById(R.id.commit).performClick();
		// Idling lets any work the commit posted to the main thread run before picked is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] { year, month, 0 }, picked);
	}

	@Test
	public void earlierYearOffersAllMonths() {
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		// For last year no month lies in the future, so December stays selectable and comes back
		// as 12.
		MonthPickerDialog dialog = open(year, 12);
		assertEquals(12, ((NumberPicker) dialog.findViewById(R.id.picker_month)).getMaxValue());
		dialog.findViewById(R.id.commit).performClick();
		assertArrayEquals(new int[] { year, 12, 0 }, picked);
	}
}
