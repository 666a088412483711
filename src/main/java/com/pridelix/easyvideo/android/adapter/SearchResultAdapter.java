/*
 * Presents mixed search results, where each Item's kind chooses the form of the row. Kind 1 is a
 * detailed movie card with cover, name, actors, source and a plain-text description. Kind 2 is a
 * compact movie row with area/date and actors, and kind 0 is a header showing otherCount. Kinds 0
 * and 1 share one layout and switch between its movie and related frames, while kind 2 uses its
 * own layout. Covers go through one ResizingImageLoader that decodes at 160x214 and shows a
 * default placeholder. The caller sets otherCount before the header row is drawn.
 */
package com.pridelix.easyvideo.android.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.image.ImageLoader;
import com.pridelix.easyvideo.android.image.DisplayConfig;
import com.pridelix.easyvideo.android.image.ResizingImageLoader;
import com.pridelix.easyvideo.android.http.MovieInfo;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Item> items;
	private int otherCount;
	private ImageLoader imageLoader;

	/**
	 * Pairs a row kind with its movie; the header kind 0 never dereferences its movie in getView,
	 * so a header item may carry none.
	 */
	public static class Item {
		public final int kind;
		public MovieInfo movie;

		public Item(int kind, MovieInfo movie) {
			this.kind = kind;
			this.movie = movie;
		}
	}

	public SearchResultAdapter(Context context, ArrayList<Item> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
        this.imageLoader=new ResizingImageLoader(this.context, 160, 214);
		this.imageLoader.setDefaultImage(R.drawable.movie_default_bg);
		this.imageLoader.setDisplayConfig(DisplayConfig.create(this.context));
	}

	public int getOtherCount() {
		return otherCount;
	}

	public void setOtherCount(int otherCount) {
		this.otherCount = otherCount;
	}

	public Item getItemAt(int position) {
		return items.get(position);
	}

	public MovieInfo getMovie(int position) {
		return getItemAt(position).movie;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated each time, so a row recycled from
		// another kind is never rebound with the wrong layout; a kind other than 0, 1 or 2 returns
		// null.
		Item item = getItemAt(position);
		MovieInfo movie = item.movie;
		View view = null;

		if (item.kind == 1) {
			view = inflater.inflate(R.layout.adapter_search_result, null);
			RelativeLayout frameMovie = (RelativeLayout) view.findViewById(R.id.frame_movie);
			RelativeLayout frameRelate = (RelativeLayout) view.findViewById(R.id.frame_relate);
			frameMovie.setVisibility(View.VISIBLE);
			frameRelate.setVisibility(View.GONE);

			ImageView imageView = (ImageView) view.findViewById(R.id.movie_image);
			TextView movieName = (TextView) view.findViewById(R.id.movie_name);
			TextView actors = (TextView) view.findViewById(R.id.movie_actors);
			TextView sourceName = (TextView) view.findViewById(R.id.show_source);
			TextView desc = (TextView) view.findViewById(R.id.movie_desc);

			imageLoader.displayImage(movie.getPicurl(), imageView);
			movieName.setText(movie.getAlbumname());
			// Empty or null credits and source fall back to "未知".
			actors.setText("主演：" + (TextUtils.isEmpty(movie.getCredits()) ? "未知" : movie.getCredits()));
			sourceName.setText("来源："
					+ (TextUtils.isEmpty(movie.getShowSource()) ? "未知" : movie.getShowSource()));

			// HTML in the description is rendered, then flattened to plain text; a null
			// description leaves the view's text as inflated.
			if (movie.getAlbumdesc() != null) {
				desc.setText(Html.fromHtml(movie.getAlbumdesc()).toString());
			}

		} else if (item.kind == 2) {
			view = inflater.inflate(R.layout.adapter_movie_list, null);

			ImageView imageView = (ImageView) view.findViewById(R.id.movie_image);
			TextView movieName = (TextView) view.findViewById(R.id.movie_name);
			TextView area = (TextView) view.findViewById(R.id.movie_area);
			TextView actors = (TextView) view.findViewById(R.id.movie_actors);

			imageLoader.displayImage(movie.getPicurl(), imageView);
			movieName.setText(movie.getAlbumname());

			String strArea = movie.getArea();
			// A value of "0" counts as empty, and "/" joins area and date only when both are
			// present; for example, "A" and "D" give "A/D", while "A" and "0" give "A".
			if ("0".equals(strArea))
				strArea = "";

			String strDate = movie.getDate();
			if ("0".equals(strDate))
				strDate = "";

			if (TextUtils.isEmpty(strArea) || TextUtils.isEmpty(strDate)) {
				area.setText(strArea + strDate);
			} else {
				area.setText(strArea + "/" + strDate);
			}

			actors.setText(movie.getCredits());
		} else if (item.kind == 0) {

			view = inflater.inflate(R.layout.adapter_search_result, null);

			RelativeLayout frameMovie = (RelativeLayout) view.findViewById(R.id.frame_movie);
			RelativeLayout frameRelate = (RelativeLayout) view.findViewById(R.id.frame_relate);
			frameMovie.setVisibility(View.GONE);
			frameRelate.setVisibility(View.VISIBLE);

			TextView relatedCount = (TextView) view.findViewById(R.id.related_count);
			// The header shows otherCount, which defaults to 0, followed by "结果".
			relatedCount.setText(otherCount + "结果");
		}

		return view;
	}

}
