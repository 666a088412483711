/*
 * Inflates the no-network layout into itself and forwards taps to a single NetworkErrorListener:
 * the underlined text calls onSetNetwork and the refresh button calls onRefresh.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;

public class NetworkErrorLayout extends LinearLayout {
	private TextView setNetworkText;
	private Button refreshButton;
	
	private NetworkErrorListener listener;
	
	public NetworkErrorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = 
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this layout, so the lookups below search the
		// inflated children through it.
		View contentView = inflater.inflate(R.layout.layout_error_no_network, this, true);
		setNetworkText = (TextView)contentView.findViewById(R.id.text_setnetwork);
		// setFlags replaces the whole flag set, so this leaves underline as the paint's only flag
		// rather than adding it to the existing ones.
		setNetworkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);		
		setNetworkText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps made before setListener is called, or after it is given null, are dropped.
				if(listener !=null) listener.onSetNetwork();
			}
		});
		refreshButton = (Button)contentView.findViewById(R.id.bt_refresh);
		refreshButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener !=null) listener.onRefresh();
			}
		});
	}
	
	public void setListener(NetworkErrorListener listener) {
		this.listener = listener;
	}

	/**
	 * Single callback target for both controls, which lets the host retry loading or send the user
	 * to network settings.
	 */
	public interface NetworkErrorListener {
		void onSetNetwork();
		void onRefresh();
	}
}
