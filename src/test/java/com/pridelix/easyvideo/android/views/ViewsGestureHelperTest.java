/*
 * Feeds GestureHelper one synthetic horizontal drag and counts which callback fires. The finger
 * goes down at (100,100), moves to (300,100) and lifts there. Only the event times differ between
 * the tests, so speed alone decides between a fling and a scroll-up.
 */
package com.pridelix.easyvideo.android.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** GestureHelper reports onScrollUp when a scroll ends without a fling, and only then. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsGestureHelperTest {
	/**
	 * The counters start at zero in each test because JUnit creates a new instance for every test
	 * method.
	 */
	private int scrollUps, flings;

	private void swipe(long moveTime, long upTime) {
		GestureHelper helper = new GestureHelper(RuntimeEnvironment.getApplication(), new GestureHelper.SimpleGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				flings++;
				return super.onFling(e1, e2, vx, vy);
			}

			@Override
			public boolean onScrollUp(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				scrollUps++;
				return super.onScrollUp(e1, e2, dx, dy);
			}
		});
		helper.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		helper.onTouchEvent(MotionEvent.obtain(0, moveTime, MotionEvent.ACTION_MOVE, 300, 100, 0));
		helper.onTouchEvent(MotionEvent.obtain(0, upTime, MotionEvent.ACTION_UP, 300, 100, 0));
	}

	@Test
	public void slowScrollEndsWithScrollUp() {
		// The finger stays still from 1000 ms to 3000 ms before lifting, so no speed is left at
		// release and the scroll ends as onScrollUp.
		swipe(1000, 3000);
		assertEquals(1, scrollUps);
		assertEquals(0, flings);
	}

	@Test
	public void flingIsNoScrollUp() {
		// 200 px in 10 ms is a fast release, so the detector reports a fling and onScrollUp must
		// not fire.
		swipe(10, 20);
		assertEquals(0, scrollUps);
		assertEquals(1, flings);
	}
}
