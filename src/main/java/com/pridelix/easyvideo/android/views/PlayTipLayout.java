/*
 * Shows a playback tip in one of two modes: a before-play message with the head line hidden, or a
 * next-episode message with the head shown. Either mode also makes the whole layout visible. A
 * small and a large close button share one click handler, and the two show methods make exactly
 * one of them visible. On close, the listener learns whether the head was visible, which marks the
 * tip as the next-episode kind.
 */
package com.pridelix.easyvideo.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;

@SuppressLint("NewApi")
public class PlayTipLayout extends LinearLayout {
	private TextView tipInfo;
	private TextView tipHead;
	private ImageButton closeButton;
	private ImageButton closeLargeButton;
	private CloseListener closeListener;
	
	public PlayTipLayout(Context context) {
		super(context);
		initView(context);
	}
	
	public PlayTipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public PlayTipLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Shared by all three constructors, so every construction path inflates the same layout and
	 * wires both close buttons.
	 */
	private void initView(Context context){
		LayoutInflater inflater = 
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.play_tip_layout, this, true);

		tipInfo = (TextView)contentView.findViewById(R.id.play_tip_info);
		tipHead = (TextView)contentView.findViewById(R.id.play_tip_head);
		closeButton =  (ImageButton)contentView.findViewById(R.id.tip_close);
		closeButton.setOnClickListener(closeClickListener);
		
		closeLargeButton =  (ImageButton)contentView.findViewById(R.id.tip_close_large);
		closeLargeButton.setOnClickListener(closeClickListener);
	}
	
	/**
	 * Field initializers run after super() returns and before the constructor body, so this
	 * listener is already set when initView attaches it to the buttons.
	 */
	View.OnClickListener closeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// nextEp is true after setNextEpisodeTipInfo and false after setBeforePlayTipInfo,
			// because only those methods change the head's visibility here.
			if(closeListener!=null) closeListener.onClose(tipHead.getVisibility() == View.VISIBLE);
		}
	};
	
	public void showSmallCloseButton(){
		closeButton.setVisibility(View.VISIBLE);
		closeLargeButton.setVisibility(View.GONE);
	}
	
	public void showLargeCloseButton(){
		closeButton.setVisibility(View.GONE);
		closeLargeButton.setVisibility(View.VISIBLE);
	}
	
	public void setBeforePlayTipInfo(String info){
		tipHead.setVisibility(View.GONE);
		tipInfo.setText(info);
		setVisibility(View.VISIBLE);
	}
	
	public void setNextEpisodeTipInfo(String info){
		tipHead.setVisibility(View.VISIBLE);
		tipInfo.setText(info);
		setVisibility(View.VISIBLE);
	}
	
	public void setOnCloseListener(CloseListener listener){
		this.closeListener = listener;
	}

	public interface CloseListener{
		void onClose(boolean nextEp);
	}
	
}
