/*
 * Subclasses implement the four item methods. getDialog builds a new non-cancelable dialog, may
 * replace the fourth item's text, and sends all four item views to one click listener that
 * dismisses the dialog and then dispatches on the clicked view's id.
 */
package com.pridelix.easyvideo.android.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;

/**
 * Asks how to go on when a video would play over mobile data. Each choice dismisses the dialog and
 * calls its item method.
 */
public abstract class OrderDialog {

	// Play on mobile data from now on.
	public abstract void firstItem();

	// Play this time.
	public abstract void secondItem();

	// Don't play.
	public abstract void thirdItem();

	// Order the free-flow package.
	public abstract void fourItem();

	/**
	 * Back does not close it, so one of the four choices is always made. Without 4G free flow the
	 * package item says it excludes 4G.
	 */
	public Dialog getDialog(Context context, boolean support4gFreeFlow) {
		final Dialog dialog = new Dialog(context, R.style.dialog_1);
		dialog.setContentView(R.layout.order_dialog);
		dialog.setCancelable(false);
		// When 4G free flow is supported, the fourth item keeps the text from the layout.
		if (!support4gFreeFlow) {
			((TextView) dialog.findViewById(R.id.order_item_4)).setText(R.string.views_order_free_flow_no_4g);
		}
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The switch keys on view ids, so a new item needs both a case here and a
				// setOnClickListener call below.
				switch (v.getId()) {
				case R.id.order_item_1:
					firstItem();
					break;
				case R.id.order_item_2:
					secondItem();
					break;
				case R.id.order_item_3:
					thirdItem();
					break;
				case R.id.order_item_4:
					fourItem();
					break;
				}
			}
		};
		dialog.findViewById(R.id.order_item_1).setOnClickListener(clickListener);
		dialog.findViewById(R.id.order_item_2).setOnClickListener(clickListener);
		dialog.findViewById(R.id.order_item_3).setOnClickListener(clickListener);
		dialog.findViewById(R.id.order_item_4).setOnClickListener(clickListener);
		return dialog;
	}
}
