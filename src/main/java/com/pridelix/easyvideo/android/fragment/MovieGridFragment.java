/*
 * Shows one category's movies in a pull-to-refresh grid placed inside a ChannelFragment, starting
 * from the list passed in the arguments. A pull down runs CategoryTask with 2 as its last
 * argument, and a pull up runs it with the current item count plus 2. MovieHandler merges the
 * result into the parent's matching category list, clearing that list first on a pull down and
 * appending on a pull up. It then resets the pull state through finishRefresh and notifies the
 * adapter. The loading and loadingMore flags record which pull is in progress.
 */
package com.pridelix.easyvideo.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.adapter.AlbumGridAdapter;
import com.pridelix.easyvideo.android.http.CategoryNormals;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.task.CategoryTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 细分栏目页面
 */
public class MovieGridFragment extends Fragment
{
	private MenuActivity menuActivity;
	private ChannelFragment parentFragment;
	private ToastHelper toaster;
	private GridView grid;
	private PullToRefreshGridView refreshView;
	private AlbumGridAdapter adapter;
	private List<MovieInfo> movies;
	private String channelName;
	private MovieHandler movieHandler;
	/**
	 * The category id, read from the arguments, is sent with every CategoryTask and matched
	 * against the parent's categories in the handler.
	 */
	private int checkedId;
	/**
	 * loading is set only by a pull down, and it makes the handler clear the category's list
	 * before adding results. loadingMore marks a pull up, and finishRefresh uses it to trigger a
	 * scroll.
	 */
	private boolean loading = false, loadingMore = false;

	/**
	 * 实例化对象
	 * @param id 分类ID
	 * @param title 分类标题
	 * @param albums 分类下的影片列表
	 */
	public static MovieGridFragment newInstance(int id, String title, ArrayList<MovieInfo> albums)
	{
		// onCreateView reads these arguments back under the same three keys.
		MovieGridFragment normalFragment = new MovieGridFragment();
		Bundle args = new Bundle();
		args.putInt("checkedId", id);
		args.putString("channelName", title);
		args.putParcelableArrayList("albumList", albums);
		normalFragment.setArguments(args);
		return normalFragment;
	}

	/**停止刷新状态*/
	public void finishRefresh()
	{
		// After a pull up the grid scrolls 80 pixels over 2000 ms so the newly added rows come
		// into view. loading is cleared even when the view is gone.
		if (refreshView != null)
		{
			refreshView.onRefreshComplete();
			if (loadingMore)
			{
				loadingMore = false;
				refreshView.getRefreshableView().smoothScrollBy(80, 2000);
			}
		}
		loading = false;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		menuActivity = (MenuActivity) getActivity();
		toaster = new ToastHelper(menuActivity);
		// The parent must be a ChannelFragment, because the handler merges results into that
		// parent's category list.
		parentFragment = (ChannelFragment) getParentFragment();
		movieHandler = new MovieHandler(this);
		checkedId = getArguments().getInt("checkedId");
		channelName = getArguments().getString("channelName");
		movies = getArguments().getParcelableArrayList("albumList");
		View rootView = inflater.inflate(R.layout.adapter_viewpage, null);
		refreshView = (PullToRefreshGridView) rootView.findViewById(R.id.gridView);
		grid = refreshView.getRefreshableView();
		grid.setOnItemClickListener(itemClickListener);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				// The flag stops a second pull down from starting another task until finishRefresh
				// clears it.
				if (!loading)
				{
					loading = true;
					CategoryTask categoryTask = new CategoryTask(menuActivity, movieHandler, checkedId, 2);
					categoryTask.execute(new Void[0]);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				loadingMore = true;
				ListAdapter adapter = grid.getAdapter();
				if (adapter != null)
				{
					// When the grid has no adapter, no task is started and the pull is never
					// completed.
					int itemCount = adapter.getCount();
					CategoryTask categoryTask = new CategoryTask(menuActivity, movieHandler, checkedId, itemCount + 2);
					categoryTask.execute(new Void[0]);
				}
			}
		});
		adapter = new AlbumGridAdapter(menuActivity, movies);
		if (grid != null)
		{
			// These four channel names get display mode 2 in two columns, and every other channel
			// gets mode 1 in three columns.
			if (channelName.equals("体育") || channelName.equals("音乐") || channelName.equals("娱乐") || channelName.equals("资讯"))
			{
				adapter.setDisplayMode(2);
				grid.setNumColumns(2);
			} else
			{
				adapter.setDisplayMode(1);
				grid.setNumColumns(3);
			}
			grid.setAdapter(adapter);
		}
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A tapped movie opens the detail view through MenuActivity.
			MovieInfo movie = (MovieInfo) parent.getAdapter().getItem(position);
			if (movie != null)
			{
				menuActivity.openMovieDetail(movie);
			}
		}
	};

	static class MovieHandler extends Handler
	{
		WeakReference<MovieGridFragment> fragmentRef;

		public MovieHandler(MovieGridFragment fragment)
		{
			fragmentRef = new WeakReference<MovieGridFragment>(fragment);
		}

		/**
		 * Holds the fragment weakly, like the other task handlers, so a late result does nothing
		 * once the fragment has been collected.
		 */
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			MovieGridFragment fragment = fragmentRef.get();
			if (fragment != null)
			{
				switch (msg.what)
				{
				case 1:
					// 影片列表
					CategoryNormals categoryNormal = (CategoryNormals) msg.obj;
					// An empty result leaves the current list unchanged and only tells the user
					// that there is no more data.
					if (categoryNormal.getAlbumList().size() == 0)
					{
						fragment.toaster.showToast("没有更多数据！");
					} else
					{
						// Finds the parent's category with the same id and merges into that shared
						// list, so the parent keeps the data when this page is recreated.
						List<CategoryNormals> categories = fragment.parentFragment.getCategories();
						if (categories != null)
						{
							for (int i = 0; i < categories.size(); i++)
							{
								CategoryNormals category = categories.get(i);
								// 刷新时重置此列表数据，加载更多则加载数据到此条目下
								if (category.getId() == categoryNormal.getId())
								{
									if (fragment.loading)
									{
										category.getAlbumList().clear();
									}
									for (MovieInfo info : categoryNormal.getAlbumList())
									{
										category.getAlbumList().add(info);
									}
									// 保持数据一致
									fragment.movies = (ArrayList<MovieInfo>) category.getAlbumList();
									break;
								}
							}
						}
					}
					break;
				// Code 4 reports a failed load and keeps the existing movies.
				case 4:
					fragment.toaster.showToast("加载更新失败");
					break;
				}
				// Every message code ends the pull state and redraws the grid, whether the load
				// succeeded or not.
				fragment.finishRefresh();
				if (fragment.adapter != null)
				{
					fragment.adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
