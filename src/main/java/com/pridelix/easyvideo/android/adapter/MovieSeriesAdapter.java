/*
 * Renders episodes as grid cells labeled with a two-digit episode number. The fullScreen flag
 * chooses between two layouts and two palettes. Each bind applies styles in layers: first the base
 * background and text color, then a "new" background when the new flag is 1, then the
 * selected-cell style, so later layers win. The selection starts at -1 and is changed by
 * setSelectedPosition, after which the grid must be redrawn for the change to show.
 */
package com.pridelix.easyvideo.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MovieSimplesInfo;

import java.util.List;

public class MovieSeriesAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MovieSimplesInfo> movies;
	private int selectedPosition;
	private int backgroundRes;
	private boolean fullScreen;

	/**
	 * fullScreen is fixed here and picks both the inflated layout and the base cell background, so
	 * recycled views always match the current mode.
	 */
	public MovieSeriesAdapter(Context context, List<MovieSimplesInfo> movies,
			boolean fullScreen) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.movies = movies;
		this.selectedPosition = -1;
		this.fullScreen = fullScreen;
		if (this.fullScreen) {
			this.backgroundRes = R.drawable.full_screen_grid_tv_bg;
		} else {
			this.backgroundRes = R.drawable.play_no;
		}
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
			if (fullScreen) {
				view = inflater
						.inflate(R.layout.adapter_movie_detail_series_full_screen,
								null);
			} else {
				view = inflater.inflate(R.layout.adapter_movie_detail_series,
						null);
			}
			holder = new ViewHolder();

			holder.episodeView = (TextView) view.findViewById(R.id.episode);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		MovieSimplesInfo info = this.getMovie(position);

		// Numbers below 10 get a leading zero; for example, episode 7 shows "07" and episode 12
		// shows "12".
		if (info.getEpisode() < 10) {
			holder.episodeView.setText("0" + info.getEpisode());
		} else {
			holder.episodeView.setText(info.getEpisode() + "");
		}

		// The base background is set on every bind to clear a "new" or selected background left on
		// a recycled cell.
		holder.episodeView.setBackgroundResource(backgroundRes);
		
		if (fullScreen) {
			holder.episodeView.setTextColor(Color.rgb(198, 198, 198));
		} else {
			if (info.getPosition() > 0) {
				holder.episodeView.setTextColor(Color.rgb(147, 147, 147));
			} else {
				holder.episodeView.setTextColor(Color.rgb(86, 86, 86));
			}
		}
		
		if (info.getNewflag() == 1) {
			if (fullScreen) {
				holder.episodeView.setBackgroundResource(R.drawable.grid_new_full_screen);
			} else {
				holder.episodeView.setBackgroundResource(R.drawable.grid_new);
			}
		}
		if (position == selectedPosition) {
			if (fullScreen) {
				holder.episodeView.setTextColor(Color.rgb(52, 169, 222));
				holder.episodeView.setBackgroundResource(R.drawable.full_screen_grid_tv_blue_bg);
			} else {
				// In the normal layout the selected cell drops its number and shows only the
				// playing drawable.
				holder.episodeView.setText("");
				holder.episodeView.setBackgroundResource(R.drawable.grid_playing);
			}

		}

		return view;
	}

	class ViewHolder {
		private TextView episodeView;
	}

}
