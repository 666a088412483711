/*
 * Adapter for a vertical list of MovieInfo entries, where each row shows a 60x70 poster, the album
 * name, an area/date line and the credits. One ResizingImageLoader with a default poster serves
 * every row. getView reuses rows through a MovieListHolder stored in the view tag.
 */
package com.pridelix.easyvideo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.image.DisplayConfig;
import com.pridelix.easyvideo.android.image.ImageLoader;
import com.pridelix.easyvideo.android.image.ResizingImageLoader;
import com.pridelix.easyvideo.android.http.MovieInfo;

import java.util.List;

public class MovieListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MovieInfo> movies;
    private ImageLoader imageLoader;

    public MovieListAdapter(Context context, List<MovieInfo> movies) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.movies = movies;
        imageLoader = new ResizingImageLoader(this.context,60, 70);
        imageLoader.setDefaultImage(R.drawable.movie_default_bg);// 加载失败图片
        imageLoader.setDisplayConfig(DisplayConfig.create(this.context));
    }

    /**
     * Indexes into the list given to the constructor, and both getItem and getView go through it.
     */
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
        // Ids are simply positions in the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieListHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_movie_list, null);
            holder = new MovieListHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.movie_image);
            holder.name = (TextView) convertView.findViewById(R.id.movie_name);
            holder.area = (TextView) convertView.findViewById(R.id.movie_area);
            holder.actors = (TextView) convertView.findViewById(R.id.movie_actors);
            convertView.setTag(holder);
        } else {
            holder = (MovieListHolder) convertView.getTag();
        }
        MovieInfo movie = getMovie(position);
        imageLoader.displayImage(movie.getPicurl(), holder.image);
        holder.name.setText(movie.getAlbumname());
        String areDate;
        // Area and date are joined with a slash only when both are non-empty, so area A and date D
        // give "A/D"; otherwise the two are concatenated and only the non-empty one shows.
        if(!movie.getArea().equals("") && !movie.getDate().equals("")){
        	areDate = movie.getArea()+"/"+movie.getDate();
        }else{
        	areDate = movie.getArea()+movie.getDate();
        }
        
        holder.area.setText(areDate);
        // Credits are shown as received, with no joining or trimming.
        holder.actors.setText(movie.getCredits());
        return convertView;
    }

    private static class MovieListHolder {
        private ImageView image;
        private TextView name;
        private TextView area;
        private TextView actors;
    }
}
