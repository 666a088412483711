/*
 * Builds a themed dialog holding a single-choice list, a title and an action button from values
 * collected by chained setters. create() inflates the layout, fills the list through an
 * ArrayAdapter, then checks and scrolls to checkedIndex. It sizes the list so it shows at most
 * five rows. Item clicks go to the listener given to setItems, while only the action button
 * dismisses the dialog.
 */
package com.pridelix.easyvideo.android.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;

public class SelectionDialog extends Dialog
{
	public SelectionDialog(Context context, int theme)
	{
		super(context, theme);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder
	{

		private Context context;
		private CharSequence title, actionText;
		private CharSequence[] items;
		private DialogInterface.OnClickListener itemListener;
		private int checkedIndex;
		private static int maxVisibleItems = 5;

		public Builder(Context context)
		{
			this.context = context;
		}

		/**
		 * Sets the list height from the first row alone, assuming all rows are equally tall. With
		 * 8 rows of 60 px and a 2 px divider, len is capped at 5 and the height becomes 5*60 + 4*2
		 * = 308 px.
		 */
		private void adjustListHeight(ListView listView)
		{
			ListAdapter listAdapter = listView.getAdapter();
			View firstItemView = listView.getAdapter().getView(0, null, listView);
			int totalHeight = 0;
			int len = listAdapter.getCount();

			// Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so the row reports its
			// natural height.
			firstItemView.measure(0, 0);

			if (len > maxVisibleItems)
			{
				len = maxVisibleItems;
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			int height = firstItemView.getMeasuredHeight();
			totalHeight = height * len;
			totalHeight += (len - 1) * listView.getDividerHeight();

			params.height = totalHeight;

			listView.setLayoutParams(params);
		}

		public Builder setTitle(CharSequence title)
		{
			this.title = title;
			return this;
		}

		public Builder setItems(CharSequence[] items, int checkedIndex,
				final DialogInterface.OnClickListener listener)
		{
			this.items = items;
			this.checkedIndex = checkedIndex;
			this.itemListener = listener;
			return this;
		}

		public SelectionDialog create()
		{
			final SelectionDialog dialog = new SelectionDialog(context,
					R.style.dialog_1);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.single_selection_dialog,
					null);
			dialog.setContentView(layout);

			/* set list view */
			ListView listView = (ListView) layout.findViewById(R.id.list_items);
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
					context, R.layout.single_selection_list_item, R.id.ctvListItem, items);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// Only the index is forwarded; the dialog stays open until the action button
					// is pressed or the listener dismisses it.
					itemListener.onClick(dialog, position);
				}
			});
			// Single-choice mode has to be set before setItemChecked, because a list in
			// CHOICE_MODE_NONE does not keep a checked item.
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemChecked(checkedIndex, true);
			listView.setSelection(checkedIndex);
			// Runs after setAdapter because the measurement takes its row view from the adapter.
			adjustListHeight(listView);

			/* set title */
			((TextView)layout.findViewById(R.id.title)).setText(title);

			/* set confirm text */
			TextView confirmButton = ((TextView)layout.findViewById(R.id.action_text));
			confirmButton.setText(actionText);
			confirmButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});

			return dialog;
		}

		public Builder setActionText(CharSequence actionText)
		{
			this.actionText = actionText;
			return this;
		}
		
		/**
		 * Each call builds a new dialog, so calling it twice shows two dialogs.
		 */
		public void show()
		{
			SelectionDialog dialogs = create();
			dialogs.show();
		}
	}
}
