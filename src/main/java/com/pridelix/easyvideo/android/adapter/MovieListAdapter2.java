/*
 * Shows episodes as rows with a name and a status dot. The dot and text color come from how far
 * each episode has been played and from whether it is the selected row. The caller moves the
 * selection with setSelectedPosition, which starts at -1 (no row). Nothing here redraws the list,
 * so notifyDataSetChanged is needed before the change shows.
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

public class MovieListAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MovieSimplesInfo> movies;
	private int selectedPosition;

	public MovieListAdapter2(Context context, List<MovieSimplesInfo> movies) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.movies = movies;
		this.selectedPosition = -1;
	}

	public MovieSimplesInfo getMovie(int position) {
		return movies.get(position);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return movies != null ? movies.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getMovie(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;

		if (convertView == null) {
			view = inflater.inflate(R.layout.adapter_movie_detail_list,
					null);
			holder = new ViewHolder();

			holder.episodeView = (TextView) view.findViewById(R.id.episode);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The dot view is not kept in the ViewHolder, so it is looked up on each bind.
		ImageView pointsView=(ImageView) view.findViewById(R.id.points);

		MovieSimplesInfo info = this.getMovie(position);

		holder.episodeView.setText("  " + info.getTvName());

		// A positive saved play position marks the episode as played, with lighter gray text and
		// the played dot; zero or less gives dark text and the not-played dot.
		if (info.getPosition() > 0) {
			holder.episodeView.setTextColor(Color.rgb(147, 147, 147));
			pointsView.setImageResource(R.drawable.point_played);
		} else {
			holder.episodeView.setTextColor(Color.rgb(86, 86, 86));
			pointsView.setImageResource(R.drawable.point_play_no);
		}

		// This check runs last so the playing dot and dark text override the played state; for
		// example, a played episode at the selected position still shows as playing.
		if (position == selectedPosition) {
			holder.episodeView.setTextColor(Color.rgb(86, 86, 86));
			pointsView.setImageResource(R.drawable.point_playing);
		}

		return view;
	}

	class ViewHolder {

		private TextView episodeView;
	}

}
