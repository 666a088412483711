/*
 * Binds a list of live program items to rows that show each item's show time and title. The row at
 * the index given to the constructor is colored blue and all other rows white. Rows are reused
 * through convertView without a holder, so both text views are looked up again on every bind.
 */
package com.pridelix.easyvideo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.LiveProgramItem;

import java.util.List;

public class LiveEpisodeAdapter extends BaseAdapter {
	Context context;
	
	List<LiveProgramItem> items;
	private int selectedIndex;

	/**
	 * selectedIndex is compared against list positions, so it is zero-based; a value outside
	 * 0..size-1 highlights no row.
	 */
	public LiveEpisodeAdapter(Context context, List<LiveProgramItem> items,int selectedIndex) {
		this.context = context;
		this.items = items;
		this.selectedIndex = selectedIndex;
	}

	public int getCount() {
		return null == items ? 0 : items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;
		if (null == view) {
			view = inflater.inflate(R.layout.live_episode_item, null);
		}
		TextView showTime = (TextView) view.findViewById(R.id.episode_time);
		TextView name = (TextView) view.findViewById(R.id.episode_name);
		
		LiveProgramItem item = items.get(position);
		showTime.setText(item.getShowTime());
		name.setText(item.getT());
		// Both branches set a color because a recycled row may still carry the highlight color
		// from the position it showed before.
		if(position == selectedIndex){
			showTime.setTextColor(context.getResources().getColor(R.color.title_bg_blue));
			name.setTextColor(context.getResources().getColor(R.color.title_bg_blue));
		}else{
			showTime.setTextColor(context.getResources().getColor(R.color.white));
			name.setTextColor(context.getResources().getColor(R.color.white));
		}

		return view;
	}

}
