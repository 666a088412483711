/*
 * Builds every item view from the adapter during measure after a data change, lays them edge to
 * edge from the left padding, and moves the whole row with scrollTo. dataObserver marks the data
 * as changed and requests a layout, so the rebuild happens on the next measure. The two touch
 * handlers share downX, lastX and dragging, and all scrolling goes through scrollToClamped.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of adapter views laid out left to right, dragged sideways when wider than the view. Every
 * item view is built on each data change; the rows it shows are short. Item clicks go to the item
 * views' own listeners.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private boolean dataChanged;
	private int touchSlop;
	private float downX, lastX;
	private boolean dragging;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		scrollTo(0, 0);
		// Forces a rebuild even when the new adapter holds the same data, and the scroll reset
		// above makes the row start at its first item.
		dataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	// Scrolls the item at position to the left edge.
	@Override
	public void setSelection(int position) {
		// position indexes the children, which line up with adapter positions because each item
		// gets exactly one child; a position out of range is ignored.
		if (position >= 0 && position < getChildCount()) {
			scrollToClamped(getChildAt(position).getLeft() - getPaddingLeft());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			dataChanged = false;
			removeAllViewsInLayout();
			int count = adapter == null ? 0 : adapter.getCount();
			for (int i = 0; i < count; i++) {
				// No convertView is passed, so every rebuild creates new item views from scratch.
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		int width = 0, height = 0;
		int paddingV = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width is used exactly, while wrap or match parent get an unspecified width,
			// so each item takes its natural width and the row can be wider than the view.
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, paddingV, lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// resolveSize caps the width at the parent's size, so content wider than the view is
		// reached by scrolling rather than by the view growing.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + paddingV, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		scrollToClamped(getScrollX());
	}

	// Keeps the row between its first item at the left edge and its last at the right edge.
	private void scrollToClamped(int x) {
		int content = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			content += getChildAt(i).getMeasuredWidth();
		}
		// For example, 800 px of content in a 300 px view allows scrolls from 0 to 500; when
		// content is narrower than the view the upper bound is negative, and the max with 0 pins
		// the scroll at 0.
		scrollTo(Math.max(0, Math.min(x, content - getWidth())), 0);
	}

	// A sideways move beyond the touch slop takes the gesture from the item under the finger.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		// Once this returns true the row takes over the gesture: the child gets a cancel event and
		// later events go to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// Moving the finger left raises scrollX and reveals items further right; lastX
				// advances so each move adds only its own distance.
				scrollToClamped(getScrollX() + (int) (lastX - ev.getX()));
				lastX = ev.getX();
			}
			break;
		default:
			// Up and cancel end the drag, so the next gesture starts fresh.
			dragging = false;
			break;
		}
		return true;
	}
}
