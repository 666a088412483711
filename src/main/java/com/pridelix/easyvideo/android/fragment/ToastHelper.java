/*
 * Shows short toasts with the toast_layout view and its image hidden. One Toast instance is
 * reused, so a new message replaces the text of the last one instead of stacking a second toast.
 */
package com.pridelix.easyvideo.android.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelix.easyvideo.android.R;

/**
 * toast助手，用于显示自定义的toast
 */
public class ToastHelper {
	Context context;
	LayoutInflater inflater;
	TextView netToastText;
	ImageView imageToast;
	Toast toast;

	public ToastHelper(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void cancelToast() {
		if(toast != null) {
			toast.cancel();
		}
	}
	
	/**
	 * 显示对应布局的toast提示
	 * 
	 * @param toastTxt
	 */
	public void showToast(String toastTxt) {
		// The first call inflates the layout and builds the Toast; later calls only change the
		// text. Because of this, cancelToast does nothing until one toast has been shown.
		if (toast == null) {
			View requestNetLayout = inflater.inflate(R.layout.toast_layout,
					null);
			netToastText = (TextView) requestNetLayout
					.findViewById(R.id.net_toast);
			imageToast = (ImageView) requestNetLayout
					.findViewById(R.id.image_toast);
			netToastText.setText(toastTxt);
			imageToast.setVisibility(View.GONE);
			// setView replaces makeText's own text view with the custom layout, so the text on
			// screen comes from netToastText.
			toast = Toast.makeText(context, toastTxt,
					Toast.LENGTH_SHORT);
			toast.setView(requestNetLayout);
		} else {
			netToastText.setText(toastTxt);
			imageToast.setVisibility(View.GONE);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
}
