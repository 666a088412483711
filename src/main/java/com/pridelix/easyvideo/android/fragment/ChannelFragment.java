/*
 * Runs a video channel screen: a strip of category tabs over a pager of MovieGridFragment pages
 * for the selected channel, a panel for switching channel, and a filter panel whose chosen types
 * run a filtered movie query shown in a pull-to-refresh grid. ChannelCategoryTask and
 * MovieListTask post their results to ResultHandler, which stores them in this fragment's fields
 * and then calls updateViews to redraw, so most state is shared through fields rather than passed.
 * Category data is first read from a preference cache keyed by channel id and then fetched again
 * by a task. The needsReload flag decides when tabs and filter grids are rebuilt, and the
 * filtering flag decides whether the filtered grid or the tabs are in front.
 */
package com.pridelix.easyvideo.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.MyApplication;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.adapter.AlbumGridAdapter;
import com.pridelix.easyvideo.android.image.DisplayConfig;
import com.pridelix.easyvideo.android.image.ImageLoader;
import com.pridelix.easyvideo.android.image.MemoryInfo;
import com.pridelix.easyvideo.android.image.ResizingImageLoader;
import com.pridelix.easyvideo.android.http.CategoryNormals;
import com.pridelix.easyvideo.android.http.ChannelCategoryInfo;
import com.pridelix.easyvideo.android.http.ChannelInfo;
import com.pridelix.easyvideo.android.http.FilterInfo;
import com.pridelix.easyvideo.android.http.FilterTypeInfo;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.SubFiltersInfo;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.monitor.NetworkStateObserver;
import com.pridelix.easyvideo.android.task.ChannelCategoryTask;
import com.pridelix.easyvideo.android.task.MovieListTask;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.MyViewPager;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.TitleSkin;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Expects an arguments bundle with channelId, channelName and isSubscriptionsInfo; onCreateView
 * reads it without a null check, so it must be set before the view is created.
 */
@SuppressLint("ValidFragment")
public class ChannelFragment extends Fragment
{
    /**
     * Copy of the activity's channel list, refilled on each updateViews call and laid out five per
     * row in the channel panel.
     */
    public List<ChannelInfo> channels = new ArrayList<ChannelInfo>();

    /**
     * Id of the channel on show and the suffix of its cache key; a value of 0 skips the first
     * cache read and category load in onCreateView.
     */
    private int channelId = 0;

    /**
     * Shown on the channel button; while filtering, updateViews compares it with four fixed names
     * to pick the column count, so it must be non-null then.
     */
    private String channelName;

    private ImageLoader imageLoader;

    private LayoutInflater inflater;

    private MenuActivity activity;

    private Context context;

    private ResultHandler handler;

    private LinearLayout selectedFiltersLayout;

    private AlbumGridAdapter movieAdapter;

    private PullToRefreshGridView refreshView;

    private List<MovieInfo> movies;

    /**
     * Width of one filter type cell in pixels, 60 times the screen density; at density 2 this is
     * 120.
     */
    private int columnWidth;

    /**
     * Query text built on confirm, one ids= pair per filter grid in grid order, such as
     * ids=3&ids=7; both pull directions send it again.
     */
    private StringBuffer filterIds;

    /**
     * True while the filtered result grid replaces the tab strip; it stops page swipes from moving
     * the radio selection and makes updateViews refresh the result grid.
     */
    private boolean filtering = false;

    /**
     * When true, the next updateViews rebuilds the filter grids and, with a non-empty category
     * list, the tabs and the pager. It is set when fresh category data arrives and cleared once the
     * tabs are rebuilt.
     */
    private boolean needsReload = true;

    /**
     * Set only by pull-down; while true, ResultHandler clears the old items before adding new
     * ones, so that reply replaces the list. It also blocks a second pull-down until finishRefresh
     * clears it.
     */
    private boolean loadingMore = false;

    /**
     * Marks a pull-up so finishRefresh scrolls the grid once the new items arrive.
     */
    private boolean pullUpPending = false;

    /**
     * One MovieGridFragment per category in category order; FilterPagerAdapter serves pages
     * straight from this list.
     */
    private ArrayList<MovieGridFragment> fragments = new ArrayList<MovieGridFragment>();

    /**
     * Number of category tabs; above five the tab strip is moved by whole screen widths.
     */
    private int tabCount = 0;

    /**
     * Maps a category id, which is also its radio button id, to its tab and page position.
     */
    private SparseIntArray tabIndexes = new SparseIntArray();

    /**
     * Page currently shown in the pager; ResultHandler tells it to end its own refresh after each
     * message.
     */
    private MovieGridFragment currentFragment;

    private View channelBackground;

    private View filterBackground;

    private RadioGroup radioGroup;

    private MyViewPager viewPager;

    private HorizontalScrollView tabScroll;

    private GridView gridView;

    private RelativeLayout progressFrame;

    private LinearLayout channelSwitchLayout;

    private LinearLayout filterSwitchLayout;

    private LinearLayout filterFrame;

    private LinearLayout errorFrame;

    private View noneFrame;

    private TextView resultTip;

    private Button refreshButton;

    private Button channelButton;

    private Button confirmButton;

    private TextView clearFilterButton;

    private ImageButton filterButton;

    private ImageButton searchButton;

    private ImageButton menuButton;

    private FilterPagerAdapter pagerAdapter;

    /**
     * Categories of the current channel, from the cache or the latest task result; null shows the
     * error frame in updateViews.
     */
    private List<CategoryNormals> categories;

    private FilterInfo filter;

    /**
     * Each entry becomes one single-row grid of selectable types in the filter panel.
     */
    private List<SubFiltersInfo> subFilters;

    /**
     * Registered in onResume and removed in onDestroyView; any state other than -1 shows the
     * progress frame and loads the channel's categories again.
     */
    private NetworkStateObserver networkObserver = new NetworkStateObserver()
    {
        @Override
        public void update(int state)
        {
            if (state != -1)
            {
                progressFrame.setVisibility(View.VISIBLE);
                new ChannelCategoryTask(context, handler, channelId).execute(new Void[0]);
            }
        }
    };

    /**
     * Shared by both panel backdrops, the channel and filter buttons, the clear area and the
     * confirm button. Cases that break reach the end and hide both panels; cases that return keep
     * the panels as they just set them.
     */
    OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // A backdrop tap does nothing of its own; the break leads to hiding both panels.
                case R.id.back_groud:
                case R.id.filter_back_groud:
                    break;
                // Toggles the filter panel and closes the channel panel, so at most one panel is
                // open.
                case R.id.bt_filter:
                    if (filterBackground.isShown())
                    {
                        filterBackground.setVisibility(View.GONE);
                        return;
                    }
                    filterBackground.setVisibility(View.VISIBLE);
                    channelBackground.setVisibility(View.GONE);
                    return;
                case R.id.bt_channel:
                    if (channelBackground.isShown())
                    {
                        channelBackground.setVisibility(View.GONE);
                        return;
                    }
                    channelBackground.setVisibility(View.VISIBLE);
                    filterBackground.setVisibility(View.GONE);
                    return;
                // Leaves filter mode and replays the current radio selection through
                // checkedListener so the pager returns to the tab that was checked.
                case R.id.clear_filter:
                    filtering = false;
                    tabScroll.setVisibility(View.VISIBLE);
                    filterFrame.setVisibility(View.INVISIBLE);
                    checkedListener.onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
                    return;
                // Reads the selected type of every filter grid, builds filterIds and a chip for
                // each choice; the number of chips then decides between running a filtered query
                // and going back to the tabs.
                case R.id.bt_confirm:
                    selectedFiltersLayout.removeAllViews();

                    // Each child is an inflated filter_type view holding one grid; its
                    // FilterTypeAdapter holds the selected type, index 0 until the user taps
                    // another.
                    int count = filterSwitchLayout.getChildCount();
                    filterIds = new StringBuffer();
                    for (int i = 0; i < count; i++)
                    {
                        GridView grid = (GridView) filterSwitchLayout.getChildAt(i).findViewById(
                                R.id.grid_types);
                        FilterTypeAdapter adapter = (FilterTypeAdapter) grid.getAdapter();
                        // The first pair has no separator; two grids with selected ids 3 and 7
                        // give ids=3&ids=7.
                        if (i == 0)
                        {
                            filterIds.append("ids=");
                        }
                        else
                        {
                            filterIds.append("&ids=");
                        }
                        filterIds.append(adapter.getSelectedId() + "");
                        // A type with exactly this name adds no chip, although its id still goes
                        // into filterIds.
                        if (!adapter.getSelectedName().equals("全部"))
                        {
                            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            params.leftMargin = 10;
                            TextView textView = new TextView(context);
                            textView.setGravity(Gravity.CENTER);
                            textView.setLayoutParams(params);
                            textView.setText(adapter.getSelectedName());
                            textView.setTextColor(Color.rgb(255, 255, 255));
                            textView.setBackgroundResource(R.drawable.filter_text_bg);
                            selectedFiltersLayout.addView(textView);
                        }
                    }
                    // At least one chip: hide the tabs, show the chips, hide any old no-result
                    // frame and start the filtered MovieListTask, whose reply arrives in
                    // ResultHandler.
                    if (selectedFiltersLayout.getChildCount() > 0)
                    {
                        tabScroll.setVisibility(View.INVISIBLE);
                        filterFrame.setVisibility(View.VISIBLE);
                        noneFrame.setVisibility(View.GONE);
                        progressFrame.setVisibility(View.VISIBLE);
                        filtering = true;
                        new MovieListTask(context, handler, filterIds.toString(), channelId)
                                .execute(new Void[0]);
                    }
                    else
                    {
                        // No chips: go back to the tabs and select the first category's page,
                        // which needs categories to hold at least one entry.
                        filtering = false;
                        tabScroll.setVisibility(View.VISIBLE);
                        filterFrame.setVisibility(View.INVISIBLE);
                        checkedListener.onCheckedChanged(radioGroup, categories.get(0).getId());
                    }
                    break;
                default:
                    return;
            }
            // Reached only through break, from a backdrop tap or from confirm.
            filterBackground.setVisibility(View.GONE);
            channelBackground.setVisibility(View.GONE);
        }
    };

    /**
     * Opens the detail screen for the tapped movie; a null item is ignored.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            MovieInfo movie = (MovieInfo) adapterView.getAdapter().getItem(position);
            if (movie != null)
            {
                activity.openMovieDetail(movie);
            }
        }
    };

    /**
     * Moves a filter grid's selection to the tapped type and redraws the grid; nothing is queried
     * until confirm.
     */
    AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            FilterTypeAdapter adapter = (FilterTypeAdapter) adapterView.getAdapter();
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Turns a checked radio button id into a pager position through tabIndexes. SparseIntArray.get
     * returns 0 for an id not in the map, which leads to the first page; -1, the cleared state, is
     * ignored.
     */
    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            int idx = tabIndexes.get(checkedId);
            if ((checkedId != -1) && (idx < tabIndexes.size()))
            {
                viewPager.setCurrentItem(idx, true);
            }
        }
    };

    /**
     * Ends the pull-to-refresh spinner and resets loadingMore; ResultHandler calls it after every
     * message.
     */
    private void finishRefresh()
    {
        if (refreshView != null)
        {
            refreshView.onRefreshComplete();
            // 上拉加载完成后滚动以露出新内容
            if (pullUpPending)
            {
                pullUpPending = false;
                // Scrolls the grid 80 pixels over 2000 milliseconds.
                refreshView.getRefreshableView().smoothScrollBy(80, 2000);
            }
        }
        loadingMore = false;
    }

    /**
     * Returns the field itself, so a caller holds the list that was current at the time of the
     * call.
     */
    public List<CategoryNormals> getCategories()
    {
        return categories;
    }

    /**
     * Redraws the screen from the current fields in four steps: channel panel, filter grids,
     * filtered result grid, then category tabs. ResultHandler calls it after every message; it
     * starts no task directly, but checking the first radio button moves the pager.
     */
    public void updateViews()
    {
        // 更新频道菜单
        if (activity.channelInfos != null)
        {
            // Rebuilt from the activity's channelInfos on every call, even when filter and tab
            // data are unchanged.
            channels.clear();
            channels.addAll(activity.channelInfos);
            channelSwitchLayout.removeAllViews();
            // Rows of five: the loop runs rows + 1 times and the last row holds the remainder.
            // With 12 channels rows is 2, rows 0 and 1 get 5 each and row 2 gets (12 - 10) % 5 =
            // 2; with 10 channels the remainder is 0 and the loop breaks after two rows.
            int rows = (int) (channels.size() / 5.0f);
            for (int i = 0, column = 5; i <= rows; i++, column = 5)
            {
                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                LinearLayout channelLayout = new LinearLayout(context);
                if (i == rows)
                {
                    column = (channels.size() - i * 5) % 5;
                    if (column == 0)
                    {
                        break;
                    }
                }
                for (int j = 0; j < column; j++)
                {
                    ChannelInfo channel = channels.get(i * 5 + j);
                    View channelView = inflater.inflate(R.layout.channel_switch_button, null);
                    ImageView iconView = (ImageView) channelView.findViewById(R.id.channel_icon);
                    imageLoader.displayImage(channel.getTitleImgUrl(), iconView);
                    ((TextView) channelView.findViewById(R.id.channel_name)).setText(channels
                            .get(i * 5 + j).getChannelName());
                    channelView.setTag(channel);
                    // Every channel cell is a fifth of the screen width, whatever the row's count.
                    android.widget.LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                            ScreenMetrics.screenWidth / 5, LayoutParams.FILL_PARENT);

                    // Switching channel closes both panels, shows the new name and the progress
                    // frame, loads cached categories if present, and always starts a fresh
                    // ChannelCategoryTask.
                    channelView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            channelBackground.setVisibility(View.GONE);
                            filterBackground.setVisibility(View.GONE);
                            ChannelInfo channel = (ChannelInfo) v.getTag();
                            channelId = channel.getId();
                            channelName = channel.getChannelName();
                            channelButton.setText(channelName);
                            tabScroll.setVisibility(View.VISIBLE);
                            progressFrame.setVisibility(View.VISIBLE);
                            // 优先读取缓存
                            String cache = PrefsUtils.getString(
                                    "ChannelCategory" + channelId, context, "");
                            if (!TextUtils.isEmpty(cache))
                            {
                                ChannelCategoryInfo info = JsonUtils.parseObject(cache,
                                        ChannelCategoryInfo.class);
                                categories = info.getCategoryNormals();
                                filter = info.getFilter();
                                // Cached data needs the tabs rebuilt; without a cache both fields
                                // become null, so updateViews shows the error frame unless the
                                // task's reply brings category data.
                                needsReload = true;
                            }
                            else
                            {
                                categories = null;
                                filter = null;
                            }
                            new ChannelCategoryTask(context, handler, channelId)
                                    .execute(new Void[0]);
                        }
                    });
                    channelLayout.addView(channelView, buttonParams);
                }
                channelSwitchLayout.addView(channelLayout, params);
            }
        }
        // 动态产生筛选条件
        // Only new data rebuilds the grids, so the types the user picked stay selected.
        if ((filter != null) && needsReload)
        {
            // A non-empty sub-filter list shows the filter button and replaces every grid; a null
            // or empty one hides the button and removes the grids.
            subFilters = filter.getSubFilters();
            if ((subFilters != null) && (subFilters.size() > 0))
            {
                filterButton.setVisibility(View.VISIBLE);
                filterSwitchLayout.removeAllViews();
                for (SubFiltersInfo subFilterInfo : subFilters)
                {
                    View filterType = inflater.inflate(R.layout.filter_type, null);
                    GridView grid = (GridView) filterType.findViewById(R.id.grid_types);
                    // Disables the activity's sliding menu from press to release on a filter grid;
                    // returning false leaves the touch for the grid to handle.
                    grid.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            switch (event.getAction())
                            {
                                case MotionEvent.ACTION_DOWN:
                                {
                                    activity.slidingMenu.setSlidingEnabled(false);
                                }
                                    break;
                                case MotionEvent.ACTION_UP:
                                {
                                    activity.slidingMenu.setSlidingEnabled(true);
                                }
                                    break;
                            }
                            return false;
                        }
                    });

                    // One column per type keeps each grid to a single row; its width is numColumns
                    // * (columnWidth + 5) + 5, so 4 types at 120 pixels give 4 * 125 + 5 = 505
                    // pixels.
                    int numColumns = subFilterInfo.getTypes().size();
                    android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            numColumns * (columnWidth + 5) + 5, LayoutParams.WRAP_CONTENT);
                    grid.setLayoutParams(params);
                    grid.setColumnWidth(columnWidth);
                    grid.setHorizontalSpacing(5);
                    grid.setStretchMode(GridView.NO_STRETCH);
                    grid.setNumColumns(numColumns);
                    grid.setAdapter(new FilterTypeAdapter(subFilterInfo.getTypes()));
                    grid.setOnItemClickListener(filterItemClickListener);
                    filterSwitchLayout.addView(filterType);
                }
            }
            else
            {
                filterButton.setVisibility(View.GONE);
                filterSwitchLayout.removeAllViews();
            }
        }
        // 更新筛选页面
        if (filtering)
        {
            // The adapter is made once and then given each new movies list.
            if (movieAdapter == null)
            {
                movieAdapter = new AlbumGridAdapter(context, movies);
                gridView.setAdapter(movieAdapter);
            }
            else
            {
                movieAdapter.setMovies(movies);
                movieAdapter.notifyDataSetChanged();
            }
            if (gridView != null)
            {
                // These four channel names use two columns and display mode 2; every other name
                // uses three columns and mode 1.
                if (channelName.equals("体育") || channelName.equals("音乐")
                        || channelName.equals("娱乐") || channelName.equals("资讯"))
                {
                    if (movieAdapter != null)
                    {
                        movieAdapter.setDisplayMode(2);
                    }
                    gridView.setNumColumns(2);
                }
                else
                {
                    if (movieAdapter != null)
                    {
                        movieAdapter.setDisplayMode(1);
                    }
                    gridView.setNumColumns(3);
                }
            }
        }
        // 加载分类菜单
        if (categories != null)
        {
            errorFrame.setVisibility(View.GONE);
            // Tabs are rebuilt only after new data with at least one category; a rebuild also
            // leaves filter mode.
            if ((categories.size() > 0) && needsReload)
            {
                // Cleared first so later updateViews calls keep the current tabs, fragments and
                // page.
                needsReload = false;
                filtering = false;
                radioGroup.setVisibility(View.VISIBLE);
                filterFrame.setVisibility(View.INVISIBLE);
                fragments.clear();
                tabIndexes.clear();
                radioGroup.removeAllViews();
                radioGroup.clearCheck();
                tabCount = categories.size();
                // With more than five tabs the strip is scrolled back one screen width toward its
                // start before rebuilding.
                if (tabCount > 5)
                {
                    tabScroll.scrollBy(-ScreenMetrics.screenWidth, 0);
                }
                // 动态设置标签宽度
                int width = ScreenMetrics.screenWidth / (tabCount > 5 ? 5 : tabCount);
                // Tabs share the screen width, five at most per screen: 720 pixels with 3 tabs
                // give 240 each, with 8 tabs 144 each.
                for (int i = 0; i < categories.size(); i++)
                {
                    CategoryNormals category = categories.get(i);
                    RadioButton radioButton = (RadioButton) inflater.inflate(
                            R.layout.radio_button_rank, null);
                    // Using the category id as the view id is how checkedListener and
                    // onPageSelected find the tab through tabIndexes.
                    radioButton.setId(category.getId());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                            LayoutParams.FILL_PARENT);
                    radioButton.setText(category.getCategoryName());
                    radioGroup.addView(radioButton, params);
                    // Each page gets the category id, the channel button text and the category's
                    // album list; the cast throws unless getAlbumList returns an ArrayList.
                    MovieGridFragment fragment = MovieGridFragment.newInstance(category.getId(),
                            channelButton.getText().toString(),
                            (ArrayList<MovieInfo>) category.getAlbumList());
                    fragments.add(fragment);
                    tabIndexes.put(category.getId(), i);
                }
                // A new adapter on the child fragment manager replaces the old one so the pager
                // shows the rebuilt list.
                pagerAdapter = new FilterPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                if (fragments.size() > 0)
                {
                    currentFragment = fragments.get(0);
                }
            }
            // After a rebuild no button is checked, so the first is checked, which through
            // checkedListener moves the pager to page 0.
            if (radioGroup.getCheckedRadioButtonId() == -1)
            {
                if (categories.size() > 0)
                {
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                }
            }
        }
        else
        {
            // No categories: show the error frame with its retry and settings links, hide the
            // filter button and drop filtered results.
            errorFrame.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.GONE);
            movies = null;
        }
    }

    /**
     * Wires every view and listener before any task starts, since task replies reach updateViews,
     * which uses these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        channelId = bundle.getInt("channelId");
        channelName = bundle.getString("channelName");
        boolean isSubscriptionsInfo = bundle.getBoolean("isSubscriptionsInfo");
        context = getActivity();
        // Made before any task starts, as each task posts its result to it.
        handler = new ResultHandler(this);
        this.inflater = LayoutInflater.from(context);
        activity = (MenuActivity) getActivity();
        float density = ScreenMetrics.screenDensity;
        columnWidth = (int) (60f * density);
        DisplayConfig.CacheConfig config = new DisplayConfig.CacheConfig("thumbs");
        config.maxSize = 1024 * 1024 * MemoryInfo.getTotalMemory(context) / 3;
        // Loads the channel panel icons resized to 50 by 50.
        imageLoader = new ResizingImageLoader(context, 50, 50);
        imageLoader.setLoadingImage(R.drawable.home_pinned_default);
        imageLoader.setDisplayConfig(DisplayConfig.create(context));
        View rootView = inflater.inflate(R.layout.frame_channel_category, null);
        TitleSkin.applySkin(rootView, context);
        tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.frame_tab);
        filterFrame = (LinearLayout) rootView.findViewById(R.id.frame_filter);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(checkedListener);
        refreshView = (PullToRefreshGridView) rootView.findViewById(R.id.filter_gridView);
        gridView = refreshView.getRefreshableView();
        gridView.setOnItemClickListener(itemClickListener);
        // Pull-down reloads the filtered list and replaces it, pull-up asks for more and appends,
        // so only pull-down sets loadingMore. Both send the filterIds built on confirm.
        refreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
                {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
                    {
                        if (!loadingMore)
                        {
                            loadingMore = true;
                            // Sends 2 as the last argument.
                            new MovieListTask(context, handler, filterIds.toString(), channelId,
                                    2).execute(new Void[0]);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
                    {
                        pullUpPending = true;
                        ListAdapter listAdapter = gridView.getAdapter();
                        if (listAdapter != null)
                        {
                            // The last argument is the grid's item count plus 2; 30 items give 32.
                            int cursor = listAdapter.getCount();
                            new MovieListTask(context, handler, filterIds.toString(), channelId,
                                    cursor + 2).execute(new Void[0]);
                        }
                    }
                });
        viewPager = (MyViewPager) rootView.findViewById(R.id.viewpager);
        // Keeps the radio group and the tab strip in step with page swipes.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                currentFragment = fragments.get(position);
                // setIntecept gets true only on the first page.
                if (position == 0)
                {
                    viewPager.setIntecept(true);
                }
                else
                {
                    viewPager.setIntecept(false);
                }
                int id = categories.get(position).getId();
                // Checks the page's radio button unless it is already checked or filter mode is
                // on; that check runs checkedListener, which selects the same page again.
                if ((id != radioGroup.getCheckedRadioButtonId()) && !filtering)
                {
                    ((RadioButton) radioGroup.getChildAt(tabIndexes.get(id))).setChecked(true);
                }
                // With more than five tabs, pages 5 and up scroll the strip one screen width right
                // and pages 0 to 4 scroll it one width left.
                if (tabCount > 5)
                {
                    if (position > 4)
                    {
                        tabScroll.scrollBy(ScreenMetrics.screenWidth, 0);
                    }
                    else
                    {
                        tabScroll.scrollBy(-ScreenMetrics.screenWidth, 0);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        selectedFiltersLayout = (LinearLayout) rootView.findViewById(R.id.filter_ids);
        progressFrame = (RelativeLayout) rootView.findViewById(R.id.frame_progress);
        menuButton = (ImageButton) rootView.findViewById(R.id.menu);
        channelButton = (Button) rootView.findViewById(R.id.bt_channel);
        channelButton.setOnClickListener(clickListener);
        channelButton.setText(channelName);
        filterButton = (ImageButton) rootView.findViewById(R.id.bt_filter);
        filterButton.setOnClickListener(clickListener);
        confirmButton = (Button) rootView.findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(clickListener);
        clearFilterButton = (TextView) rootView.findViewById(R.id.clear_filter);
        clearFilterButton.setOnClickListener(clickListener);
        // 订阅信息模式下禁用频道切换和筛选
        if (isSubscriptionsInfo)
        {
            // The channel button is drawn without a background and can't open the channel panel.
            channelButton.setBackgroundResource(R.color.transparent);
            channelButton.setEnabled(false);
            filterButton.setVisibility(View.GONE);
        }
        searchButton = (ImageButton) rootView.findViewById(R.id.bt_search);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.openSearch();
            }
        });
        channelSwitchLayout = (LinearLayout) rootView.findViewById(R.id.frame_channel_switch);
        filterSwitchLayout = (LinearLayout) rootView.findViewById(R.id.frame_filter_switch);
        menuButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MenuActivity) getActivity()).toggleMenu();
            }
        });
        noneFrame = rootView.findViewById(R.id.frame_none);
        resultTip = (TextView) rootView.findViewById(R.id.result_tip);
        channelBackground = rootView.findViewById(R.id.back_groud);
        filterBackground = rootView.findViewById(R.id.filter_back_groud);
        filterBackground.setOnClickListener(clickListener);
        channelBackground.setOnClickListener(clickListener);
        errorFrame = (LinearLayout) rootView.findViewById(R.id.frame_error);
        TextView textView = (TextView) rootView.findViewById(R.id.text_setnetwork);
        // Underlines the link text that opens the network settings.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MobileOS.openSettings(context);
            }
        });
        // Retry loads the categories of the current channel again.
        refreshButton = (Button) rootView.findViewById(R.id.bt_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                progressFrame.setVisibility(View.VISIBLE);
                new ChannelCategoryTask(context, handler, channelId).execute(new Void[0]);
            }
        });
        // 优先读取缓存
        if (channelId != 0)
        {
            // Fills categories and filter from the cache first, so a reply without category data
            // still leaves something to draw; needsReload is already true from its initial value.
            progressFrame.setVisibility(View.VISIBLE);
            String cache = PrefsUtils.getString("ChannelCategory" + channelId, context,
                    "");
            if (!TextUtils.isEmpty(cache))
            {
                ChannelCategoryInfo info = JsonUtils.parseObject(cache, ChannelCategoryInfo.class);
                categories = info.getCategoryNormals();
                filter = info.getFilter();
            }
            // Runs even when the cache hit, so the cached data is replaced when the reply arrives.
            new ChannelCategoryTask(context, handler, channelId).execute(new Void[0]);
        }
        return rootView;
    }

    /**
     * Keeps the name view of a recycled filter cell so getView skips findViewById.
     */
    private static class FilterViewHolder
    {
        private TextView nameView;
    }

    /**
     * Receives task results on the looper of the thread that creates it, the main thread in
     * onCreateView; the fragment is held weakly and messages after it is gone are dropped.
     */
    class ResultHandler extends Handler
    {
        WeakReference<ChannelFragment> fragmentRef;

        public ResultHandler(ChannelFragment fragment)
        {
            this.fragmentRef = new WeakReference<ChannelFragment>(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            final ChannelFragment fragment = fragmentRef.get();
            if (fragment != null)
            {
                // Every message hides the progress frame first, including ones that carry no data.
                fragment.progressFrame.setVisibility(View.GONE);
                switch (msg.what)
                {
                    // what 0 carries a full result: category data marks tabs and grids for
                    // rebuild, and a list replaces the filtered results.
                    case 0:
                        if (msg.obj instanceof ChannelCategoryInfo)
                        {
                            ChannelCategoryInfo channelCategory = (ChannelCategoryInfo) msg.obj;
                            fragment.categories = channelCategory.getCategoryNormals();
                            fragment.filter = channelCategory.getFilter();
                            fragment.needsReload = true;
                        }
                        else if (msg.obj instanceof List<?>)
                        {
                            fragment.movies = (List<MovieInfo>) msg.obj;
                        }
                        break;
                    // what 1 carries more items: a category page is merged into the category with
                    // the same id, and a list into the filtered results, which must be non-null.
                    // Under loadingMore the old items are cleared first, so pull-down replaces and
                    // pull-up appends.
                    case 1:
                        if (msg.obj instanceof CategoryNormals)
                        {
                            CategoryNormals categoryNormal = (CategoryNormals) msg.obj;
                            for (int i = 0; i < fragment.categories.size(); i++)
                            {
                                CategoryNormals categoryExist = fragment.categories.get(i);
                                if (categoryExist.getId() == categoryNormal.getId())
                                {
                                    if (fragment.loadingMore)
                                    {
                                        categoryExist.getAlbumList().clear();
                                    }
                                    for (MovieInfo movie : categoryNormal.getAlbumList())
                                    {
                                        categoryExist.getAlbumList().add(movie);
                                    }
                                    break;
                                }
                            }
                        }
                        else if (msg.obj instanceof List<?>)
                        {
                            List<MovieInfo> albums = (List<MovieInfo>) msg.obj;
                            if (fragment.loadingMore)
                            {
                                fragment.movies.clear();
                            }
                            for (MovieInfo movie : albums)
                            {
                                fragment.movies.add(movie);
                            }
                        }
                        break;
                    // what 5 carries a Boolean: true means the filter found nothing, so the
                    // results are dropped and the no-result frame shown; false means no further
                    // page, shown as a toast.
                    case 5:
                        boolean none = (Boolean) msg.obj;
                        if (none)
                        {
                            fragment.movies = null;
                            resultTip.setText("未找到相关筛选结果\n请选择其它分类");
                            noneFrame.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            ToastHelper toast = new ToastHelper(fragment.context);
                            toast.showToast("没有更多筛选结果");
                        }
                        break;
                    default:
                        break;
                }
                // Redraw and end the spinners for every kind of message.
                fragment.updateViews();
                fragment.finishRefresh();
                if (currentFragment != null)
                {
                    currentFragment.finishRefresh();
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Serves pages from the fragments list; a new instance is set each time the tabs are rebuilt.
     */
    class FilterPagerAdapter extends FragmentStatePagerAdapter
    {
        public FilterPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return (fragments == null) ? 0 : fragments.size();
        }
    }

    /**
     * Adapter for one filter grid row with one selected index, 0 by default, so the first type
     * counts as chosen until another is tapped.
     */
    class FilterTypeAdapter extends BaseAdapter
    {
        private List<FilterTypeInfo> filterTypes;

        private int selectedIndex;

        public FilterTypeAdapter(List<FilterTypeInfo> fTypes)
        {
            this.filterTypes = fTypes;
        }

        /**
         * Reads the type at the selected index, so the list needs at least one type or get throws.
         */
        public int getSelectedId()
        {
            return getFilterType(selectedIndex).getId();
        }

        public FilterTypeInfo getFilterType(int pos)
        {
            return filterTypes.get(pos);
        }

        public String getSelectedName()
        {
            return getFilterType(selectedIndex).getName();
        }

        public void setSelectedIndex(int selectedIndex)
        {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getCount()
        {
            return (filterTypes != null) ? filterTypes.size() : 0;
        }

        @Override
        public Object getItem(int pos)
        {
            return getFilterType(pos);
        }

        @Override
        public long getItemId(int pos)
        {
            // Every item reports id 0; callers work with positions.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FilterViewHolder holder;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.adapter_filter_grid, null);
                holder = new FilterViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.filter_text);
                convertView.setTag(holder);
            }
            else
            {
                holder = (FilterViewHolder) convertView.getTag();
            }
            FilterTypeInfo filterType = getFilterType(position);
            holder.nameView.setText(filterType.getName());
            // The selected type is drawn blue, the rest grey.
            if (position == selectedIndex)
            {
                holder.nameView.setTextColor(Color.rgb(52, 169, 222));
            }
            else
            {
                holder.nameView.setTextColor(Color.rgb(102, 102, 102));
            }
            return convertView;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops network-triggered reloads once the view is gone.
        NetworkStateNotifier.getInstance().deleteObserver(networkObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        // Clears this fragment as the application's active one before pausing.
        MyApplication.clearActiveFragment(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Marks this fragment active and subscribes to network changes on each resume.
        MyApplication.setActiveFragment(this);
        NetworkStateNotifier.getInstance().addObserver(networkObserver);
    }
}
