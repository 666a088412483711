/*
 * Adapter that feeds a grid of MovieInfo albums, where each cell shows a poster, the album name
 * and an optional update tip. The constructor picks a poster size from the screen width and builds
 * one ResizingImageLoader that every cell shares. setDisplayMode then chooses the placeholder
 * image and the cell height for vertical (1) or horizontal (2) grids. getView reuses recycled
 * cells through an AlbumGridHolder kept as the view tag.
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

public class AlbumGridAdapter extends BaseAdapter {
    private Context context;

    private List<MovieInfo> movies;
    private ImageLoader imageLoader;
    private int displayMode;
    
    public AlbumGridAdapter(Context context, List<MovieInfo> movies) {
        this.context = context;
        this.movies = movies;
        int w,h;
        // Poster size steps with screen width: above 540 px gives 210x270, above 480 up to 540
        // gives 140x180, and anything narrower gives 70x90; a 720-wide screen gets 210x270.
        if (ScreenMetrics.screenWidth > 540){
            w = 210;
            h = 270;
        }else if (ScreenMetrics.screenWidth > 480){
            w = 140;
            h = 180;
        }else {
            w = 70;
            h = 90;
        }
        imageLoader = new ResizingImageLoader(this.context,w,h);
        imageLoader.setDisplayConfig(DisplayConfig.create(this.context));
    }
    
    /**
     * Only swaps the list reference, and no data-change notification is sent here; getCount and
     * getView read the new list from their next call.
     */
    public void setMovies(List<MovieInfo> movies){
        this.movies = movies;
    }

    // 1: 竖向网格，2: 横向网格
    public void setDisplayMode(int displayMode){
        this.displayMode = displayMode;
        // Modes other than 1 and 2, including the default 0, leave the loader's default image
        // unset, and getView then sets no cell height.
        if (displayMode == 1){
            imageLoader.setDefaultImage(R.drawable.movie_default_bg);
        }else if (displayMode == 2){
            imageLoader.setDefaultImage(R.drawable.movie_default_bg_horizontal);
        }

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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        AlbumGridHolder gridHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rank_album_item, null);
            gridHolder = new AlbumGridHolder();
            gridHolder.image = (ImageView) convertView.findViewById(R.id.movie_image);
            gridHolder.name = (TextView) convertView.findViewById(R.id.movie_name);
            gridHolder.update = (TextView) convertView.findViewById(R.id.movie_update);
            convertView.setTag(gridHolder);
        } else {
            gridHolder = (AlbumGridHolder) convertView.getTag();
        }
        MovieInfo movie = getMovie(position);
        gridHolder.name.setText(movie.getAlbumname());
        // INVISIBLE rather than GONE keeps the tip's space, so cells with and without a tip keep
        // the same layout.
        if(movie.getUpdateTip()!= null && movie.getUpdateTip().length()>0){
        	//有数据的时候 设置update可见
            gridHolder.update.setVisibility(View.VISIBLE);
            gridHolder.update.setText(movie.getUpdateTip());
        } else {
        	//无数据的时候 设置update不可见
            gridHolder.update.setVisibility(View.INVISIBLE);
        }
        // Cell height is a fraction of the screen height using integer division; 1280 px gives 320
        // in mode 1 and 213 in mode 2.
        if(displayMode == 1){
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (ScreenMetrics.screenHeight/4)));
        }else if (displayMode == 2){
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (ScreenMetrics.screenHeight/6)));
        }

        imageLoader.displayImage(movie.getPicurl(), gridHolder.image);// 加载图片
        return convertView;
    }

    private static class AlbumGridHolder {
        private ImageView image;
        private TextView name;
        private TextView update;
    }
}
