/*
 * Shows a grid of videos for one subscription, passed in as JSON in the "MyBookSubscription"
 * intent extra. onCreate reads the subscription's query type, channel and query id, then starts a
 * SubscriptionQueryTask. It also wires pull-to-refresh: pull-down reloads and pull-up requests
 * more, with CategoryTask for type 2 or MovieListTask for type 3. Every task reports back through
 * MessageHandler, which stores or merges the result, ends the refresh and calls bindData to update
 * the grid. The loading flag is set on pull-down and cleared in finishRefresh, and it is what
 * tells the handler to replace the list rather than append to it.
 */
package com.pridelix.easyvideo.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.adapter.AlbumRankAdapter;
import com.pridelix.easyvideo.android.fragment.ToastHelper;
import com.pridelix.easyvideo.android.http.CategoryNormals;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.SubscriptionsInfo;
import com.pridelix.easyvideo.android.task.CategoryTask;
import com.pridelix.easyvideo.android.task.MovieListTask;
import com.pridelix.easyvideo.android.task.SubscriptionQueryTask;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.views.TitleSkin;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyBookCategory extends BaseActivity {

	private Context context;
	private View rootView;
	private ImageButton backButton;
	private ImageButton searchButton;
	private TextView titleText;
	private PullToRefreshGridView pullToRefreshGrid;
	private GridView gridView;
	private RelativeLayout progressFrame;

	private AlbumRankAdapter adapter;
	private List<MovieInfo> movies;
	/**
	 * Last raw result from a task; its shape follows queryType: a CategoryNormals for 2, a
	 * List<MovieInfo> for 3.
	 */
	private Object data;

	private MessageHandler handler;
	private int channelId;
	private int queryId;
	private int queryType;
	private SubscriptionsInfo subscription;
	private String queryParams;
	/**
	 * True only between the start of a pull-down and finishRefresh. Pull-up never sets it, so a
	 * pull-up result is appended while a pull-down result clears the list first.
	 */
	private boolean loading = false;

	/**
	 * 返回事件
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitApp();
		}
	};
	
	/**
	 * 专辑点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Takes the adapter's item at the tapped position; a null item opens nothing.
			MovieInfo info = (MovieInfo) parent.getAdapter().getItem(position);
			if (info != null) {
				Intent intent = new Intent(context, NewMovieDetail.class);
				intent.putExtra("movieInfo", info);
				startActivity(intent);
			}
		}
	};

	/**
	 * 绑定数据源
	 */
	private void bindData() {
		if (data != null) {
			// Any other queryType leaves movies as it was, so the grid keeps its old contents.
			switch (queryType) {
			case 2:
				movies = ((CategoryNormals) data).getAlbumList();
				break;
			case 3:
				movies = (List<MovieInfo>) data;
				break;
			}

			// The adapter is built once, from the first non-null list; later calls only notify it
			// of changes.
			if (movies != null && adapter == null) {
				adapter = new AlbumRankAdapter(context, movies);
				gridView.setAdapter(adapter);
			}
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * GridView刷新完成
	 */
	private void finishRefresh() {
		// Runs after every task reply; without it loading would stay true and every later
		// pull-down would be ignored.
		pullToRefreshGrid.onRefreshComplete();
		loading = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		handler = new MessageHandler(this);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.channel_category, null);
		setContentView(rootView);

		// 标题
		titleText = (TextView) findViewById(R.id.channel_type);

		pullToRefreshGrid = (PullToRefreshGridView) findViewById(R.id.gridView);
		gridView = pullToRefreshGrid.getRefreshableView();
		gridView.setOnItemClickListener(itemClickListener);
		pullToRefreshGrid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// A pull-down that starts while another pull-down request is still pending
						// is dropped.
						if (!loading) {
							loading = true;
							// 下拉刷新
							if (queryType == 2) {
								// 查询专辑
								new CategoryTask(context, handler, queryId, 2)
										.execute(new Void[0]);
							} else if (queryType == 3) {
								// 查询视频
								new MovieListTask(context, handler, queryParams,
										channelId, 2).execute(new Void[0]);
							} else {
								// nothing to load: end the pull at once
								finishRefresh();
							}
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 上拉加载更多
						if (adapter != null) {
							// The next-page argument is the current item count plus 2; with 10
							// items shown the task gets 12. Pull-down always passes a fixed 2 in
							// the same place.
							int page = adapter.getCount() + 2;
							// 加载更多
							if (queryType == 2) {
								// 查询专辑
								new CategoryTask(context, handler, queryId, page)
										.execute(new Void[0]);
							} else if (queryType == 3) {
								// 查询视频
								new MovieListTask(context, handler, queryParams,
										channelId, page).execute(new Void[0]);
							}
						} else {
							// Nothing has been loaded yet, so there is nothing to extend; the pull
							// indicator is closed at once.
							finishRefresh();
						}
					}
				});

		backButton = (ImageButton) findViewById(R.id.bt_back);
		searchButton = (ImageButton) findViewById(R.id.bt_search);
		searchButton.setVisibility(View.GONE);

		progressFrame = (RelativeLayout) findViewById(R.id.frame_progress);

		// 获得栏目项
		String subJson = getIntent().getStringExtra("MyBookSubscription");
		// With a missing or empty extra, subscription stays null: no task starts, no title is set,
		// and both pull directions just close at once.
		if (!TextUtils.isEmpty(subJson)) {
			subscription = JsonUtils.parseObject(subJson,
					SubscriptionsInfo.class);
		}

		// 判断是否获得到栏目
		if (subscription != null) {
			// 赋值栏目参数
			queryType = subscription.getQueryType();
			channelId = subscription.getChannelId();
			queryId = subscription.getQueryId();
			// MovieListTask receives the id as this query string, while CategoryTask takes queryId
			// directly.
			queryParams = "ids=" + queryId;
			// 开始异步加载
			new SubscriptionQueryTask(context, handler, subscription)
					.execute(new Void[0]);
			// 绑定标题
			titleText.setText(subscription.getName());
		}

		backButton.setOnClickListener(backClickListener);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 应用皮肤
		TitleSkin.applySkin(rootView, context);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Handler主线程与异步更新分离
	 */
	static class MessageHandler extends Handler {
		/**
		 * Held weakly so a queued message does not keep a finished activity in memory; a message
		 * arriving after the activity is collected does nothing.
		 */
		WeakReference<MyBookCategory> mActivity;

		public MessageHandler(MyBookCategory category) {
			mActivity = new WeakReference<MyBookCategory>(category);
		}

		@Override
		public void handleMessage(Message msg) {
			MyBookCategory activity = mActivity.get();

			if (activity != null) {
				// 数据加载完毕隐藏进度条
				activity.progressFrame.setVisibility(View.GONE);

				switch (msg.what) {
				// what 0 replaces data outright and binds it.
				case 0:
					activity.data = msg.obj;
					activity.bindData();
					break;
				// what 1 merges a page into the current list, reading the page from msg.obj by the
				// same queryType rule that bindData uses.
				case 1:
					List<MovieInfo> mList = null;
					if (activity.queryType == 2) {
						// 查询专辑
						mList = ((CategoryNormals) msg.obj).getAlbumList();
					} else if (activity.queryType == 3) {
						// 查询视频
						mList = (List<MovieInfo>) msg.obj;
					}

					// mList must be non-null. With no list yet (the first load failed or brought
					// none) the page becomes the data that bindData shows.
					if (activity.movies == null) {
						activity.data = msg.obj;
						break;
					}
					// Only pull-down sets this, so a pull-down reply replaces the list and a
					// pull-up reply is appended to it.
					if (activity.loading) {
						// 下拉刷新清空旧数据
						activity.movies.clear();
					}

					for (MovieInfo m : mList) {
						activity.movies.add(m);
					}
					break;
				// Shows a failure toast and leaves data unchanged.
				case 4:
					// 提示更新失败
					new ToastHelper(activity)
							.showToast("\u66f4\u65b0\u6570\u636e\u5931\u8d25");
					break;
				default:
					break;
				}
				// Runs for every message, including failures and unknown codes, so the indicator
				// closes and loading is cleared before the grid is rebound.
				activity.finishRefresh();
				activity.bindData();
				super.handleMessage(msg);
			}
		}
	}
}
