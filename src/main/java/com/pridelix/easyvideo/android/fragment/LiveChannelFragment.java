/*
 * Shows the channels of one live category in an XListView that supports both pull-to-refresh and
 * load-more. The starting list comes from the arguments written by newInstance. Each request runs
 * a CategoryTask whose result arrives through RefreshHandler, which merges the albums into the
 * matching category held by the parent LiveHomeFragment. The loading and refreshing flags stop
 * requests from overlapping and are cleared by resetLoadState after every handled message. Tapping
 * a row opens LiveActivity with that channel's MovieInfo.
 */
package com.pridelix.easyvideo.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;

import com.pridelix.easyvideo.android.LiveActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.adapter.LiveChannelAdapter;
import com.pridelix.easyvideo.android.http.CategoryNormals;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.task.CategoryTask;
import com.pridelix.easyvideo.android.views.XListView;
import com.pridelix.easyvideo.android.views.XListView.XListViewListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LiveChannelFragment extends Fragment
{
    private Context context;
    private ArrayList<MovieInfo> albums;
    private XListView listView;
    private LiveChannelAdapter adapter;
    private ToastHelper toastHelper;
    private RefreshHandler refreshHandler;
    private int categoryId;
    /**
     * The parent fragment must be a LiveHomeFragment; the cast in onCreateView throws otherwise.
     */
    private LiveHomeFragment categoryProvider;
    /**
     * loading is set by both pull-down and load-more, and refreshing only by pull-down. The
     * handler uses refreshing to decide whether to replace the category's albums or append to
     * them.
     */
    private boolean loading = false;
    private boolean refreshing = false;
    
    /**
     * Writes the keys "checkedId" and "albumList", which onCreateView reads back.
     */
    public static LiveChannelFragment newInstance(int categoryId, ArrayList<MovieInfo> movieInfos)
    {
        LiveChannelFragment fragment = new LiveChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("checkedId", categoryId);
        bundle.putParcelableArrayList("albumList", movieInfos);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = getActivity();
        toastHelper = new ToastHelper(context);
        refreshHandler = new RefreshHandler(this);
        categoryId = getArguments().getInt("checkedId");
        albums = getArguments().getParcelableArrayList("albumList");
        View view = inflater.inflate(R.layout.adapter_category_live_channel_list, null);
        listView = (XListView)view.findViewById(R.id.liveChannel_listView);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(loadListener);
        listView.setOnItemClickListener(itemClickListener);
        categoryProvider = (LiveHomeFragment)getParentFragment();
        adapter = new LiveChannelAdapter(context, albums);
        listView.setAdapter(adapter);
        return view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    private XListViewListener loadListener = new XListViewListener()
    {
        @Override
        public void onRefresh()
        {
            // A pull-down is ignored while any request is running. It passes 2 in the argument
            // position where onLoadMore passes the current row count.
            if (!loading && !refreshing)
            {
                loading = true;
                refreshing = true;
                new CategoryTask(context, refreshHandler, categoryId, 2).execute(new Void[0]);
            }
        }
        
        @Override
        public void onLoadMore()
        {
            // The request asks from the list adapter's current count onward; for example, 20 shown
            // rows send 20.
            if (!loading)
            {
                loading = true;
                ListAdapter adapter = listView.getAdapter();
                if (adapter != null)
                {
                    int offset = adapter.getCount();
                    new CategoryTask(context, refreshHandler, categoryId, offset).execute(new Void[0]);
                }
            }
        }
    };
    
    private OnItemClickListener itemClickListener = new OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The album is read through the list's own adapter at the clicked position; a null
            // item opens nothing.
            Adapter adapter = parent.getAdapter();
            MovieInfo album = (MovieInfo)adapter.getItem(position);
            if (album != null)
            {
                Intent intent = new Intent(context, LiveActivity.class);
                intent.putExtra("movieInfo", album);
                startActivity(intent);
            }
        }
    };
    
    /**
     * Holds the fragment through a weak reference, so a pending result does not keep the fragment
     * alive; if it has already been collected, the message is dropped.
     */
    static class RefreshHandler extends Handler
    {
        
        WeakReference<LiveChannelFragment> owner;
        
        public RefreshHandler(LiveChannelFragment fragment)
        {
            owner = new WeakReference<LiveChannelFragment>(fragment);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            LiveChannelFragment fragment = owner.get();
            if (fragment == null)
            {
                return;
            }
            switch (msg.what)
            {
                case 1:
                {
                    CategoryNormals packCategory = (CategoryNormals)msg.obj;
                    // An empty result only shows a toast and leaves the category's albums
                    // unchanged.
                    if (0 == packCategory.getAlbumList().size())
                    {
                        fragment.toastHelper.showToast("没有更多频道！");
                    }
                    else
                    {
                        // The result is merged into the parent's category with the same id, not
                        // into a copy. On refresh the old albums are cleared first; on load-more
                        // they are kept and the new ones are appended.
                        List<CategoryNormals> list = fragment.categoryProvider.getCategories();
                        if (list != null)
                        {
                            for (int i = 0; i < list.size(); i++)
                            {
                                CategoryNormals category = list.get(i);
                                if (category.getId() == packCategory.getId())
                                {
                                    if (fragment.refreshing)
                                    {
                                        category.getAlbumList().clear();
                                    }
                                    for (MovieInfo info : packCategory.getAlbumList())
                                    {
                                        category.getAlbumList().add(info);
                                    }
                                    // A page restored from state or built before the categories were
                                    // replaced shows another list: hand the adapter this one.
                                    if (fragment.albums != category.getAlbumList())
                                    {
                                        fragment.albums = (ArrayList<MovieInfo>)category.getAlbumList();
                                        fragment.adapter = new LiveChannelAdapter(fragment.context, fragment.albums);
                                        fragment.listView.setAdapter(fragment.adapter);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                // Message 4 is the failure case and only shows a toast.
                case 4:
                    fragment.toastHelper.showToast("加载更新失败");
                    break;

                default:
                    break;
            }
            // Runs after every message, including unknown ones, so the loading flags and the
            // list's animations never stay stuck after a reply.
            fragment.resetLoadState();
            if (fragment.adapter != null)
            {
                fragment.adapter.notifyDataSetChanged();
            }
        }
        
    }
    
    /**
     * Stops both XListView indicators and stamps the refresh time as year-month-day. The flags are
     * cleared only once listView exists, which means after onCreateView has run.
     */
    public void resetLoadState()
    {
        if (listView != null)
        {
            listView.stopRefresh();
            listView.stopLoadMore();
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String refreshTime = simpleDateFormat.format(date);
            listView.setRefreshTime(refreshTime);
            loading = false;
            refreshing = false;
        }
    }
}
