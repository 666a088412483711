// Stand-in for this app's fork of Android-PullToRefresh: PullToRefreshPinnedListView
// (com.handmark.pulltorefresh.library), a PullToRefreshBase around a PinnedSectionListView, declared in layouts.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshPinnedListView extends PullToRefreshBase<PinnedSectionListView> {

	public PullToRefreshPinnedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected PinnedSectionListView createRefreshableView(Context context, AttributeSet attrs) {
		return new PinnedSectionListView(context, attrs);
	}
}
