/*
 * Builds a message dialog from the values a CustomDialogBuilder collects. The setters only store
 * fields and return the builder for chaining, and create() inflates the layout and applies them
 * all in one pass. Each create() call makes a new CustomDialog, so one builder can produce
 * several. bindButton wires each button, handing the caller's listener the dialog and the
 * platform's positive or negative button constant.
 */
package com.pridelix.easyvideo.android.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;

/**
 * Message dialog with an optional title icon and up to two buttons, built by CustomDialogBuilder.
 * The button listeners dismiss the dialog themselves.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class CustomDialogBuilder {
		private Context context;
		private String title, message, positiveText, negativeText;
		/**
		 * messagePadding starts at -1 to mean not set, so 0 is a valid padding; icon and textSize
		 * use 0 to mean not set.
		 */
		private int icon, textSize, messagePadding = -1;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public CustomDialogBuilder(Context context) {
			this.context = context;
		}

		public CustomDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public CustomDialogBuilder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		/**
		 * Message text size in points.
		 */
		public CustomDialogBuilder setTextSize(int textSize) {
			this.textSize = textSize;
			return this;
		}

		public CustomDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Padding around the message, in dp.
		 */
		public CustomDialogBuilder setMessagePadding(int padding) {
			this.messagePadding = padding;
			return this;
		}

		public CustomDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public CustomDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * A part not set is hidden: the title when it has no text, a button without a label.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.dialog_1);
			dialog.setContentView(R.layout.custom_dialog);
			TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
			if (title == null) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
				// The icon sits above the title text, an icon of 0 shows nothing, and the icon is
				// never shown when there is no title.
				titleView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
			}
			TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);
			messageView.setText(message);
			// Only a positive size overrides the layout's text size; points are a physical unit,
			// so the same value gives the same physical size on every screen density.
			if (textSize > 0) {
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_PT, textSize);
			}
			if (messagePadding >= 0) {
				// Converts dp to px, for example 16 dp at density 2.0 gives 32 px, truncated
				// toward zero; the same value is used on all four sides.
				int px = (int) (messagePadding * context.getResources().getDisplayMetrics().density);
				messageView.setPadding(px, px, px, px);
			}
			bindButton(dialog, R.id.commit, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, R.id.cancel, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bindButton(final CustomDialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) dialog.findViewById(id);
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A button with a label but no listener does nothing when clicked, and the
					// dialog stays open because nothing here dismisses it.
					if (listener != null) listener.onClick(dialog, which);
				}
			});
		}
	}
}
