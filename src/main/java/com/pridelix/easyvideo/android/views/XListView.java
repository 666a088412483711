/*
 * Extends ListView with pull-to-refresh and pull-to-load-more. Dragging down at the top grows an
 * XListViewHeader, and dragging up at the bottom grows the bottom margin of an XListViewFooter,
 * both damped by 1.8. On release, a refresh or load starts when the header passes its measured
 * height or the footer margin passes 50, and a Scroller that computeScroll applies frame by frame
 * springs the view back. The list registers itself as its own scroll listener to track
 * totalItemCount and forwards events to the caller's listener. Callers end the work with
 * stopRefresh and stopLoadMore.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;

public class XListView extends ListView implements AbsListView.OnScrollListener
{
  
	
	/**
	 * -1 means no previous touch Y is known; it is reset when a gesture ends.
	 */
	private float lastY = -1;
	private Scroller scroller;
	/**
	 * The caller's listener; the list itself is what the superclass calls, and it forwards to this
	 * one.
	 */
	private OnScrollListener scrollListener;
	private XListViewListener listener;
	
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean refreshing = false;
	private boolean loadingMore;
	private boolean footerAdded = false;
	private TextView headerTime;
	private RelativeLayout headerContent;
	private XListViewHeader headerView;
	private XListViewFooter footerView;
	
	/**
	 * Height of the header content, read once on the first global layout; a pull must pass it to
	 * start a refresh.
	 */
	private int headerHeight;
	/**
	 * 0 makes computeScroll animate the header height and 1 the footer margin. Both share one
	 * Scroller, so a new spring-back replaces a running one.
	 */
	private int scrollTarget;
	/**
	 * Count from the last onScroll, including the header and footer rows; used to tell whether the
	 * last row is visible.
	 */
	private int totalItemCount;
	
	public interface XListViewListener
	{
		public void onRefresh();
		public void onLoadMore();
	}
	public interface XListViewScrollListener extends OnScrollListener
	{
		public void onListScrolled(View view);
	}
	
	public XListView(Context context)
	{
		super(context);
		initView(context);
		
	}

	public XListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
		
	}

	public XListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
		
	}
	private void updateHeaderHeight(float delta)
	{
		// While refresh is enabled and idle, state 1 is set once the height passes headerHeight
		// and state 0 below it. setSelection(0) keeps the list pinned to the top meanwhile.
		headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
		if(pullRefreshEnabled && !refreshing)
		{
			if(headerView.getVisiableHeight() > headerHeight)
			{
				headerView.setState(1);
			}
			else
			{
				headerView.setState(0);
			}
		}
		setSelection(0);
		
	}
	
	private void initView(Context context)
	{
		scroller = new Scroller(context, new DecelerateInterpolator());
		// The superclass gets this list as its scroll listener. The header is added at once, while
		// the footer waits for setAdapter. The layout listener removes itself after reading
		// headerHeight.
		super.setOnScrollListener(this);
		
		headerView = new XListViewHeader(context);
		headerContent = (RelativeLayout) headerView.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerView);
		
		footerView = new XListViewFooter(context);
		
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						headerHeight = headerContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
	}
	private void updateFooterHeight(float delta)
	{
		// Example: a margin of 40 plus a finger moving up 18 px gives 10 after damping and a
		// margin of 50, which keeps state 0; any more passes 50 and sets state 1.
		int height = footerView.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !loadingMore) {
			if (height > 50)
			{
				footerView.setState(1);
			} else {
				footerView.setState(0);
			}
		}
		footerView.setBottomMargin(height);

	}
	
	private void notifyScrollCallback()
	{
		// Only a listener that implements XListViewScrollListener hears about header and footer
		// changes.
		if(scrollListener instanceof XListViewScrollListener)
		{
			((XListViewScrollListener)scrollListener).onListScrolled(this);
		}
	}
	
	/**
	 * Does nothing when the header is hidden or, during a refresh, already at or below
	 * headerHeight. Otherwise it animates over 400 ms to headerHeight when refreshing and to 0
	 * otherwise; with height 300 and headerHeight 120 during a refresh, it scrolls by -180.
	 */
	private void resetHeaderHeight()
	{
		int height = headerView.getVisiableHeight();
		if(height == 0)
		{
			return;
		}
		else if(refreshing && (height <= headerHeight))
		{
			return;
		}
		int finalHeight = 0;
		if(refreshing && (height > headerHeight))
		{
			finalHeight = headerHeight;
		}
		scrollTarget = 0;
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}
	private void resetFooterHeight()
	{
		int height = footerView.getBottomMargin();
		if (height > 0) {
			scrollTarget = 1;
		    scroller.startScroll(0, height, 0, -height, 400);
			invalidate();
		}
		
	}
	private void startLoadMore()
	{
		// The flag blocks another load until stopLoadMore or setPullLoadEnable(true) clears it.
		loadingMore = true;
		footerView.setState(2);
		if(listener != null)
		{
			listener.onLoadMore();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	
		// A first event that is not ACTION_DOWN still gets a start point, so its delta is 0.
		if(lastY == -1)
		{
			lastY = ev.getRawY();
		}
		switch(ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float delta = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header takes precedence over the footer. Dividing by 1.8 damps the pull, so a 90
			// px finger move changes the height by 50 px.
			if(getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || delta > 0))
			{
				updateHeaderHeight(delta / 1.8f);
				notifyScrollCallback();
				
			}
			else if(getLastVisiblePosition() == totalItemCount -1 && (footerView.getBottomMargin() > 0 || delta < 0))
			{
				// Negating delta makes an upward finger move grow the footer margin.
				updateFooterHeight(-delta / 1.8f);
				notifyScrollCallback();
			}
			break;
		// Every action other than down and move ends the gesture: lastY is cleared, a refresh or
		// load may start, and the header and footer spring back.
		default:
			lastY = -1;
			if(getFirstVisiblePosition() == 0)
			{
				// A refresh starts only on release past headerHeight, and no second one starts
				// until stopRefresh. resetHeaderHeight then leaves the header at its full height.
				if(pullRefreshEnabled && !refreshing && headerView.getVisiableHeight() > headerHeight)
				{
					refreshing = true;
					headerView.setState(2);
					if(listener != null)
					{
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if(getLastVisiblePosition() == totalItemCount -1)
			{
				if(pullLoadEnabled && !loadingMore && footerView.getBottomMargin() > 50)
				{
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event is passed on, so normal list scrolling keeps working.
		return super.onTouchEvent(ev);
	}
	
	 @Override 
	 public void setAdapter(ListAdapter adapter) {
		 // The flag adds the footer only once, before the adapter reaches the superclass.
		 if(footerAdded == false)
		 {
			 footerAdded = true;
			 addFooterView(footerView);
		 }
		 super.setAdapter(adapter);
	 }
	 
	 @Override
	 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	 {
		 // Cached before forwarding, for the last-row checks in onTouchEvent.
		 this.totalItemCount = totalItemCount;
		 if(scrollListener != null)
		 {
			 scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		 }
	 }
	 
	 @Override
	 public void onScrollStateChanged(AbsListView view, int scrollState)
	 {
		 if(scrollListener!=null)
		 {
			 scrollListener.onScrollStateChanged(view, scrollState);
		 }
	 }
	 @Override
	 public void computeScroll()
	 {
		 // Each Scroller step is applied to the part chosen by scrollTarget, and another frame is
		 // requested until the animation ends.
		 if(scroller.computeScrollOffset())
		 {
			 if(scrollTarget == 0)
			 {
				 headerView.setVisiableHeight(scroller.getCurrY()); 
			 }
			 else
			 {
				 footerView.setBottomMargin(scroller.getCurrY());
			 }
			 postInvalidate();
			 notifyScrollCallback();
		 }
		 super.computeScroll();
	 }
	 
	 @Override
	 public void setOnScrollListener(OnScrollListener l)
	 {
		 // The listener is stored rather than registered, so the list stays the superclass's
		 // listener and keeps totalItemCount current.
		 scrollListener = l;
	 }
	 public void stopRefresh()
	 {
		 if(refreshing)
		 {
			 refreshing = false;
			 // With refreshing now false, the header springs back fully to 0.
			 resetHeaderHeight();
		 }
	 }
	 public void stopLoadMore()
	 {
		 if(loadingMore)
		 {
			 // Only the flag and the footer state change; the margin springs back through
			 // resetFooterHeight on release.
			 loadingMore = false;
			 footerView.setState(0);
		 }
	 }
	 public void setRefreshTime(String time)
	 {
		 headerTime.setText(time);
	 }
	 public void setPullLoadEnable(boolean enabled)
	 {
		 pullLoadEnabled = enabled;
		 if(!pullLoadEnabled)
		 {
			 footerView.hide();
			 footerView.setOnClickListener(null);
		 }
		 else
		 {
			 // Turning loading on also resets loadingMore and the footer state.
			 loadingMore = false;
			 footerView.show();
			 footerView.setState(0);
		 }
		
	 }
	 
	 public void setPullRefreshEnable(boolean enabled)
	 {
		 pullRefreshEnabled = enabled;
		 if (!pullRefreshEnabled) {
			 // INVISIBLE keeps the header's space. The header still stretches when pulled, but no
			 // refresh state or refresh is triggered.
			 headerContent.setVisibility(View.INVISIBLE);
		 }
		 else
		 {
			 headerContent.setVisibility(View.VISIBLE);
		 }
	 }
	 
	 public void setXListViewListener(XListViewListener listener)
	 {
		 this.listener = listener;
	 }

}
