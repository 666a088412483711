// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library, Chris Banes'
// library, this app's fork), written from this app's calls. A vertical LinearLayout: a header label, the
// refreshable view, a footer label. Both directions are on: a drag down at the top or up at the bottom of
// the refreshable view shows the label, and letting go past the threshold calls onPullDownToRefresh or
// onPullUpToRefresh once; the label then stays until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener2<T> listener;
	private boolean refreshing = false;
	// 1 pulling down, -1 pulling up, 0 none
	private int pull = 0;
	private float downX, downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
		header = label(context);
		footer = label(context);
		// the inner view takes the XML attributes (columns, spacing ...) but not the id
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private TextView label(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setMinHeight(threshold);
		label.setVisibility(View.GONE);
		return label;
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** Ends a refresh; harmless when none runs. */
	public void onRefreshComplete() {
		refreshing = false;
		pull = 0;
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				pull = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
					if (dy > 0 && !refreshableView.canScrollVertically(-1)) {
						pull = 1;
					} else if (dy < 0 && !refreshableView.canScrollVertically(1)) {
						pull = -1;
					}
				}
				break;
		}
		return pull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pull == 0 || refreshing) {
			return false;
		}
		boolean past = Math.abs(ev.getY() - downY) >= threshold;
		TextView label = pull > 0 ? header : footer;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				label.setVisibility(View.VISIBLE);
				label.setText(past ? "松开刷新" : (pull > 0 ? "下拉刷新" : "上拉加载"));
				break;
			case MotionEvent.ACTION_UP:
				if (past && listener != null) {
					refreshing = true;
					label.setText("加载中...");
					if (pull > 0) {
						listener.onPullDownToRefresh(this);
					} else {
						listener.onPullUpToRefresh(this);
					}
				} else {
					onRefreshComplete();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				break;
		}
		return true;
	}
}
