/*
 * Shows ranking lists as one radio tab per ranking, with the chosen tab's movies in a
 * pull-to-refresh list. RankListTask loads the ranking set and RankMoreTask loads one ranking's
 * movies, and both report back through RankHandler on the main thread. The handler either rebuilds
 * the tabs or changes a tab's movie list in place, and that list is the one the current adapter
 * shows. loading and loadingMore block overlapping pull requests until finishRefresh clears them.
 * A network observer is added in onResume and removed in onDestroyView, and it reloads when
 * connectivity returns.
 */
package com.pridelix.easyvideo.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.MyApplication;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.adapter.MovieListAdapter;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.RankInfo;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.monitor.NetworkStateObserver;
import com.pridelix.easyvideo.android.task.RankListTask;
import com.pridelix.easyvideo.android.task.RankMoreTask;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.NetworkErrorLayout;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.TitleSkin;
import com.pridelix.easyvideo.android.views.XListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 排行榜
 */
public class RankFragment extends Fragment {

    /**
     * Created in onCreateView and passed to every task, so all results come back through one
     * handler.
     */
    private RankHandler handler;

    /**
     * Dispatches task results by msg.what: 0 is a new ranking set, 1 replaces a tab's movies, 3
     * appends to them, and 4 rebuilds tabs from the list already held.
     */
    class RankHandler extends Handler {

        WeakReference<RankFragment> fragment;

        public RankHandler(RankFragment fragment) {
            this.fragment = new WeakReference<RankFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The weak reference lets a discarded fragment be collected; if it is gone, the
            // message is dropped and no views are touched.
            RankFragment fm = fragment.get();
            RankInfo info;
            if(fm != null) {
                // Both overlays are hidden before every case, so a result of any kind leaves the
                // list visible unless updateRankTabs shows the error again.
                fm.progressLayout.setVisibility(View.GONE);
                fm.errorLayout.setVisibility(View.GONE);
                switch (msg.what) {
                    case 0:
                        // This replaces any list read from preferences in onCreateView; a null
                        // result makes updateRankTabs show the error layout.
                        fm.rankInfos = (List<RankInfo>)msg.obj;
                        updateRankTabs();
                        break;
                    case 1:
                        info = (RankInfo)msg.obj;
                        // An empty list still runs the loop below and clears the tab, while the
                        // toast tells the user nothing came back.
                        if(info.getAlbumNormals() != null && info.getAlbumNormals().size() == 0){
                            toaster.showToast("没有更多数据");
                        }
                        // 用新数据替换相应TAB里的数据
                        // A null list (here and in case 3) leaves the tab as it is.
                        for (RankInfo rankInfo : fm.rankInfos) {
                            if(rankInfo.getId() == info.getId() && info.getAlbumNormals() != null){
                                // The list is cleared and refilled, not swapped, because the
                                // MovieListAdapter built in onCheckedChanged holds this same list
                                // object.
                                rankInfo.getAlbumNormals().clear();
                                for (MovieInfo movie : info.getAlbumNormals()) {
                                    rankInfo.getAlbumNormals().add(movie);
                                }
                            }
                        }
                        refreshAdapter();
                        break;
                    case 3:
                        info = (RankInfo)msg.obj;
                        // 把数据添加到相应的TAB里面
                        for (RankInfo rankInfo : fm.rankInfos) {
                            if(rankInfo.getId() == info.getId() && info.getAlbumNormals() != null){
                                // Appending to the shared list lets refreshAdapter show the new
                                // rows without building a new adapter.
                                for (MovieInfo movie : info.getAlbumNormals()) {
                                    rankInfo.getAlbumNormals().add(movie);
                                }
                            }
                        }
                        refreshAdapter();
                        break;
                    case 4:
                        // Unlike case 0, this keeps rankInfos, so tabs come from the cached
                        // preference data if there is any.
                        updateRankTabs();
                        break;
                    default:
                        break;
                }
                // Runs after every case, so the pull animations stop and both loading flags clear
                // even on failure.
                finishRefresh();
            }
        }

    }

    /**
     * Any state other than -1 triggers a full reload.
     */
    private NetworkStateObserver observer = new NetworkStateObserver() {
        @Override
        public void update(int networkState) {
            if (networkState != -1) {
                loadData();
            }
        }
    };

    private Context context;
    private ImageButton menuButton;
    private ImageButton searchButton;// 搜索

    /** 排行榜分类 */
    private RadioGroup radioGroup;
    private XListView rankListView;
    /**
     * Tab ids and list contents both come from this list; it stays null until preference data or a
     * task result fills it.
     */
    private List<RankInfo> rankInfos = null;

    private RelativeLayout progressLayout;// 读取进度
    private NetworkErrorLayout errorLayout;// 网络异常

    private MenuActivity activity;
    private ToastHelper toaster;

    private void updateRankTabs(){
        if (this.rankInfos != null) {
            // 创建TAB
            if(rankInfos.size() > 0 && rankInfos.size() != radioGroup.getChildCount()){
                radioGroup.removeAllViews(); // 先把TAB全部删除掉，重新设置
                radioGroup.setVisibility(View.VISIBLE);
                // Tabs split the screen width evenly in integer pixels, e.g. a width of 1080 with
                // 4 rankings gives 270 each.
                int tempTabWidth = ScreenMetrics.screenWidth / rankInfos.size();
                for (RankInfo item : rankInfos) {
                    RadioButton rankTab = (RadioButton) LayoutInflater.from(context).inflate(
                            R.layout.radio_button_rank, null);
                    // The radio id carries the ranking id, so getCheckedRadioButtonId later serves
                    // as the channel id sent to RankMoreTask.
                    rankTab.setId(item.getIntId());
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                            tempTabWidth, RadioGroup.LayoutParams.MATCH_PARENT);
                    rankTab.setLayoutParams(params);
                    rankTab.setText(item.getChannelName());
                    radioGroup.addView(rankTab, params);
                }
            }
            // 执行加载数据的方法
            if(radioGroup.getCheckedRadioButtonId() == -1 && rankInfos.size() > 0){
                // Checking the first tab fires checkedChangeListener, which attaches that tab's
                // adapter; an existing choice is kept across rebuilds.
                radioGroup.check(rankInfos.get(0).getIntId());
            }
        } else {
            // Null data shows the error layout, whose retry button calls loadData again.
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops both header and footer animations and stamps the header with today's date in
     * yyyy-MM-dd form.
     */
    private void finishRefresh(){
        rankListView.stopRefresh();
        rankListView.stopLoadMore();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        rankListView.setRefreshTime(sdf.format(date));
        loading = false;
        loadingMore = false;
    }

    /** 加载数据 */
    public void loadData() {
        progressLayout.setVisibility(View.VISIBLE);
        // Only shows the progress overlay; the handler hides it once the task posts its message.
        new RankListTask(activity, handler).execute(new Void[0]);
    }

    public void refreshAdapter(){
        finishRefresh();
        if (rankListView != null) {
            // The list view returns a HeaderViewListAdapter around the adapter it was given, so
            // this unwraps it to reach MovieListAdapter.
            MovieListAdapter adapter = (MovieListAdapter)((HeaderViewListAdapter)rankListView.getAdapter()).getWrappedAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getActivity();
        activity = (MenuActivity)this.getActivity();
        /* 处理正在加载的对话框 */
        handler = new RankHandler(this);
        toaster = new ToastHelper(context);

        View view = inflater.inflate(R.layout.frame_rank, null);
        TitleSkin.applySkin(view, context);
        menuButton = (ImageButton)view.findViewById(R.id.menu);
        radioGroup = (RadioGroup)view.findViewById(R.id.radio_group);
        // 排行榜列表
        rankListView = (XListView)view.findViewById(R.id.rank_listView);
        // 进度
        progressLayout = (RelativeLayout) view.findViewById(R.id.frame_progress);
        // 错误
        errorLayout = (NetworkErrorLayout) view.findViewById(R.id.frame_error);
        errorLayout.setListener(new NetworkErrorLayout.NetworkErrorListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onSetNetwork() {
                MobileOS.openSettings(activity);
            }
        });
        searchButton = (ImageButton) view.findViewById(R.id.bt_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openSearch();
            }
        });
        rankListView.setPullLoadEnable(true);
        rankListView.setXListViewListener(pullListener);
        rankListView.setOnItemClickListener(itemClickListener);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        // 切换下拉窗口按钮
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity activity = (MenuActivity) getActivity();
                activity.toggleMenu();
            }
        });
        // Cached rankings are read first so case 4 can build tabs from them if the network load
        // yields nothing new.
        String jsonStr = PrefsUtils.getString("RankInfo", activity, "");
        if (!TextUtils.isEmpty(jsonStr)) {
            rankInfos = JsonUtils.parseArray(jsonStr, RankInfo.class);
        }
        loadData();
        return view;
    }

    // 切换TAB选中项监听
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 遍历已有数据，找到对应ID的数据，并设置到ListView
            for (RankInfo info : rankInfos) {
                // Matching is by getId, compared with the radio id that was set from getIntId.
                if(checkedId == info.getId()){
                    MovieListAdapter adapter = new MovieListAdapter(context, info.getAlbumNormals());
                    // A fresh adapter per tab switch; its list is the RankInfo's own list, which
                    // the handler later changes in place.
                    rankListView.setAdapter(adapter);
                    break;
                }
            }
        }
    };

    /**
     * loading blocks both pull actions, and loadingMore is set only by refresh; finishRefresh
     * resets both.
     */
    private boolean loading = false, loadingMore = false;
    // 下拉刷新事件
    XListView.XListViewListener pullListener = new XListView.XListViewListener() {
        @Override
        public void onRefresh() {
            // A refresh is ignored while any request is running.
            if(!loading && !loadingMore){
                loading = true;
                loadingMore = true;
                int channelId = radioGroup.getCheckedRadioButtonId();
                new RankMoreTask(context, handler, channelId, 2)
                        .execute(new Void[0]);
            }
        }

        @Override
        public void onLoadMore() {
            // If there is no adapter, no task starts and loading stays true until some other
            // result reaches finishRefresh.
            if(!loading){
                loading = true;
                int channelId = radioGroup.getCheckedRadioButtonId();
                ListAdapter adapter = rankListView.getAdapter();
                if (adapter != null) {
                    // The count taken from the wrapping adapter is sent as the offset for the next
                    // page.
                    int itemCount = adapter.getCount();
                    new RankMoreTask(context, handler, channelId, itemCount)
                            .execute(new Void[0]);
                }
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This is the header-wrapping adapter, whose getItem returns null for header and
            // footer rows, hence the null check below.
            Adapter adapter = parent.getAdapter();
            MovieInfo info = (MovieInfo) adapter.getItem(position);
            if(info != null)
                activity.openMovieDetail(info);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addObserver in onResume, so reloads stop once the view is gone.
        NetworkStateNotifier.getInstance().deleteObserver(observer);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.clearActiveFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is added on every resume and removed only in onDestroyView.
        MyApplication.setActiveFragment(this);
        NetworkStateNotifier.getInstance().addObserver(observer);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

}
