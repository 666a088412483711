/*
 * Exercises XListView's pull gestures with hand-made MotionEvents. A pull down by three header
 * heights should call onRefresh once and hold the header open. A pull up on the two-item list
 * should call onLoadMore. stopRefresh and stopLoadMore should fold the header and footer back.
 * Every touch is followed by settle(), so each assertion sees finished layout and animation.
 */
package com.pridelix.easyvideo.android.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.pridelix.easyvideo.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** XListView: a pull past the header height refreshes, a pull up loads more, stop* settle them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsXListViewTest {
	private XListView list;
	/**
	 * These count listener calls, so a repeated pull that starts nothing new shows up as a count
	 * that stays at 1.
	 */
	private int refreshes, loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		// Load-more is turned on explicitly, and pullUpLoadsMore relies on the footer reacting to
		// an upward pull.
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setXListViewListener(new XListView.XListViewListener() {
			public void onRefresh() { refreshes++; }
			public void onLoadMore() { loads++; }
		});
		activity.setContentView(list);
		settle();
	}

	private void touch(int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Each event gets a fresh timestamp, and only y changes between events, so the drag is
		// purely vertical.
		list.onTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
		settle();
	}

	// Lets the layout catch up and runs the header/footer animations to their end.
	private void settle() {
		// Idling 500 ms of looper time lets posted animations run. computeScroll is then called
		// directly to step the scroller that moves the header and footer, and a final idle flushes
		// whatever that posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		list.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int headerHeight() {
		// Views report height 0 until layout has run, which is why setUp settles before any pull
		// uses this height as a distance.
		return list.findViewById(R.id.xlistview_header_content).getHeight();
	}

	@Test
	public void pullDownRefreshesUntilStopRefresh() {
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 100 + headerHeight() * 3);
		touch(MotionEvent.ACTION_UP, 100 + headerHeight() * 3);
		assertEquals(1, refreshes);
		XListViewHeader header = (XListViewHeader) list.getChildAt(0);
		// While refreshing the header stays open at its content height.
		assertEquals(headerHeight(), header.getVisiableHeight());
		list.stopRefresh();
		settle();
		assertEquals(0, header.getVisiableHeight());
	}

	@Test
	public void pullUpLoadsMore() {
		touch(MotionEvent.ACTION_DOWN, 400);
		// A drag from y 400 to y 200 moves the finger 200 px upward; two short rows leave the list
		// at its end, so the drag pulls the footer.
		touch(MotionEvent.ACTION_MOVE, 200);
		touch(MotionEvent.ACTION_UP, 200);
		assertEquals(1, loads);
		assertEquals(0, refreshes);
		// The footer shows its spinner while loading and folds away once stopped.
		View footer = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		list.stopLoadMore();
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void pullsWhileBusyDoNotStartAgain() {
		for (int i = 0; i < 2; i++) {
			// The second round starts while the first load has not been stopped, so loads must
			// stay at 1; the refresh rounds below check the same rule for refreshes.
			touch(MotionEvent.ACTION_DOWN, 400);
			touch(MotionEvent.ACTION_MOVE, 200);
			touch(MotionEvent.ACTION_UP, 200);
		}
		assertEquals(1, loads);
		for (int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN, 100);
			touch(MotionEvent.ACTION_MOVE, 100 + headerHeight() * 3);
			touch(MotionEvent.ACTION_UP, 100 + headerHeight() * 3);
		}
		assertEquals(1, refreshes);
	}
}
