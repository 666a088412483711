/*
 * Wraps GestureDetector with a listener that records the last scroll and whether a fling happened.
 * onTouchEvent clears that record on each down event, lets the detector run, and on the up event
 * calls onScrollUp if a scroll was seen without a fling. The listener's package-private fields are
 * the state both classes share.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * GestureDetector that also reports the end of a scroll that was not a fling (onScrollUp).
 */
public class GestureHelper extends GestureDetector {
	private SimpleGestureListener listener;

	public GestureHelper(Context context, SimpleGestureListener listener) {
		super(context, listener);
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Cleared before the detector sees the down event, so lifting the finger after a plain
			// tap does not report an earlier gesture's scroll.
			listener.scrollStart = null;
			listener.flung = false;
		}
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && listener.scrollStart != null && !listener.flung) {
			// Passes the most recent incremental scroll distances, not the total since the down
			// event; the result is ORed in so either handler can consume the up event.
			handled |= listener.onScrollUp(listener.scrollStart, ev, listener.lastDistanceX, listener.lastDistanceY);
		}
		return handled;
	}

	/**
	 * Overrides must call super for onDown, onScroll and onFling, which track the gesture.
	 */
	public static class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
		MotionEvent scrollStart;
		float lastDistanceX, lastDistanceY;
		boolean flung;

		/**
		 * True, so the view that forwards its touches keeps getting the rest of the gesture.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			scrollStart = e1;
			lastDistanceX = distanceX;
			lastDistanceY = distanceY;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			flung = true;
			return false;
		}

		/**
		 * The finger was lifted after a scroll that did not end in a fling.
		 */
		public boolean onScrollUp(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}
	}
}
