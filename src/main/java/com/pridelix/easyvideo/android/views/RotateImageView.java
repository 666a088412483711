/*
 * Image view that spins about its own centre while shown: startSpinning makes it visible and runs
 * an endlessly repeating rotation, and stopSpinning clears the animation and hides the view.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotateImageView extends ImageView {

	/**
	 * Static, so one stateless linear interpolator is shared by every instance.
	 */
	static final Interpolator interpolator = new LinearInterpolator();
	
    private Animation rotateAnimation;
	private Matrix matrix;
    
    public RotateImageView(Context context) {
        super(context);
        initAnimation();
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimation();
	}

	public void initAnimation() {
		// Two full turns in 1200 ms, 600 ms per turn. The linear interpolator keeps the speed
		// even, and because 720 degrees lands back at 0, RESTART loops without a visible jump.
		rotateAnimation  = new RotateAnimation(0.0f, 720.0f, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(1200);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		matrix = new Matrix();
        setImageMatrix(matrix);
	}
	
	public void startSpinning(){
		setVisibility(VISIBLE);
		startAnimation(rotateAnimation);
	}
	
	public void stopSpinning(){
		clearAnimation();
		// INVISIBLE rather than GONE keeps the view's space in the layout, so surrounding views
		// don't shift when spinning stops.
		setVisibility(INVISIBLE);
	}

}
