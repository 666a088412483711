/*
 * Builds everything in the constructor: year and month NumberPickers bounded by the date at
 * construction, and a commit button that dismisses the dialog and reports the year, the month and
 * the day it was given. updateMonthRange runs again whenever the year changes, so the month wheel
 * never offers a month after the current one.
 */
package com.pridelix.easyvideo.android.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

import com.pridelix.easyvideo.android.R;

/**
 * Picks a year and a month (1-12), never one after the current month.
 */
public class MonthPickerDialog extends Dialog {
	private NumberPicker yearPicker, monthPicker;
	private int currentYear, currentMonth;

	public interface OnMonthSetListener {
		void onMonthSet(int year, int month, int dayOfMonth);
	}

	/**
	 * The year wheel runs from five years back (or the given year, if older) to this year. day is
	 * handed back unchanged.
	 */
	public MonthPickerDialog(Context context, final OnMonthSetListener listener, int year, int month, final int day) {
		super(context, R.style.dialog_1);
		setContentView(R.layout.month_picker_dialog);
		Calendar now = Calendar.getInstance();
		currentYear = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so adding 1 gives the 1-12 values the wheel uses.
		currentMonth = now.get(Calendar.MONTH) + 1;
		yearPicker = (NumberPicker) findViewById(R.id.picker_year);
		monthPicker = (NumberPicker) findViewById(R.id.picker_month);
		// With current year Y, a given year of Y-8 gives a range of Y-8 to Y, while a given year
		// of Y-2 gives Y-5 to Y.
		yearPicker.setMinValue(Math.min(year, currentYear - 5));
		yearPicker.setMaxValue(currentYear);
		yearPicker.setValue(year);
		monthPicker.setMinValue(1);
		// The month range is set before setValue because NumberPicker clamps a value to its
		// current minimum and maximum.
		updateMonthRange();
		monthPicker.setValue(month);
		yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateMonthRange();
			}
		});
		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onMonthSet(yearPicker.getValue(), monthPicker.getValue(), day);
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	// In the current year the month wheel stops at the current month.
	private void updateMonthRange() {
		// Switching to the current year while a later month is selected makes NumberPicker pull
		// the month down to the new maximum.
		monthPicker.setMaxValue(yearPicker.getValue() == currentYear ? currentMonth : 12);
	}
}
