/*
 * Shows related albums as cells with a cover image and a name, sized from the static ScreenMetrics
 * values. The constructor picks the cover decode size from the screen width and a default image
 * from the category id. getView then sets each cell's height from the screen height using the same
 * category test. It also passes the cover URL to the ResizingImageLoader for display.
 */
package com.pridelix.easyvideo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.image.DisplayConfig;
import com.pridelix.easyvideo.android.image.ImageLoader;
import com.pridelix.easyvideo.android.image.ResizingImageLoader;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.views.ScreenMetrics;

import java.util.List;

public class RelativeAlbumAdapter extends BaseAdapter {
	private List<MovieInfo> movies;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private long categoryId=0;


	public RelativeAlbumAdapter(Context context, List<MovieInfo> movies,long categoryId) {
		this.movies = movies;
		inflater = LayoutInflater.from(context);
		int height=(int) (ScreenMetrics.screenWidth/4.0f);
		int width;
		// The decode size follows the screen width: above 540 gives 210x270, 481 to 540 gives
		// 140x180, and anything smaller gives 70x90. For example, a 720-wide screen uses 210x270.
		if(ScreenMetrics.screenWidth>540){
			width=210;
			height=270;
		}else if(ScreenMetrics.screenWidth>480){
			width=140;
			height=180;
		}else{
			width=70;
			height=90;
		}
		imageLoader = new ResizingImageLoader(context, width, height);
		this.categoryId=categoryId;
		// The same three category ids get the horizontal default image here and the shorter rows
		// in getView, so the two tests must be changed together.
		if (categoryId == 10005 || categoryId == 10008 || categoryId == 10011) {
			imageLoader.setDefaultImage(R.drawable.movie_default_bg_horizontal);
		} else {
			imageLoader.setDefaultImage(R.drawable.movie_default_bg);
		}
		imageLoader.setDisplayConfig(DisplayConfig.create(context));
	}

	public MovieInfo getMovie(int position) {
		return movies.get(position);
	}

	@Override
	public int getCount() {
		return movies == null ? 0 : movies.size();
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
		ViewHolder holder;
		View view;

		if (convertView == null) {
			view = inflater.inflate(R.layout.relative_album_item,
					null);
			
			holder = new ViewHolder();

			holder.coverView = (ImageView) view.findViewById(R.id.movie_image);
			holder.nameView = (TextView) view.findViewById(R.id.movie_name);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		MovieInfo info = this.getMovie(position);
		holder.nameView.setText(info.getAlbumname());
		 // Row height is an integer fraction of ScreenMetrics.screenHeight: at 1280 that is 213 for
		 // these categories and 320 for all others.
		 if(categoryId == 10005 || categoryId == 10008 || categoryId == 10011){
			// Layout params are set on every bind, so new and recycled cells get the same height.
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, (ScreenMetrics.screenHeight)/6));
		 }else{
		view.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (ScreenMetrics.screenHeight)/4));
		 }
		 // The image is requested on every bind because a recycled cell's image view may belong to
		 // a different album.
		 imageLoader.displayImage(info.getPicurl(), holder.coverView);
		return view;
	}

	private class ViewHolder {
		private ImageView coverView;
		private TextView nameView;
	}
}
