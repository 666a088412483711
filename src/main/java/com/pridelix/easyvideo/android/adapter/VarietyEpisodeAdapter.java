/*
 * Lists variety-show episodes as rows showing each album's name at text size 15. The row at
 * selectedIndex gets the play_title color background and the other rows are transparent. The
 * layout inflater is fetched on each bind, and rows reuse convertView without a holder.
 */
package com.pridelix.easyvideo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MovieInfo;

import java.util.List;

public class VarietyEpisodeAdapter extends BaseAdapter {
	Context context;
	
	List<MovieInfo> movies;
	private int selectedIndex;
	int defaultIndex;

	/**
	 * The selection starts at -1, which matches no position; the constructor's selectedId is kept
	 * separately in defaultIndex.
	 */
	public VarietyEpisodeAdapter(Context context, List<MovieInfo> movies,int selectedId) {
		this.context = context;
		this.movies = movies;
		selectedIndex = -1;
		defaultIndex = selectedId;
	}

	public int getCount() {
		return null == movies ? 0 : movies.size();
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
			view = inflater.inflate(R.layout.episode_item_variety, null);
		}
		TextView name = (TextView) view.findViewById(R.id.episode_name);
		name.setTextSize(15);
		name.setText(movies.get(position).getAlbumname());
		// Both backgrounds are set so a recycled row does not keep a highlight from an earlier
		// position.
		if (position == selectedIndex) {
			view.setBackgroundResource(R.color.play_title);
		} else {
			view.setBackgroundResource(R.color.transparent);
		}

		return view;
	}

}
