/*
 * Checks ActivityStack's finishing order on real Robolectric activities, which open() builds and
 * pushes. finishLast is expected to pass over an activity that already finished itself and end the
 * newest live one, and finishAll to end the rest.
 */
package com.pridelix.easyvideo.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

	private Activity open() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		ActivityStack.getInstance().pushActivity(activity);
		return activity;
	}

	@Test
	public void finishLastClosesTheNewestLiveActivity() {
		// Clears what earlier tests left on the shared singleton, so the stack holds only the
		// three activities opened here.
		ActivityStack.getInstance().finishAll();
		Activity first = open();
		Activity second = open();
		Activity third = open();
		third.finish(); // closed on its own, still listed
		ActivityStack.getInstance().finishLast();
		assertTrue(second.isFinishing());
		assertFalse(first.isFinishing());
		ActivityStack.getInstance().finishAll();
		assertTrue(first.isFinishing());
	}
}
