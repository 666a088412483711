/*
 * Adapter for a list of live channels carried as MovieInfo objects, where each row shows the
 * channel image, its name and the programme now playing. The constructor builds one 114x114
 * ResizingImageLoader with a channel placeholder image. getView recycles rows through a
 * LiveChannelHolder kept in the view tag.
 */
package com.pridelix.easyvideo.android.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class LiveChannelAdapter  extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<MovieInfo> movies;
    private ImageLoader imageLoader;
    
    public LiveChannelAdapter(Context context, List<MovieInfo> movies){
        this.context = context;
        this.movies = movies;
        inflater = LayoutInflater.from(context);
        imageLoader = new ResizingImageLoader(context,114, 114);
        imageLoader.setDefaultImage(R.drawable.live_channel_default);
        imageLoader.setDisplayConfig(DisplayConfig.create(context));
    }
    
    @Override
    public int getCount() {
        return movies != null ? movies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the list entry itself, and getView casts it back to MovieInfo.
        return movies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveChannelHolder holder;
        // A new row is inflated and its child views are looked up once; later binds take them from
        // the tag instead of calling findViewById.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.adapter_live_channel_list, null);
            holder = new LiveChannelHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.channel_image);
            holder.name = (TextView) convertView.findViewById(R.id.channel_name);
            holder.currentProgram = (TextView) convertView.findViewById(R.id.channel_current_program);
            convertView.setTag(holder);
        }else{
            holder = (LiveChannelHolder) convertView.getTag();
        }
        
        MovieInfo liveChannel = (MovieInfo) getItem(position);
        
        imageLoader.displayImage(liveChannel.getPicurl(), holder.image);// 画面设置
        holder.name.setText(liveChannel.getAlbumname());
        
        // The update tip holds the current programme. TextUtils.isEmpty treats null and empty
        // alike and shows the no-data text; otherwise the tip follows a now-playing prefix.
        String updateTip = TextUtils.isEmpty(liveChannel.getUpdateTip()) ? "暂无数据":"正播:  "+liveChannel.getUpdateTip();
        holder.currentProgram.setText(updateTip);
        return convertView;
    }
    
    private static class LiveChannelHolder{
        private ImageView image;
        private TextView name;
        private TextView currentProgram;
    }

}
