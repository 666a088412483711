package com.pridelix.easyvideo.android.fragment;

public class GestureUtils {
	
	
	/**
	 * 判断一个手势事件是否为横滑：
	 * |deltaX| / |deltaX - deltaY| 小于100时认为是横向
	 * @param deltaX
	 * @param deltaY
	 */
	public static boolean isFlatSwipe(float deltaX, float deltaY) {
		// For deltaX 10 and deltaY 5 (or 15): 10 / 5 = 2, below 100, so flat.
		float slope = Math.abs(deltaX) / Math.abs(deltaX-deltaY);
		return slope < 100f;
	}
	
}
