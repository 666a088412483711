/*
 * When haveScrollbar is off, replaces the height spec with AT_MOST of a very large size, so
 * GridView measures itself to its full content height.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView: without its own scrollbar it is as tall as all its rows.
 */
public class GridViewForScrollView extends GridView {
	private boolean haveScrollbar = true;

	public GridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!haveScrollbar) {
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top
			// two bits hold the mode.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
