/*
 * Adapter for an episode picker whose row style depends on type. Type 1 shows zero-padded episode
 * numbers with a check mark on the selected one, type 2 repeats the shared title on every row, and
 * type 3 shows each episode's TV name. selectedIndex, set through setSelected, marks at most one
 * position, and -1 marks none.
 */
package com.pridelix.easyvideo.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MovieSimplesInfo;

import java.util.List;

// Adapter for the episode list
public class EpisodeAdapter extends BaseAdapter {

	Context context;
	List<MovieSimplesInfo> episodes;
	/**
	 * Position compared against each row in getView; a change shows up only when rows are bound
	 * again.
	 */
	private int selectedIndex;
	String title;
	int type;

	public EpisodeAdapter(Context context, List<MovieSimplesInfo> episodes,
			int type,
			String title) {
		this.context = context;
		this.episodes = episodes;
		selectedIndex = -1; // By default, no item is selected
		this.type = type;
		this.title = title;
	}

	public void setSelected(int pos) {
		this.selectedIndex = pos;
	}

	@Override
	public int getCount() {
		return episodes == null ? 0 : episodes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Type 1 and types 2 and 3 inflate different layouts, so a recycled view always matches
		// because each adapter keeps one fixed type.
		if (type == 1) {// 显示集数
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.episode_item, null);
			}
			TextView episodeName = (TextView) convertView
					.findViewById(R.id.episode_name);
			episodeName.setTextSize(15);
			int episode = episodes.get(position).getEpisode();
			// Pads to two digits, so episode 7 shows "07" and episode 12 shows "12".
			if (episode < 10) {
				episodeName.setText("0" + episode);
			} else {
				episodeName.setText(episode + "");
			}
			ImageView checked = (ImageView) convertView
					.findViewById(R.id.checked);
			if (position == selectedIndex) {
				checked.setVisibility(View.VISIBLE);
			} else {
				checked.setVisibility(View.INVISIBLE);
			}
		} else if (type == 2
				|| type == 3) {// 显示标题或节目名
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.episode_item_variety, null);
			}
			TextView episodeName = (TextView) convertView
					.findViewById(R.id.episode_name);

			if (type == 2) {
				episodeName.setText(title);
			} else {
				episodeName.setText(episodes.get(position).getTvName());
			}

			// The selected row gets the play_title background and blue text, and the others get a
			// transparent background and grey text; both are reset on every bind because rows are
			// recycled.
			if (position == selectedIndex) {
				convertView.setBackgroundResource(R.color.play_title);
				episodeName.setTextColor(Color.rgb(52, 169, 222));
			} else {
				convertView.setBackgroundResource(R.color.transparent);
				episodeName.setTextColor(Color.rgb(198, 198, 198));
			}

		}
		return convertView;
	}
}
