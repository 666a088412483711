/*
 * Adapter for a grid of SubscriptionsInfo entries drawn with the same rank_album_item cell as the
 * album adapters, but showing only the image and the name. The constructor builds one 150x150
 * ResizingImageLoader with a default poster. setSubscriptions swaps the backing list, and getView
 * recycles cells through a SubscriptionHolder kept in the view tag.
 */
package com.pridelix.easyvideo.android.adapter;

import android.content.Context;
import android.os.Handler;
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
import com.pridelix.easyvideo.android.http.SubscriptionsInfo;
import com.pridelix.easyvideo.android.views.ScreenMetrics;

import java.util.List;

public class SubscriptionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SubscriptionsInfo> subscriptions;
    private ImageLoader imageLoader;

    public SubscriptionAdapter(Context context, List<SubscriptionsInfo> subscriptions, Handler handler) {
        inflater = LayoutInflater.from(context);
        this.subscriptions = subscriptions;
        this.context = context;
        // The loader is created once here and shared by all cells, so every image is requested at
        // 150x150.
        imageLoader = new ResizingImageLoader(this.context,150, 150);
        imageLoader.setDefaultImage(R.drawable.movie_default_bg);// 加载失败图片
        imageLoader.setDisplayConfig(DisplayConfig.create(this.context));
    }

    public SubscriptionsInfo getSubscription(int position) {
        return subscriptions.get(position);
    }

    /**
     * Replaces the list reference only; getCount and getView see the new list on their next call.
     */
    public final void setSubscriptions(List<SubscriptionsInfo> subscriptions) {
        this.subscriptions = subscriptions;
    }

    @Override
    public int getCount() {
        return subscriptions != null ? subscriptions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getSubscription(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubscriptionHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rank_album_item, null);
            holder = new SubscriptionHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.movie_image);
            holder.name = (TextView) convertView.findViewById(R.id.movie_name);
            holder.update = (TextView) convertView.findViewById(R.id.movie_update);
            convertView.setTag(holder);
        } else {
            holder = (SubscriptionHolder) convertView.getTag();
        }
        SubscriptionsInfo subscription = getSubscription(position);
      
        // The shared layout's update label is hidden on every bind, whether the cell is new or
        // recycled, and INVISIBLE keeps its space so these cells match the album cells.
        holder.update.setVisibility(View.INVISIBLE);
        
        imageLoader.displayImage(subscription.getImgUrl(), holder.image);// 加载图片
        holder.name.setText(subscription.getName());
        // Each cell is a quarter of the screen height using integer division; 1920 px gives 480.
        convertView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (ScreenMetrics.screenHeight/4)));

        return convertView;
    }

    private static class SubscriptionHolder {
        private ImageView image;
        private TextView name;
        private TextView update;
    }
}
