/*
 * Builds the home screen: a pull-to-refresh list with pinned section headers whose first row is an
 * endlessly paging slide banner, followed by a pinned title row and an album grid for each
 * channel, and then a footer row. All data comes from the hosting MenuActivity's channelInfos and
 * slideInfos, which loadChannels copies into a new ChannelAdapter. Pulling in either direction
 * asks the activity to reload, and onResume rebuilds the list when the activity has set
 * mainInfoLoaded. The banner reports Integer.MAX_VALUE pages and maps each page position to a
 * slide by modulo. While the fragment is resumed and there are at least two slides, a Timer asks
 * the main-thread handler to advance one page every 5 seconds; the touch listener, the timer task
 * and the page listener coordinate through currentPosition, userTouching and lastTouchTime.
 */
package com.pridelix.easyvideo.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.MyApplication;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.image.DisplayConfig;
import com.pridelix.easyvideo.android.image.ImageLoader;
import com.pridelix.easyvideo.android.image.ImageWorker.OnImageErrorListener;
import com.pridelix.easyvideo.android.image.ResizingImageLoader;
import com.pridelix.easyvideo.android.http.ChannelInfo;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.SlideInfo;
import com.pridelix.easyvideo.android.views.LoginDialog;
import com.pridelix.easyvideo.android.views.MyViewPager;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.TitleSkin;
import com.handmark.pulltorefresh.library.PinnedSectionListView;
import com.handmark.pulltorefresh.library.PinnedSectionListView.PinnedSectionListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment{
	private ImageButton menuButton;
	private ImageButton searchButton;
	private ImageButton orderButton;
	PullToRefreshPinnedListView pullRefreshList;
	private PinnedSectionListView channelList;
	private Context context;
	private ChannelAdapter adapter;
	private LinearLayout indicatorLayout;
	private MyViewPager viewPager;
	/**
	 * Absolute ViewPager position, not a slide index; convert it with getSlideIndex. It outlives
	 * each banner view, so a rebuilt banner reopens on the same slide.
	 */
	private int currentPosition;
	private ImageLoader imageLoader;
	/**
	 * Non-null only while auto-scroll runs; startAutoScroll uses it as its "already running"
	 * guard.
	 */
	private Timer      timer     = null;
	private TimerTask  timerTask = null;
	/**
	 * Taken from activity.slideInfos in loadChannels and may be null; every banner method checks
	 * it before indexing.
	 */
	private List<SlideInfo> slides    = null;
	private MenuActivity activity;
	/**
	 * Set by the banner touch listener and read on the timer thread and in the handler, so
	 * automatic paging pauses during a touch and for 5 seconds after it ends.
	 */
	private boolean userTouching = false;
	private long lastTouchTime = 0;

	// Advances the banner by one page unless the user is touching it
	Handler handler = new Handler() {
		// Runs on the handler's thread, so the page change does not happen on the timer thread.
		// userTouching is checked again because a touch may start between the timer tick and
		// delivery of this message.
		public void handleMessage(android.os.Message msg) {
			if (!userTouching) {
				currentPosition++;
				// Valid pages run from 0 to Integer.MAX_VALUE - 1 because the banner reports
				// Integer.MAX_VALUE pages, so reaching the count wraps back to page 0.
				if (currentPosition == Integer.MAX_VALUE)
					currentPosition = 0;
				viewPager.setCurrentItem(currentPosition);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Maps an absolute pager position to a slide; for example, with 3 slides, position 7 gives 7 %
	 * 3 = 1. A null or empty slide list gives 0.
	 */
	private int getSlideIndex(int position) {
		if (slides == null || slides.size() <= 0)
			return 0;
		return position % slides.size();
	}
	/**
	 * Returns false without doing anything if a timer already exists. Otherwise it schedules a
	 * fresh task whose first run is 5000 ms after the call and which then repeats every 5000 ms.
	 */
	private boolean startAutoScroll() {
		if (timer != null)
			return false;
		if (timer == null)
			timer = new Timer();

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		if (timerTask==null)
		{
			timerTask = new TimerTask(){
				@Override
				public void run() {
					if (slides == null || viewPager == null || slides.size() <=0)
						return;
					if (userTouching)
						return;
					// Skips ticks that come within 5 seconds of the last touch release; for
					// example, a release at time t makes a tick at t + 3 s do nothing, and the
					// next tick at t + 8 s advances the page.
					if(System.currentTimeMillis() - lastTouchTime < 5000)
						return;
					handler.sendEmptyMessage(0);
				}
			};
		}
		if(timer != null && timerTask != null )
			timer.schedule(timerTask, 5000, 5000);
		return true;
	}
	/**
	 * Both fields are nulled as well as cancelled, because a cancelled java.util.Timer cannot be
	 * scheduled again; the next startAutoScroll then builds a new timer and task.
	 */
	private void stopAutoScroll() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		// The host activity must be a MenuActivity, or this cast throws. The fragment relies on
		// its fields (channelInfos, slideInfos, pending, mainInfoLoaded, carrierCheck) and its
		// navigation methods.
		activity = (MenuActivity) getActivity();
		context = getActivity();
		// Above API level 11 the list's images are loaded at 100 by 100; on older devices they are
		// loaded at 60 by 60.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) 
			imageLoader = new ResizingImageLoader(context, 100, 100);
		else
			imageLoader = new ResizingImageLoader(context, 60, 60);
		imageLoader.setDisplayConfig(DisplayConfig.create(context));
		imageLoader.setOnImageErrorListener(new OnImageErrorListener(){

			@Override
			public void onImageError(int status) {
				// Only error status 6 triggers action: a LoginDialog is built from the activity's
				// carrierCheck and runs its checks.
				if (status == 6) {
					LoginDialog dialog = new LoginDialog(activity, activity.carrierCheck);
					dialog.checkAndShowDialogs(false, false);
				}
			}
			
		});
		View view = inflater.inflate(R.layout.frame_home, null);
		menuButton = (ImageButton) view.findViewById(R.id.menu);
		searchButton = (ImageButton) view.findViewById(R.id.bt_search);
		searchButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.openSearch();
				
			}
		});
		orderButton = (ImageButton) view.findViewById(R.id.bt_order);
		orderButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,BusinessActivity.class);
				// The intent carries type "login" with the phone number and attribution code only
				// when carrierCheck exists and reports status 1; in every other case it carries
				// "logout". Because it is started from the activity with request code 1, the
				// result goes to the activity.
				if (activity.carrierCheck != null && activity.carrierCheck.getStatus() == 1) {
					intent.putExtra("type", "login");
					intent.putExtra("PhoneNumber", activity.carrierCheck.getPhoneNumber());
					intent.putExtra("AttributionCode", activity.carrierCheck.getAttributionCode());
				}else
					intent.putExtra("type", "logout");
				getActivity().startActivityForResult(intent, 1);
			}
			
		});
		pullRefreshList = (PullToRefreshPinnedListView) view.findViewById(R.id.myListView);
		// Both pull directions reload all of the main info through the activity, so there is no
		// paging here. The refresh spinner is stopped by onRefreshComplete in onResume.
		pullRefreshList.setOnRefreshListener(new OnRefreshListener2<PinnedSectionListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<PinnedSectionListView> refreshView) {
				activity.loadMainInfo();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<PinnedSectionListView> refreshView) {
				activity.loadMainInfo();
			}
		});
		channelList = pullRefreshList.getRefreshableView();
	    TitleSkin.applySkin(view, context);
	    menuButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((MenuActivity)getActivity()).toggleMenu();
			}
		});
	    // loadChannels uses whatever data the activity already holds. Clearing mainInfoLoaded
	    // afterwards stops the onResume that follows from building the list a second time.
	    loadChannels();
	    activity.mainInfoLoaded = false;
		return view;
	}
	@Override
	public void onPause() {
		MyApplication.clearActiveFragment(this);		
		// Stops the timer so no page ticks arrive while the fragment is not visible.
		stopAutoScroll();
		super.onPause();
	}
	@Override
	public void onResume() {
		MyApplication.setActiveFragment(this);
		// The activity sets this flag when new main info has arrived, so the list and slides are
		// rebuilt once and the flag is cleared.
		if (activity.mainInfoLoaded) {
			activity.mainInfoLoaded = false;
			loadChannels();
		}
		
		pullRefreshList.onRefreshComplete();
		// A single slide never auto-scrolls; the timer needs at least two slides.
		if (slides != null && slides.size() > 1)
			startAutoScroll();
		super.onResume();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}
	/**
	 * type 1 is a pinned channel title row; type 0 is a channel's grid row, and the banner and
	 * footer placeholders also use it.
	 */
	static class ChannelItem {

		public final int type;
		public ChannelInfo channel;
		public ChannelItem(int type, ChannelInfo channel) {
			this.type = type;
			this.channel = channel;
		}
	}
	/**
	 * Each call builds a new adapter, so the list is fully redrawn and the banner is inflated
	 * again. When channelInfos is null and the activity is not waiting on a load, an
	 * ErrorFrameFragment is shown with the name argument instead; while a load is pending, nothing
	 * happens.
	 */
	public void loadChannels() {
		if (activity.channelInfos != null) {
			List<ChannelInfo> channels = activity.channelInfos;
			slides = activity.slideInfos;
			if (channels != null) {
				adapter = new ChannelAdapter(context, channels);
				channelList.setAdapter(adapter);
			}
		}else{
			if (!activity.pending) {
				ErrorFrameFragment errorFragment = new ErrorFrameFragment();
				Bundle bundle = new Bundle();
				bundle.putString("name", "主页");
				activity.showFragmentWithArgs(errorFragment, bundle);
			}
		}
		
	}
	public class ChannelAdapter extends BaseAdapter implements PinnedSectionListAdapter{
		private LayoutInflater inflater;
		private Context context;

		private ArrayList<ChannelItem> items = new ArrayList<ChannelItem>();
		/**
		 * n channels give 2n + 2 items: banner, then header and grid per channel, then footer.
		 * With 3 channels there are 8 items, and positions 0 and 7 are the banner and footer.
		 * An empty list gives just the banner and the footer.
		 */
		public ChannelAdapter(Context context,List<ChannelInfo> channels) {
			inflater = LayoutInflater.from(context);
			// The first and last positions are placeholders for the banner and the footer
			ChannelItem item = new ChannelItem(0, null);
			// The same placeholder object is added at both ends; getView recognises the banner and
			// footer by position, not by this item.
			items.add(item);
			for (int i = 0; i < channels.size(); i++) {
				// A title row comes before its grid, so each pinned header sits directly above its
				// channel's albums.
				items.add(new ChannelItem(1, channels.get(i)));
				items.add(new ChannelItem(0, channels.get(i)));

			}
			items.add(item);
			this.context = context;
		}
		public ChannelItem getItemAt(int position){
			return items.get(position);
		}
		
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 1;
		}
		@Override
		public int getViewTypeCount() {
			// Only two view types exist, and the banner and footer report type 0 like grid rows.
			// As a result, a recycled banner or footer view can reach a grid row, which is why the
			// grid branch checks for the GridView.
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			return getItemAt(position).type;
		}
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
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
			// The banner is inflated again on every call for position 0, and a passed convertView
			// is ignored. createBannerView restores the page from currentPosition.
			if (position == 0)
				convertView = createBannerView();
			else 
			if (position == items.size() - 1) {
				convertView = inflater.inflate(R.layout.adapter_list_last, null);
			}
			else{
				ChannelItem item = getItemAt(position);
				if (item.type == 0) {
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.adapter_recommend, null);
					}
					ChannelInfo channel = item.channel;
					GridView gView = (GridView) convertView.findViewById(R.id.mygridView);
					// A recycled view of type 0 may be the banner or footer, which has no grid, so
					// a fresh grid layout is inflated in that case.
					if (gView == null) {
						convertView = inflater.inflate(R.layout.adapter_recommend, null);
						gView = (GridView) convertView.findViewById(R.id.mygridView);
					}
					if (channel != null) {
						String name = channel.getChannelName();
						// The four listed channel names get a 2-column grid using album mode 2.
						// Every other channel gets a 3-column grid using mode 1.
						if (name.equals("体育") || name.equals("音乐") || name.equals("娱乐") || name.equals("资讯")) {
							gView.setNumColumns(2);
							gView.setAdapter(new RankAlbumAdapter(context, channel.getRankAlbums(),2));
						}else {
							gView.setNumColumns(3);
							gView.setAdapter(new RankAlbumAdapter(context,channel.getRankAlbums(),1));
						}
						gView.setOnItemClickListener(new OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// The album is read from the grid's own adapter at the tapped
								// position; a null item opens nothing.
								Adapter adapter = parent.getAdapter();
								MovieInfo album = (MovieInfo) adapter.getItem(position);
								if (album != null) {
									activity.openMovieDetail(album);
								}
								
							}
						});
					}
				}else if (item.type == 1) {
					// The ListView only passes back a view of the same type, so a non-null
					// convertView here is an earlier title row.
					if(convertView == null){
						convertView = inflater.inflate(R.layout.adapter_recommend_title, null);
					}
					TextView name = (TextView) convertView.findViewById(R.id.channel_name);
					TextView more = (TextView) convertView.findViewById(R.id.more_info);
					
					final ChannelInfo channel = item.channel;
					
					if (channel != null) {
						name.setText(channel.getChannelName());
					}
					if (channel.getTitleImgUrl()!=null) {
						ImageView channelIcon = (ImageView) convertView.findViewById(R.id.icon_channel);
						// The loading image is set just before each display because the same
						// imageLoader is shared with RankAlbumAdapter, which sets its own
						// placeholder images.
						imageLoader.setLoadingImage(R.drawable.home_pinned_default);
						imageLoader.displayImage(channel.getTitleImgUrl(), channelIcon);
					}
					
					// The channel is stored as the view's tag, so the listener reads it from the
					// clicked view rather than holding onto this row's variable. A click opens
					// ChannelFragment with the channel's id and name and isSubscriptionsInfo set
					// to false.
					more.setTag(channel);
					more.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							final ChannelInfo item = (ChannelInfo) v.getTag();
							Bundle bundle = new Bundle();
							bundle.putBoolean("isSubscriptionsInfo", false);
							bundle.putInt("channelId", item.getId());
							bundle.putString("channelName", item.getChannelName());
							ChannelFragment channelFragment = new ChannelFragment();
							activity.showFragmentWithArgs(channelFragment, bundle);
						}
					});
					
					convertView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
				}else
					convertView = null;
			}
			return convertView;
		}

	}
	/**
	 * Fills one channel grid with album cells. Mode 1 is used for the 3-column grids and any other
	 * value for the 2-column grids; it chooses the cell height and placeholder image.
	 */
	public class RankAlbumAdapter extends BaseAdapter {
		List<MovieInfo> albums;
		LayoutInflater inflater;
		int columnCount;
		private RankAlbumAdapter(Context context,List<MovieInfo> channelAlbumList,int columnCount) {
			this.albums = channelAlbumList;
			inflater = LayoutInflater.from(context);
			this.columnCount = columnCount;
		}
		@Override
		public int getCount() {
			return albums == null ? 0 : albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every cell reports id 0; clicks are resolved by position through getItem.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.rank_album_item,null );
			}
			MovieInfo album = (MovieInfo)getItem(position);
			ImageView movieImg = (ImageView) convertView.findViewById(R.id.movie_image);
			TextView movieName = (TextView) convertView.findViewById(R.id.movie_name);
			TextView movieUpdate = (TextView) convertView.findViewById(R.id.movie_update);
			movieName.setText(album.getAlbumname());
			if (album.getUpdateTip() != null && album.getUpdateTip().length() > 0) {
				movieUpdate.setVisibility(View.VISIBLE);
				movieUpdate.setText(album.getUpdateTip());
			}else{
				movieUpdate.setVisibility(View.INVISIBLE);
			}
			int imgHeight;
			// Cell height comes from the screen height: with a screen height of 1920, mode 1 gives
			// 1920 / 4 = 480 pixels, and the other mode gives 1920 / 6 = 320.
			if (columnCount == 1) {
				imageLoader.setLoadingImage(R.drawable.movie_default_bg);
				imgHeight = ScreenMetrics.screenHeight/4;
			}else {
				imgHeight = ScreenMetrics.screenHeight/6;
				imageLoader.setLoadingImage(R.drawable.movie_default_bg_horizontal);
			}

			convertView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    imgHeight));
			imageLoader.displayImage(album.getPicurl(), movieImg);
			
			return convertView;
		}
		
	}
	/**
	 * Uses its own loader at 360 by 200 with the large placeholder, apart from the list's shared
	 * loader.
	 */
	public class BannerAdapter extends PagerAdapter {
		private ImageLoader imageLoader;
		public BannerAdapter(){
			imageLoader = new ResizingImageLoader(context, 360, 200);//设置图片ImageView/容器的大小(宽，高)
			imageLoader.setLoadingImage(R.drawable.movie_default_bg_large);//默认正在加载图片
			imageLoader.setDisplayConfig(DisplayConfig.create(context));
			
		}
		@Override
		public int getCount() {
			// With no slides the pager is empty; otherwise Integer.MAX_VALUE pages let the user
			// swipe in either direction almost without end.
			if (slides == null || slides.size() == 0)
				return 0;
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imgView = new ImageView(context);
			imageLoader.displayImage(slides.get(getSlideIndex(position)).getImgUrl(), imgView);  
			container.addView(imgView, 0);
			return imgView;
		}
	}
	/**
	 * Turns on the dot at slideIndex and turns off every other dot. This relies on addIndicators
	 * having added one child per slide, in slide order.
	 */
	public void updateIndicators(int slideIndex) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			if(slideIndex == i)
				indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.page_indicator_on);
			else
				indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.page_indicator_off);
		}
	}
	/**
	 * Adds one equal-weight dot per slide, all turned off; the caller then turns on the current
	 * one. slides must be non-null here.
	 */
	public void addIndicators(){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1.0f;
		for (int i = 0; i < slides.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(layoutParams);
			imageView.setBackgroundResource(R.drawable.page_indicator_off);
			indicatorLayout.addView(imageView);
		}
	}
	/**
	 * Each call inflates a new banner and reassigns indicatorLayout and viewPager, so the handler
	 * and updateIndicators always act on the latest banner.
	 */
	public View createBannerView(){
		View view = ((LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.view_page_item, null);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.frame_pages);
		viewPager = (MyViewPager) view.findViewById(R.id.viewpager);
		final TextView pageText = (TextView) view.findViewById(R.id.page_text);
		// Tells a tap from a drag with an 8-pixel threshold on raw coordinates. For example, a
		// press at x = 100 released at x = 106, with no move beyond 8 pixels, counts as a tap. The
		// listener returns false so the ViewPager still handles swipes.
		viewPager.setOnTouchListener(new OnTouchListener(){
			int downX;
			int downY;
			boolean moved = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					userTouching = true;
					moved = false;
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int currentX = (int) event.getRawX();
					int currentY = (int) event.getRawY();
					int disparityX = currentX - downX;
					int disparityY = currentY - downY;
					if (Math.abs(disparityX) > 8 || Math.abs(disparityY) > 8) {
						moved = true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				{
					userTouching = false;
					// A cancelled gesture still starts the 5-second pause before automatic paging
					// resumes.
					lastTouchTime = System.currentTimeMillis();
				}
					break;
				case MotionEvent.ACTION_UP:
				{
					userTouching = false;
					lastTouchTime = System.currentTimeMillis();
					if (moved || slides == null || slides.size() <= 0)
						return false;
					// A tap opens the current slide, if there is one, as a MovieInfo that carries
					// only the album id and name.
					MovieInfo album = new MovieInfo();
					// The slide comes from currentPosition, which onPageSelected keeps current.
					SlideInfo info = slides.get(getSlideIndex(currentPosition));
					album.setAlbumid(info.getAlbumid());
					album.setAlbumname(info.getName());
					activity.openMovieDetail(album);
				}
					break;
				}
				return false;
			}
		});
		
		if (slides != null && slides.size() > 0) {
			BannerAdapter adapter = new BannerAdapter();
			// The title, page and lit dot are restored from currentPosition, so a rebuilt banner
			// shows the same slide it showed before.
			pageText.setText(slides.get(getSlideIndex(currentPosition)).getName());
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(currentPosition);
			// setIntecept is given false for any slide other than index 0. onPageSelected applies
			// the same rule whenever the page changes.
			if (getSlideIndex(currentPosition) != 0)
				viewPager.setIntecept(false);
			addIndicators();
			indicatorLayout.getChildAt(getSlideIndex(currentPosition)).setBackgroundResource(R.drawable.page_indicator_on);
		}
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				if (getSlideIndex(position) == 0)
					viewPager.setIntecept(true);
				else
					viewPager.setIntecept(false);
				// Runs for both user swipes and timer advances, so the timer always continues from
				// the page the user left.
				currentPosition = position;
				pageText.setText(slides.get(getSlideIndex(currentPosition)).getName());
				updateIndicators(getSlideIndex(currentPosition));
			}	
		});
		return view;
	}
}
