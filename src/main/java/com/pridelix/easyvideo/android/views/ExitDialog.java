/*
 * Subclasses supply onConfirm and onCancel. Each createDialog call builds a new dialog from the
 * exit layout and ties its commit and cancel buttons to those two methods.
 */
package com.pridelix.easyvideo.android.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pridelix.easyvideo.android.R;

/**
 * Exit confirmation. Each button dismisses the dialog, then reports through onConfirm or onCancel.
 */
public abstract class ExitDialog {

	public abstract void onConfirm();

	public abstract void onCancel();

	public Dialog createDialog(Context context) {
		final Dialog dialog = new Dialog(context, R.style.dialog_1);
		dialog.setContentView(R.layout.exit_dialog);
		dialog.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means a callback that finishes the activity or
				// opens another dialog does so with this dialog already closed.
				dialog.dismiss();
				onConfirm();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onCancel();
			}
		});
		return dialog;
	}
}
