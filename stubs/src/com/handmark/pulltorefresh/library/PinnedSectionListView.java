// Stand-in for PinnedSectionListView as bundled in this app's fork of Android-PullToRefresh
// (com.handmark.pulltorefresh.library), written from this app's calls: a ListView whose adapter tells, by
// view type, which rows are section headers; the header of the section at the top stays drawn at the top
// of the list (pushed up by the next header) while its own row has scrolled away.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

	public static interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;
	private int pinnedPosition = -1;
	private int pinnedType = -1;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		return adapter instanceof PinnedSectionListAdapter
				&& ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		int first = getFirstVisiblePosition();
		if (adapter == null || getChildCount() == 0 || first >= adapter.getCount()) {
			return;
		}
		// the header row at or above the first visible row, if that row is not fully in view
		int section = first;
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			int type = adapter.getItemViewType(section);
			pinnedView = adapter.getView(section, type == pinnedType ? pinnedView : null, this);
			pinnedPosition = section;
			pinnedType = type;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
		// the next header pushes the pinned one up
		int top = getPaddingTop();
		for (int i = 1; i < getChildCount(); i++) {
			if (first + i < adapter.getCount() && isPinned(adapter, first + i)) {
				top = Math.min(top, getChildAt(i).getTop() - pinnedView.getMeasuredHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		pinnedView.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void layoutChildren() {
		// the data or the adapter may have changed: bind the pinned view afresh
		pinnedPosition = -1;
		super.layoutChildren();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedView = null;
		pinnedPosition = -1;
		pinnedType = -1;
		super.setAdapter(adapter);
	}
}
