/*
 * A process-wide Stack of activities. pushActivity moves an activity to the top, and the finish
 * methods pop entries, finishing only those not already finishing.
 */
package com.pridelix.easyvideo.android.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's activities in the order they were opened, so any of them can close the top one or all.
 */
public class ActivityStack {
	private static ActivityStack instance;
	private final Stack<Activity> activities = new Stack<Activity>();

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// Removing first keeps each activity in the stack once; pushing one already present moves
		// it to the top.
		activities.remove(activity);
		activities.push(activity);
	}

	/** Finishes and drops the most recently opened activity; entries already finishing are dropped. */
	public void finishLast() {
		while (!activities.isEmpty()) {
			Activity activity = activities.pop();
			if (!activity.isFinishing()) {
				activity.finish();
				return;
			}
		}
	}

	/** Finishes the activity on top, the one the caller started. */
	public void finishTop(int requestCode) {
		// requestCode is not used; this behaves exactly like finishLast.
		finishLast();
	}

	public void finishAll() {
		// Every entry is popped, so the stack is empty afterwards.
		while (!activities.isEmpty()) {
			Activity activity = activities.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
