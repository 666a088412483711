/*
 * Relative layout that tells an optional VideoTouchListener about each touch event passing through
 * it, before the normal dispatch to its children. The listener cannot stop the event, because the
 * return value comes unchanged from the superclass.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class VideoRelativeLayout extends RelativeLayout {
    
    public VideoTouchListener touchListener;

    public VideoRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRelativeLayout(Context context) {
        super(context);
    }
    
    public interface VideoTouchListener{
        public void onVideoTouch(View view);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires for each event of a gesture, such as down, every move and up, so onVideoTouch may
        // run many times for one touch.
        if(touchListener != null){
            touchListener.onVideoTouch(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnVideoTouchListene(VideoTouchListener listener){
        this.touchListener = listener;
    }
}
