/*
 * Wraps an inflated footer layout in a LinearLayout and changes the inner content view's height,
 * bottom margin and visibility to show a loading state. hide and show switch the height between 0
 * and wrap-content, and setBottomMargin shifts the content. setState picks which of the hint text
 * and the spinning icon appears.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;

public class XListViewFooter extends LinearLayout {
	private Context context;

	private View footerContent;
	
	private TextView hintView;
	/**
	 * 滚动的图标
	 */
	private RotateImageView progressBar;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LinearLayout footerContent = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
		
		addView(footerContent);
		footerContent.setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// The field holds the inner content view, not the inflated root held by the local variable
		// of the same name, and every later method changes this inner view.
		this.footerContent = footerContent.findViewById(R.id.xlistview_footer_content);
		progressBar = (RotateImageView)footerContent.findViewById(R.id.xlistview_footer_progressbar);
		hintView =  (TextView)footerContent.findViewById(R.id.xlistview_footer_hint_textview);
	}


	/**
	 * 隐藏FOOTER
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams) footerContent.getLayoutParams();
		lp.height = 0;
		footerContent.setLayoutParams(lp);
	}

	/**
	 * 显示FOOTER
	 */
	public void show() {
		LayoutParams lp = (LayoutParams) footerContent.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		footerContent.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) footerContent
				.getLayoutParams();
		return lp.bottomMargin;
	}

	public void setBottomMargin(int height) {
		// Negative values are ignored and leave the previous margin in place.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) footerContent
				.getLayoutParams();
		lp.bottomMargin = height;
		footerContent.setLayoutParams(lp);
	}

	/**
	 * 根据状态更新FOOTER：1 准备加载，2 加载中，其他隐藏
	 */
	public void setState(int state) {
		// Each call first restores a neutral look, so no spinner or hint left over from the
		// previous state remains.
		footerContent.setVisibility(View.VISIBLE);
		progressBar.stopSpinning();
		hintView.setVisibility(View.INVISIBLE);
		
		if (state == 1) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == 2) {
			progressBar.startSpinning();
		}else{
			footerContent.setVisibility(View.GONE);
		}
	}
}
