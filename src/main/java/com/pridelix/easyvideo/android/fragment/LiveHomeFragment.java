/*
 * Shows a live-channel screen as a row of category tabs above a swipeable pager with one
 * LiveChannelFragment per category, keeping the checked tab and the shown page in step both ways.
 * Categories come first from a cached JSON string in prefs and then from a ChannelCategoryTask,
 * whose reply reaches CategoryHandler. The handler may swap in fresh categories and then calls
 * updateTabs, which rebuilds buttons, pages and the id-to-position map. The error layout's refresh
 * action and a network observer, registered from onResume until onDestroyView, both restart
 * loading through loadCategories.
 */
package com.pridelix.easyvideo.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.MyApplication;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.CategoryNormals;
import com.pridelix.easyvideo.android.http.ChannelCategoryInfo;
import com.pridelix.easyvideo.android.http.ChannelInfo;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.monitor.NetworkStateObserver;
import com.pridelix.easyvideo.android.task.ChannelCategoryTask;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.MyViewPager;
import com.pridelix.easyvideo.android.views.NetworkErrorLayout;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.TitleSkin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LiveHomeFragment extends Fragment {
    private MenuActivity menuActivity;
    private ImageButton menuButton;
    private RadioGroup categoryGroup;
    private ImageButton searchButton;
    /**
     * The same value appears literally in the prefs key "ChannelCategory10012"; keep both in step.
     */
    private final int channelId = 10012;
    private RelativeLayout progressLayout;
    private NetworkErrorLayout errorLayout;
    private MyViewPager viewPager;
    public List<ChannelInfo> channelInfos = new ArrayList<ChannelInfo>();
    /**
     * Pages in tab order; the pager adapter is given this same list, so updateTabs clears and
     * refills it in place.
     */
    private List<LiveChannelFragment> fragments = new ArrayList<LiveChannelFragment>();
    /**
     * Null until the cache or a successful load supplies a list; while it stays null, updateTabs
     * shows the error layout instead of tabs.
     */
    private List<CategoryNormals> categories;
    private CategoryHandler uiHandler;
    private ChannelPagerAdapter pagerAdapter;
    /**
     * Maps a category id, which is also that tab's RadioButton view id, to its tab and page index;
     * get returns 0 for an id never put.
     */
    private SparseIntArray idToPosition = new SparseIntArray();
    /**
     * The page on screen, set when tabs are rebuilt and on each page selection; the handler resets
     * its load state after every task reply.
     */
    public LiveChannelFragment currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a MenuActivity; any other host throws ClassCastException here.
        menuActivity = (MenuActivity) getActivity();
        // Receives the category task's reply on the thread that creates it.
        uiHandler = new CategoryHandler(this);
        View rootView = inflater.inflate(R.layout.frame_live_home, null);
        TitleSkin.applySkin(rootView, menuActivity);
        menuButton = (ImageButton) rootView.findViewById(R.id.menu);
        categoryGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
        searchButton = (ImageButton) rootView.findViewById(R.id.bt_search);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.frame_progress);
        errorLayout = (NetworkErrorLayout) rootView.findViewById(R.id.frame_error);
        errorLayout.setListener(new NetworkErrorLayout.NetworkErrorListener() {
            @Override
            public void onRefresh() {
                loadCategories();
            }

            @Override
            public void onSetNetwork() {
                MobileOS.openSettings(menuActivity);
            }
        });
        viewPager = (MyViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentFragment = fragments.get(position);
                if (0 == position) {
                    viewPager.setIntecept(true);
                } else {
                    viewPager.setIntecept(false);
                }
                // keep the tab bar in sync with the swiped page
                int categoryId = categories.get(position).getId();
                // Checking a button fires checkedListener, which only asks for the page already
                // shown; the comparison skips that when the right tab is already checked.
                if (categoryId != categoryGroup.getCheckedRadioButtonId()) {
                    // If categoryId was never registered, idToPosition returns 0 and the first
                    // button is checked.
                    RadioButton currentButton = (RadioButton) categoryGroup.getChildAt(idToPosition.get(categoryId));
                    currentButton.setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuActivity != null) {
                    menuActivity.openSearch();
                }
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuActivity != null) {
                    menuActivity.toggleMenu();
                }
            }
        });

        // Set before any tabs exist, so every later check, by the user or by updateTabs, moves the
        // pager.
        categoryGroup.setOnCheckedChangeListener(checkedListener);
        // show the cached categories until the fresh ones arrive
        String localCategory = PrefsUtils.getString("ChannelCategory10012", menuActivity, "");
        if (!TextUtils.isEmpty(localCategory)) {
            ChannelCategoryInfo info = JsonUtils.parseObject(localCategory, ChannelCategoryInfo.class);
            categories = info.getCategoryNormals();
        }
        // The request runs even when the cache supplied categories; only a successful reply
        // replaces them.
        loadCategories();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addObserver in onResume, so network changes stop triggering reloads once the
        // view is gone.
        NetworkStateNotifier.getInstance().deleteObserver(categoryObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.clearActiveFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this as the active fragment only while resumed; onPause clears it.
        MyApplication.setActiveFragment(this);
        NetworkStateNotifier.getInstance().addObserver(categoryObserver);
    }

    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // With three categories whose ids map to positions 0, 1 and 2, checking the second id
            // gives 1, which is below the map size 3, so the pager scrolls to page 1; an id never
            // mapped yields 0 and goes to the first page.
            int toPosition = idToPosition.get(checkedId);
            if (toPosition < idToPosition.size()) {
                viewPager.setCurrentItem(toPosition, true);
            }
        }
    };

    public List<CategoryNormals> getCategories() {
        return categories;
    }

    public void loadCategories() {
        // The spinner stays visible until CategoryHandler hides it on the task's reply.
        progressLayout.setVisibility(View.VISIBLE);
        // The reply goes to uiHandler; the task is given the fixed channel id.
        ChannelCategoryTask task = new ChannelCategoryTask(menuActivity, uiHandler, channelId);
        task.execute(new Void[0]);
    }

    /**
     * Rebuilds one tab button and one page per category whenever the button count differs from the
     * category count, then makes sure some tab is checked; a null list shows the error layout
     * instead.
     */
    public void updateTabs() {
        if (categories != null) {
            // rebuild tabs and pages when the count differs, as after the handler dropped them
            if (categories.size() > 0 && categories.size() != categoryGroup.getChildCount()) {
                categoryGroup.setVisibility(View.VISIBLE);
                categoryGroup.removeAllViews();
                fragments.clear();
                // Tabs split the screen width equally; a 1080 px screen with 4 categories gives
                // 270 px per button, integer division dropping any remainder.
                int width = ScreenMetrics.screenWidth / categories.size();
                for (int i = 0; i < categories.size(); i++) {
                    View channelCategoryButton = LayoutInflater.from(menuActivity).inflate(
                            R.layout.radio_button_rank, null);
                    RadioButton radioButton = ((RadioButton) channelCategoryButton);
                    // Using the category id as the view id is how checkedListener and
                    // onPageSelected translate between buttons and positions.
                    radioButton.setId(categories.get(i).getId());
                    RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
                    radioButton.setLayoutParams(lp);
                    radioButton.setText(categories.get(i).getCategoryName());
                    categoryGroup.addView(radioButton, lp);
                    LiveChannelFragment channelFragment = LiveChannelFragment.newInstance(categories.get(i).getId()
                            , (ArrayList) categories.get(i).getAlbumList());
                    fragments.add(channelFragment);
                    idToPosition.put(categories.get(i).getId(), i);
                }
                // A new adapter on each rebuild, built on the child fragment manager so the pages
                // belong to this fragment.
                pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), fragments);
                viewPager.setAdapter(pagerAdapter);
                // The old check may name a removed button; cleared, the first tab is checked below.
                categoryGroup.clearCheck();
                // The new first page; onPageSelected keeps it current afterwards.
                if (fragments.size() > 0) {
                    currentFragment = fragments.get(0);
                }
            }
            // Runs on every call, so after a rebuild or on first display the first tab is checked,
            // which through checkedListener moves the pager to page 0.
            if (categoryGroup.getCheckedRadioButtonId() == -1 && categories.size() > 0) {
                RadioButton currentButton = (RadioButton) categoryGroup.getChildAt(0);
                currentButton.setChecked(true);
            }
        } else {
            // Neither cache nor network gave categories; the layout offers refresh and
            // network-settings actions.
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Active between onResume and onDestroyView; each reported state other than -1 starts a fresh
     * load, even when categories are already shown.
     */
    private NetworkStateObserver categoryObserver = new NetworkStateObserver() {

        @Override
        public void update(int state) {
            // reload once any network is available again
            if (state != -1) {
                loadCategories();
            }
        }
    };


    /**
     * Handles ChannelCategoryTask's reply; whatever msg.what is, it hides the spinner and error
     * views and refreshes the tabs.
     */
    class CategoryHandler extends Handler {
        WeakReference<LiveHomeFragment> owner;

        public CategoryHandler(LiveHomeFragment fragment) {
            owner = new WeakReference<LiveHomeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LiveHomeFragment fragment = owner.get();
            if (fragment != null) {
                // Both overlays are hidden first; updateTabs shows the error layout again if
                // categories are still null.
                fragment.progressLayout.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.GONE);
                // Only what == 0 replaces the categories, and drops the tabs so updateTabs rebuilds
                // them over the new lists. Any other result keeps the current ones (possibly from
                // the cache) and still refreshes the tabs.
                switch (msg.what) {
                    case 0:
                        fragment.categories = ((ChannelCategoryInfo) msg.obj)
                                .getCategoryNormals();
                        fragment.categoryGroup.removeAllViews();
                        break;
                }

                updateTabs();

                // This is the page that is current after updateTabs, which may be a newly built
                // first page.
                if (currentFragment != null) {
                    currentFragment.resetLoadState();
                }
            }
        }
    }

    /**
     * Serves pages from the list it was given; since that is the fragment's own list, getCount
     * follows it when updateTabs refills it.
     */
    public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        private List<LiveChannelFragment> fragments;

        public ChannelPagerAdapter(FragmentManager fm, List<LiveChannelFragment> list) {
            super(fm);
            this.fragments = list;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
