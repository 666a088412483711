// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, jfeinstein10's sliding side
// menu), written from this app's calls. A FrameLayout with the behind (menu) view under the content: showing
// the menu slides the content right, leaving behindOffset pixels of it on screen beside the menu. With sliding enabled and
// TOUCHMODE_FULLSCREEN a horizontal swipe on the content opens or closes the menu; a tap on the shifted
// content closes it. Shadow, behind scroll scale and fade are looks only and are not drawn.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean menuShowing = false;
	private boolean slidingEnabled = true;
	private int touchModeAbove = 0;
	private int behindOffset = 0;
	private final int touchSlop;
	private float downX, downY;
	private boolean dragging = false;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Holder of the activity's content view. */
	public FrameLayout getContentHolder() {
		return above;
	}

	/** Holder of the menu view. */
	public FrameLayout getBehindHolder() {
		return behind;
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		// the menu ends where the shifted content begins
		((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
		behind.requestLayout();
		if (menuShowing) {
			above.setTranslationX(menuShift());
		}
	}

	public void setShadowWidth(int width) {
		// no shadow is drawn
	}

	public void setBehindScrollScale(float scale) {
		// the behind view does not scroll with the content here
	}

	public void setFadeDegree(float degree) {
		// the behind view is not faded here
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		above.animate().cancel();
		above.animate().translationX(menuShift()).setDuration(250).start();
	}

	public void showContent() {
		menuShowing = false;
		above.animate().cancel();
		above.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!menuShowing) {
					behind.setVisibility(View.INVISIBLE);
				}
			}
		}).start();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuShift() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// a touch on the shifted content is taken to close the menu
			return menuShowing && downX >= above.getTranslationX();
		}
		return checkDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return swipeable() || menuShowing;
			case MotionEvent.ACTION_MOVE:
				checkDrag(ev);
				break;
			case MotionEvent.ACTION_UP:
				if (dragging && ev.getX() > downX) {
					showMenu();
				} else if (menuShowing) {
					showContent();
				}
				dragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return true;
	}

	private boolean swipeable() {
		return slidingEnabled && touchModeAbove == TOUCHMODE_FULLSCREEN;
	}

	/** A horizontal move towards the other state (right opens, left closes) starts a drag. */
	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipeable() && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - downY) && (dx > 0) != menuShowing) {
			dragging = true;
		}
		return dragging;
	}
}
