/*
 * Draws a list header whose visible height the caller sets directly, and whose arrow, spinner and
 * hint text follow three states: 0 normal, 1 ready and 2 loading. The content starts at zero
 * height and is aligned to the bottom, so growing the height reveals it from its lower edge.
 * setState turns the arrow with 180 ms rotations when moving between states 0 and 1.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;

public class XListViewHeader extends LinearLayout {
	private static final int ROTATE_DURATION = 180;
	private Animation rotateUpAnimation, rotateDownAnimation;
	/**
	 * 状态：0 正常，1 准备刷新，2 刷新中
	 */
	private int state = 0;

	
	/**
	 * 滚动的图标
	 */
	private RotateImageView progressBar;
	
	/**
	 * 向下的箭头
	 */
	private ImageView arrowImage;
	
	/**
	 * 说明文本框
	 */
	private TextView hintView;
	
	/**
	 * 头部
	 */
	private LinearLayout headerContent;
	

	public XListViewHeader(Context context) {
		super(context);
		initView(context);	
	}
	
	private void initView(Context context) {
		// 初始情况，设置为Container的高度为0
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		headerContent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// Height 0 keeps the header hidden until setVisiableHeight is called with a positive
		// value.
		this.addView(headerContent, params);
		this.setGravity(Gravity.BOTTOM);
		
		arrowImage = (ImageView)findViewById(R.id.xlistview_header_arrow);
		hintView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (RotateImageView)findViewById(R.id.xlistview_header_progressbar);
		
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(ROTATE_DURATION);
		// Fill-after keeps the arrow at its end angle once the rotation finishes, so it stays
		// flipped for as long as state 1 lasts.
		rotateUpAnimation.setFillAfter(true);
		
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(ROTATE_DURATION);
		rotateDownAnimation.setFillAfter(true);
	}

	public int getVisiableHeight() {
		// Reads the laid-out height, which can lag behind a value just set through
		// setVisiableHeight until the next layout pass.
		return headerContent.getHeight();
	}

	public void setState(int state) {
		// Repeated calls with the same state return here, so the arrow animation is not restarted.
		if (state == this.state) return ;
		
		if (state == 2) {	// 显示进度	
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.startSpinning();
		} else {	// 显示箭头图片
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.stopSpinning();
		}
		
		switch(state){
		case 0:
			// Only a return from the ready state plays the downward turn; leaving the loading
			// state just clears the animation, because the arrow was hidden during loading.
			if (this.state == 1) {
				arrowImage.startAnimation(rotateDownAnimation);
			}
			if (this.state == 2) {
				arrowImage.clearAnimation();
			}
			hintView.setText(R.string.xlistview_header_hint_normal);
		break;
		case 1:
			if (this.state != 1) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);
				hintView.setText(R.string.xlistview_header_hint_ready);
			}
		break;
		case 2:
			hintView.setText(R.string.xlistview_header_hint_loading);
		break;
		}
		
		this.state = state;
	}
	
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) headerContent
				.getLayoutParams();
		lp.height = height;
		headerContent.setLayoutParams(lp);
	}
}
