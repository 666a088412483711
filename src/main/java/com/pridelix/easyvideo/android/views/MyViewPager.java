/*
 * Decides, for each touch event, whether the enclosing parent may intercept the gesture. Every
 * event first forbids parent interception. A move that is mostly vertical then lets the parent
 * take the gesture back, and so does a rightward drag of at least 10 pixels while intercept is
 * set. The raw position recorded on ACTION_DOWN is the origin for the deltas of later moves.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	int downX;
	int downY;
	
	boolean dragging = false;
	
	public boolean intercept = true;


	
	@SuppressWarnings("static-access")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		setInteceptTouchEvent(true);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			downX = (int) ev.getRawX();
			downY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dX = (int) ev.getRawX() - downX;
			int dY = (int) ev.getRawY() - downY;
			if(Math.abs(dY) > Math.abs(dX)){
				//干扰左右滑动
				setInteceptTouchEvent(false);
				break;
			}
			// Only a rightward drag counts: down at x=100, move to x=115 gives dX=15, which
			// passes, while a leftward move gives a negative dX and keeps the parent blocked.
			if (intercept && dX >= 10) {
				setInteceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public MyViewPager(Context context) {
		super(context);
	}
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setIntecept(boolean intecept) {
		this.intercept = intecept;
	}

	public void setInteceptTouchEvent(boolean b) {
		getParent().requestDisallowInterceptTouchEvent(b);
	}
}
