/*
 * Draws and drives a SeekBar vertically. It swaps width and height when measuring and sizing,
 * rotates the canvas when drawing, and maps the touch Y itself, with 0 at the bottom and max at
 * the top. When marked as inside a scrolling container, a press starts dragging only after the
 * finger moves past the touch slop, so the parent can still scroll. Once dragging starts, the
 * parent is asked not to intercept touches.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    
    /**
     * Added to the progress only for touches inside the track; touches above or below the padding
     * ignore it.
     */
    float offset;
    private int touchSlop;
    private float downY;
    
    private boolean dragging;
    
    /**
     * When true, ACTION_DOWN only records downY and dragging waits for movement past touchSlop.
     */
    private boolean inScrollingContainer = false;

    public VerticalSeekBar(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }



    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 degrees and then shifting by -height turns the superclass's horizontal
        // drawing into a vertical one within this view's bounds.
        c.rotate(-90);

        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // The superclass measures with the specs swapped, and the result is swapped back, so the
        // track length the superclass picks becomes this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the size swapped so the superclass lays its track along the height. The touch
        // code calls this with the current size to refresh the thumb after progress changes.
        super.onSizeChanged(h, w, oldh, oldw);
    }


    /**
     * Example: a height of 200 with paddings of 10 gives a track of 180. y 100 gives i 90 and sect
     * 0.5, so with max 100 the progress becomes 50 plus offset. y 195 lies below the track and
     * gives 0; y 5 lies above it and gives max.
     */
    private void updateProgressFromTouch(MotionEvent event) {
        int y = 0, viewHeight = getHeight(), paddingTop = getPaddingTop(),
            paddingBottom = getPaddingBottom(),
            trackHeight = viewHeight - paddingTop - paddingBottom;
        int i;
        float offset = 0;
        float sect = 0;

        y = (int) event.getY();
        if (y > viewHeight - paddingBottom) {
            sect = 0.0f;
        } else if (y < paddingTop) {
            sect = 1.0f;
        } else {
            i = trackHeight - y + paddingTop;
            sect = (float) i / (float) trackHeight;
            offset = this.offset;
        }
        setProgress((int) (offset + sect * getMax()));
        
    }
    
    private void disallowParentIntercept() {
        ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }
    
    void beginDrag() {
        dragging = true;
        
    }
    
    void endDrag() {
        dragging = false;
    }
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Only the start point is kept here; ACTION_MOVE decides later whether this press
                // becomes a drag.
                if (isInScrollingContainer()) {
                    downY = event.getY();
                    break;
                }
                setPressed(true);
                invalidate();
                beginDrag();
                updateProgressFromTouch(event);
                disallowParentIntercept();
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateProgressFromTouch(event);
                } else {
                    final float y = event.getY();
                    if (Math.abs(y - downY) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        beginDrag();
                        updateProgressFromTouch(event);
                        disallowParentIntercept();
                    }
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    updateProgressFromTouch(event);
                    endDrag();
                    setPressed(false);
                } else {
                    beginDrag();
                    updateProgressFromTouch(event);
                    endDrag();
                }

                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                endDrag();
                setPressed(false);
                invalidate();
                break;
        }
        // Every event is consumed while enabled, so the rest of the gesture arrives here.
        return true;
    }
    
    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }
    
    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }
    
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Refreshes the thumb position for progress set from code as well as from touch.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

}
