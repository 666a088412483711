/*
 * Adapter for a ranked list of MovieInfo albums that uses the rank_album_item cell: a poster, the
 * album name, and an update tip shown only when one is present. The constructor sizes one square
 * ResizingImageLoader from the screen width. getView recycles cells through an AlbumRankHolder tag
 * and fixes each cell to a quarter of the screen height.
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

public class AlbumRankAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<MovieInfo> movies;
    private ImageLoader imageLoader;

    public AlbumRankAdapter(Context context, List<MovieInfo> movies) {
        inflater = LayoutInflater.from(context);
        this.movies = movies;
        this.context = context;
        // Takes a quarter of the screen width and clamps it so the square poster stays between 75
        // and 100 px: 320 wide gives 80, 480 gives 120 and then 100, and 240 gives 60 and then 75.
        int dim = (int)(ScreenMetrics.screenWidth/4f);
        // 限制在75到100之间
        if (dim > 100){
            dim = 100;
        }else if (dim < 75){
            dim = 75;
        }
        imageLoader = new ResizingImageLoader(this.context,dim,dim);
        imageLoader.setDefaultImage(R.drawable.movie_default_bg);// 加载失败图片
        imageLoader.setDisplayConfig(DisplayConfig.create(this.context));
    }

    public MovieInfo getMovie(int position) {
        return movies.get(position);
    }

    @Override
    public int getCount() {
        return movies != null ? movies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMovie(position);
    }

    /**
     * Ids are simply positions, so they identify an entry only while the list stays unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumRankHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rank_album_item, null);
            holder = new AlbumRankHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.movie_image);
            holder.name = (TextView) convertView.findViewById(R.id.movie_name);
            holder.update = (TextView) convertView.findViewById(R.id.movie_update);
            convertView.setTag(holder);
        } else {
            holder = (AlbumRankHolder) convertView.getTag();
        }
        MovieInfo movie = getMovie(position);
        holder.name.setText(movie.getAlbumname());
        
        // A null or empty tip hides the label with INVISIBLE, which keeps its space so every cell
        // lays out alike.
        if(movie.getUpdateTip()!= null && movie.getUpdateTip().length()>0){
        	//有数据的时候 设置update可见
            holder.update.setVisibility(View.VISIBLE);
            holder.update.setText(movie.getUpdateTip());
        } else {
        	//无数据的时候 设置update不可见
            holder.update.setVisibility(View.INVISIBLE);
        }

        // Layout params are set on every bind, so new and recycled cells get the same height; a
        // screen 1280 px tall gives 320.
        convertView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (ScreenMetrics.screenHeight/4)));
        imageLoader.displayImage(movie.getPicurl(), holder.image);// 加载图片

        return convertView;
    }

    private static class AlbumRankHolder {
        private ImageView image;
        private TextView name;
        private TextView update;
    }
}
