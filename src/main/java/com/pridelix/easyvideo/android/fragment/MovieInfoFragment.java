/*
 * Shows a movie's detail panels inside the NewMovieDetail host: a row of tab buttons built at
 * runtime switches between an episode panel, a profile panel and a related-albums grid, and a
 * horizontal strip lists sources. The host pushes data in through showMovieInfo,
 * setupListsAndTabs, showSources and onMovieLoaded. Clicks go back to the host through
 * playEpisode, playRelatedMovie, switchSource and requestFlowOrder. Related albums are fetched by
 * MovieListTask2, whose result messages reach MovieHandler; the handler edits the shared movies
 * list and then calls finishRefresh and refreshRelativeView. The loading, pullingUp and firstLoad
 * flags are shared by the pull listeners, onMovieLoaded and the handler, and they decide whether a
 * result replaces or extends the list.
 */
package com.pridelix.easyvideo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.NewMovieDetail;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.adapter.MovieListAdapter2;
import com.pridelix.easyvideo.android.adapter.MovieSeriesAdapter;
import com.pridelix.easyvideo.android.adapter.RelativeAlbumAdapter;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.MovieSimplesInfo;
import com.pridelix.easyvideo.android.http.SourceInfo;
import com.pridelix.easyvideo.android.task.MovieListTask2;
import com.pridelix.easyvideo.android.utils.SourceUtils;
import com.pridelix.easyvideo.android.views.HorizontalListView;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.TextViewEx;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.List;

public class MovieInfoFragment extends Fragment
{
	NewMovieDetail detailActivity;
	LayoutInflater inflater;

	TextView titleView;

	MovieSeriesAdapter seriesAdapter;

	private View seriesTab, profileTab, relativeTab;

	/**
	 * Chooses the layout mode. 3 shows the rank list, 1 shows the series grid, and 2 drops the
	 * episode button and shows the director. Any other value checks the series button without
	 * making either list visible. Set it before setupListsAndTabs or showMovieInfo, since both
	 * read it.
	 */
	int contentType = 1;

	private GridView seriesGrid;

	private ListView rankList;

	private HorizontalListView sourceList;

	private RadioGroup tabGroup;

	private GridView relatedGrid;
	private TextView noRelativeText;

	private TextView reloadView;
	private View errorFrame;
	private RelativeLayout progressFrame;

	PullToRefreshGridView refreshGrid;
	private RelativeAlbumAdapter relatedAdapter;
	private MovieListAdapter2 rankAdapter;
	private MovieHandler movieHandler;

	/**
	 * The handler may replace, clear or append to this list, and relatedAdapter wraps the same
	 * instance, so changes appear after a notify without rebuilding the adapter.
	 */
	private List<MovieInfo> movies;
	/**
	 * pullingUp marks a pull-up so finishRefresh can nudge the grid. loading is true while a
	 * pull-down or first load is outstanding, and it makes the handler clear the list before
	 * adding results. firstLoad stays true until the first result message has been handled.
	 */
	private boolean pullingUp = false;
	private boolean loading = false;
	private boolean firstLoad = true;

	private SpannableString buildRetryText()
	{
		SpannableString ret = new SpannableString("加载失败，重新加载");
		// The retry span covers characters 5 to 9, the last four of the nine-character text, while
		// the colour span from 0 to 9 tints all of it; both offsets depend on this exact string
		// length.
		ret.setSpan(new RetrySpan(retryClickListener), 5, 9,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.setSpan(new ForegroundColorSpan(Color.rgb(250, 100, 80)), 0, 9,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ret;
	}

	/**
	 * After a pull-up, the grid is nudged 80 px over 2000 ms. Clearing loading lets the next
	 * pull-down, pull-up or first load start.
	 */
	private void finishRefresh()
	{
		if (refreshGrid != null)
		{
			refreshGrid.onRefreshComplete();
			if (pullingUp)
			{
				pullingUp = false;
				refreshGrid.getRefreshableView().smoothScrollBy(80, 2000);
			}
		}
		loading = false;
	}

	public void clearSelection()
	{
		// Passing -1 removes the highlight. When contentType is 3 but rankAdapter is null, the
		// series adapter is cleared instead.
		if (contentType == 3 && rankAdapter != null)
		{
			rankAdapter.setSelectedPosition(-1);
			rankAdapter.notifyDataSetChanged();
		} else if (seriesAdapter != null)
		{
			seriesAdapter.setSelectedPosition(-1);
			seriesAdapter.notifyDataSetChanged();
		}

	}

	public void setContentType(int contentType)
	{
		this.contentType = contentType;
	}

	public void showMovieInfo(MovieInfo movie)
	{
		if (movie != null)
		{
			TextView scoreView = (TextView) profileTab
					.findViewById(R.id.movie_score);
			TextView actorsView = (TextView) profileTab
					.findViewById(R.id.movie_actors);
			TextView updateTipView = (TextView) profileTab
					.findViewById(R.id.movie_update_tip);
			TextView dateView = (TextView) profileTab
					.findViewById(R.id.movie_date);
			TextView typeView = (TextView) profileTab
					.findViewById(R.id.movie_type);
			TextViewEx profileView = (TextViewEx) profileTab
					.findViewById(R.id.movie_profile);

			// Each field writes its label with the value, or a fixed fallback when the value is
			// null or empty. The description is the exception: it keeps its previous text when
			// empty.
			if (movie.getTags() != null && movie.getTags().length() > 0)
			{
				typeView.setText("类型： " + movie.getTags());
			} else
			{
				typeView.setText("类型：不详  ");
			}
			if (movie.getAlbumdesc() != null && movie.getAlbumdesc().length() > 0)
			{
				// Html.fromHtml followed by toString strips the markup, so only plain text reaches
				// the view.
				profileView.setContentText(Html.fromHtml(movie.getAlbumdesc()).toString(), true);
			}
			// Only contentType 2 shows the director in this slot; every other type shows the
			// update tip.
			if (contentType == 2)
			{
				if (movie.getDirector() != null
						&& movie.getDirector().length() > 0)
				{
					updateTipView.setText("导演： " + movie.getDirector());
				} else
				{
					updateTipView.setText("导演：不详 ");
				}
			} else
			{

				if (movie.getUpdateTip() != null
						&& movie.getUpdateTip().length() > 0)
				{
					updateTipView.setText("集数： " + movie.getUpdateTip());
				} else
				{
					updateTipView.setText("集数：不详  ");
				}

			}

			if (movie.getCredits() != null && movie.getCredits().length() > 0)
			{
				actorsView.setText("演员：" + movie.getCredits());
			} else
			{
				actorsView.setText("演员：不详 ");
			}

			if (movie.getDate() != null && movie.getDate().length() > 0)
			{
				dateView.setText("年代：" + movie.getDate());
			} else
			{
				dateView.setText("年代：不详 ");
			}

			// A score of zero or below counts as missing.
			if (movie.getFloatScore() <= 0)
			{
				scoreView.setText("评分：不详");
			} else
			{
				scoreView.setText("评分：" + movie.getFloatScore());
			}
		}
	}

	/**
	 * Each call rebuilds the three buttons of tabGroup. The series
	 * and rank adapters share the same movies list.
	 */
	public void setupListsAndTabs(List<MovieSimplesInfo> movies)
	{
		// The fixed ids 110, 111 and 112 given below are the values tabChangeListener matches, so
		// each button must keep its id.
		tabGroup.removeAllViews();
		seriesAdapter = new MovieSeriesAdapter(detailActivity,
				movies, false);
		seriesGrid.setAdapter(seriesAdapter);

		rankAdapter = new MovieListAdapter2(
				detailActivity, movies);
		rankList.setAdapter(rankAdapter);

		// Each button takes a third of the screen width.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				ScreenMetrics.screenWidth / 3, RadioGroup.LayoutParams.MATCH_PARENT);

		RadioButton buttonSeries = (RadioButton) inflater.inflate(
				R.layout.radio_button_rank, null);
		buttonSeries.setId(110);
		buttonSeries.setText("剧集");
		tabGroup.addView(buttonSeries, params);

		RadioButton buttonProfile = (RadioButton) inflater.inflate(
				R.layout.radio_button_rank, null);
		buttonProfile.setId(111);
		buttonProfile.setText("简介");
		tabGroup.addView(buttonProfile, params);

		RadioButton buttonRelative = (RadioButton) inflater.inflate(
				R.layout.radio_button_rank, null);
		buttonRelative.setId(112);
		buttonRelative.setText("相关");
		tabGroup.addView(buttonRelative, params);

		// Checking a button fires tabChangeListener, which shows the matching panel. For type 2
		// the series button is removed, so the profile button is checked instead.
		if (contentType == 3)
		{
			rankList.setVisibility(View.VISIBLE);
			tabGroup.check(110);
		} else if (contentType == 1)
		{
			seriesGrid.setVisibility(View.VISIBLE);
			tabGroup.check(110);
		} else if (contentType == 2)
		{
			params.width = ScreenMetrics.screenWidth / 2;
			tabGroup.removeView(buttonSeries);
			tabGroup.check(111);
		} else
		{
			tabGroup.check(110);
		}

	}

	public void showSources(List<SourceInfo> sources, int selected)
	{
		// The selected id is set after the adapter is attached, and the notify redraws the rows so
		// the matching source gets the highlighted background.
		SourceAdapter adt = new SourceAdapter(getActivity(), sources);
		sourceList.setAdapter(adt);
		adt.setSelectedSourceId(selected);
		adt.notifyDataSetChanged();
	}

	public void setFirstLoad(boolean value)
	{
		// Setting true lets the next onMovieLoaded request the related list again, provided no
		// load is running.
		firstLoad = value;
	}

	public void initRelativeGrid()
	{
		noRelativeText = (TextView) relativeTab
				.findViewById(R.id.no_relative_text);
		refreshGrid = (PullToRefreshGridView) relativeTab
				.findViewById(R.id.gridView);
		// The pull-to-refresh wrapper holds the real GridView; item clicks and column counts go to
		// that inner view.
		relatedGrid = refreshGrid.getRefreshableView();
		relatedGrid.setOnItemClickListener(relatedItemClick);
		refreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> view)
			{
				// Setting loading guards against overlapping reloads. It also makes the handler
				// replace the list instead of appending to it. Without movie info the pull ends.
				if (loading == false)
				{
					loading = true;
					MovieInfo info = detailActivity.getMovieInfo();
					if (info != null)
					{
						new MovieListTask2(relativeTab.getContext(),
								movieHandler, info.getAlbumid(), 0).execute();
					} else
					{
						finishRefresh();
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> view)
			{
				// Like pull-down it starts nothing while a load runs. It passes the current item
				// count where pull-down passes 0. A pull that sends nothing ends at once.
				pullingUp = true;
				// This path never sets loading, so the handler appends the results instead of
				// clearing the list. The adapter count is passed on: with 18 items shown, the task
				// receives 18. When nothing is sent, pullingUp stays set until a later
				// finishRefresh clears it.
				ListAdapter adt = relatedGrid.getAdapter();
				if (adt != null && loading == false)
				{
					MovieInfo info = detailActivity.getMovieInfo();
					if (info != null)
					{
						new MovieListTask2(relativeTab.getContext(),
								movieHandler, info.getAlbumid(), adt.getCount())
								.execute();
						return;
					}
				}
				view.onRefreshComplete();
			}
		});
	}

	public void selectItem(int index)
	{
		// Only types 3 and 1 have a selectable list; every other type ignores the call.
		if (contentType == 3)
		{
			if (rankAdapter != null)
			{
				rankAdapter.setSelectedPosition(index);
				rankAdapter.notifyDataSetChanged();
			}
		} else if (contentType == 1)
		{
			if (seriesAdapter != null)
			{
				seriesAdapter.setSelectedPosition(index);
				seriesAdapter.notifyDataSetChanged();
			}
		}
	}

	public void onMovieLoaded(MovieInfo movieInfo)
	{
		long categoryId = movieInfo.getCategoryid();
		// These three category ids get a two-column grid; all others get three columns.
		if (categoryId == 10005L
				|| categoryId == 10008L
				|| categoryId == 10011L)
			relatedGrid.setNumColumns(2);
		else
			relatedGrid.setNumColumns(3);

		// A request is sent only on the first load and only while no other load runs. Later calls
		// with a non-empty list just redraw. With an empty list after the first load, nothing
		// happens here.
		if (movies == null || movies.size() <= 0 || firstLoad)
		{
			if (loading == false && firstLoad)
			{
				// Setting loading here makes the handler treat the reply as a replacement for the
				// list.
				loading = true;
				setProgressVisible(View.VISIBLE);
				new MovieListTask2(relativeTab.getContext(), movieHandler,
						movieInfo.getAlbumid(), 0).execute();
			}
		} else
		{
			refreshRelativeView();
		}
	}

	public void refreshRelativeView()
	{
		// && binds tighter than ||, so once firstLoad is false this branch runs even with a null
		// or empty list. The empty-state text therefore appears only when the first reply brings
		// nothing, because the handler calls this method before it clears firstLoad.
		if (movies != null && movies.size() > 0 || !firstLoad)
		{
			noRelativeText.setVisibility(View.INVISIBLE);
			// The adapter is built over the movies list current at that time. Later calls only
			// notify it; the handler drops it when a new list takes the place of a null one.
			if (relatedAdapter == null)
			{
				relatedAdapter = new RelativeAlbumAdapter(
						relativeTab.getContext(), movies, detailActivity
								.getMovieInfo().getCategoryid());
				relatedGrid.setAdapter(relatedAdapter);
			} else
			{
				relatedAdapter.notifyDataSetChanged();
			}
		} else
		{
			noRelativeText.setVisibility(View.VISIBLE);
			refreshGrid.setVisibility(View.GONE);
		}
		// The host receives the same list, possibly null, on both branches.
		detailActivity.showRelatedMovies(movies);
	}

	public void setErrorVisible(int visibility)
	{
		if (errorFrame != null)
		{
			errorFrame.setVisibility(visibility);
		}
	}

	public void setProgressVisible(int visibility)
	{
		if (progressFrame != null)
		{
			progressFrame.setVisibility(visibility);
		}
	}

	/**
	 * 宿主Activity必须是NewMovieDetail
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			detailActivity = (NewMovieDetail) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The inflater is kept for setupListsAndTabs, which inflates the tab buttons later.
		this.inflater = inflater;
		View root = inflater.inflate(R.layout.frame_movie_info, null);
		errorFrame = root.findViewById(R.id.frame_error);
		progressFrame = (RelativeLayout) root.findViewById(R.id.frame_progress);

		reloadView = (TextView) root.findViewById(R.id.reload);
		SpannableString sp = buildRetryText();
		reloadView.setText(sp);
		// LinkMovementMethod routes touches to the ClickableSpan; without it the retry text cannot
		// be clicked.
		reloadView.setMovementMethod(LinkMovementMethod.getInstance());

		seriesTab = root.findViewById(R.id.tab_series);
		profileTab = root.findViewById(R.id.tab_profile);
		relativeTab = root.findViewById(R.id.tab_relative);
		tabGroup = (RadioGroup) root.findViewById(R.id.radio_group);
		titleView = (TextView) profileTab.findViewById(R.id.title);
		tabGroup.setOnCheckedChangeListener(tabChangeListener);
		sourceList = (HorizontalListView) root
				.findViewById(R.id.frame_icon);

		seriesGrid = (GridView) seriesTab.findViewById(R.id.series_gridView);
		seriesGrid.setOnItemClickListener(seriesItemClick);
		rankList = (ListView) seriesTab.findViewById(R.id.listView);
		rankList.setOnItemClickListener(seriesItemClick);
		// The handler must exist before initRelativeGrid and onMovieLoaded run, since both can
		// start tasks that report to it.
		movieHandler = new MovieHandler(this);

		initRelativeGrid();

		// When the host already holds movie info, the related list loads now; otherwise nothing
		// loads until onMovieLoaded is called.
		MovieInfo info = detailActivity.getMovieInfo();
		if (info != null)
		{
			onMovieLoaded(info);
		}

		return root;
	}

	AdapterView.OnItemClickListener seriesItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			// The series grid and the rank list share this listener and are built over the same
			// list, so a position means the same episode in either view.
			detailActivity.playEpisode(position, false);
		}
	};

	AdapterView.OnItemClickListener relatedItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			detailActivity.playRelatedMovie(position);
		}
	};

	RadioGroup.OnCheckedChangeListener tabChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Ids other than 110, 111 and 112 leave all three panels unchanged.
			if (checkedId == 110)
			{
				seriesTab.setVisibility(View.VISIBLE);
				profileTab.setVisibility(View.GONE);
				relativeTab.setVisibility(View.GONE);
			} else if (checkedId == 111)
			{
				seriesTab.setVisibility(View.GONE);
				profileTab.setVisibility(View.VISIBLE);
				relativeTab.setVisibility(View.GONE);
			} else if (checkedId == 112)
			{
				seriesTab.setVisibility(View.GONE);
				profileTab.setVisibility(View.GONE);
				relativeTab.setVisibility(View.VISIBLE);
			}
		}
	};

	View.OnClickListener retryClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The error frame is hidden before the host is asked to retry with
			// requestFlowOrder(0).
			setErrorVisible(View.GONE);
			detailActivity
					.requestFlowOrder(0);
		}

	};

	/**
	 * ClickableSpan already declares onClick(View), so that one method serves both types and
	 * forwards to the wrapped listener.
	 */
	class RetrySpan extends ClickableSpan implements
			android.view.View.OnClickListener
	{
		private final android.view.View.OnClickListener listener;

		public RetrySpan(android.view.View.OnClickListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onClick(View v)
		{
			listener.onClick(v);
		}
	}

	static class MovieHandler extends Handler
	{

		/**
		 * The weak reference lets the fragment be collected while a task is pending; a message
		 * that then arrives finds a null referent and is dropped.
		 */
		WeakReference<MovieInfoFragment> fragmentRef;

		public MovieHandler(MovieInfoFragment fragment)
		{
			this.fragmentRef = new WeakReference<MovieInfoFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MovieInfoFragment fragment = fragmentRef.get();
			if (fragment == null)
			{
				return;
			}

			fragment.progressFrame.setVisibility(View.GONE);

			switch (msg.what)
			{
			case 0:
				List<MovieInfo> moreMovies = (List<MovieInfo>) msg.obj;
				// Example: a pull-down sets loading, so an old list of 20 is cleared and refilled
				// from the reply. A pull-up leaves loading false, so 10 new results are appended
				// to make 30.
				if (fragment.loading && fragment.movies != null)
				{
					fragment.movies.clear();
				}
				// With no list yet, the reply list itself is adopted and the adapter is dropped,
				// so refreshRelativeView builds a new adapter over it.
				if (fragment.movies == null)
				{
					fragment.movies = moreMovies;
					fragment.relatedAdapter = null;
				} else if (moreMovies.size() > 0)
				{
					fragment.movies.addAll(moreMovies);
				} else
				{
					// An empty reply on an existing list shows a toast instead of changing it.
					// After a replacement clear, this leaves the list empty.
					ToastHelper helper = new ToastHelper(
							fragment.detailActivity);
					helper.showToast("没有更多数据");
				}
				break;

			case 5:
				// Message 5 discards the list. Other codes change nothing but still run the
				// cleanup below.
				fragment.movies = null;
				break;

			default:
				break;
			}

			fragment.setProgressVisible(View.GONE);

			// finishRefresh clears loading before refreshRelativeView runs. firstLoad is cleared
			// last so that redraw still sees the first-load state.
			fragment.finishRefresh();
			fragment.refreshRelativeView();

			fragment.firstLoad = false;
			super.handleMessage(msg);
		}
	}

	/**
	 * Each row is a source icon. getItem and getItemId return placeholders, so the source id
	 * travels in the icon's tag instead.
	 */
	class SourceAdapter extends BaseAdapter
	{
		int selectedSourceId;
		LayoutInflater inflater;
		Context context;

		public SourceAdapter(Context context, List<SourceInfo> sources)
		{
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.sources = sources;
		}

		private List<SourceInfo> sources;

		public void setSelectedSourceId(int selectedSourceId)
		{
			this.selectedSourceId = selectedSourceId;
		}

		@Override
		public int getCount()
		{
			return sources != null ? sources.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			SourceViewHolder holder = null;
			// Reused row views keep their holder in the view tag, so the child lookups run once
			// per row view.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.source_image_item, null);
				holder = new SourceViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.source_icon);
				holder.frame = (RelativeLayout) convertView
						.findViewById(R.id.frame_source);
				convertView.setTag(holder);
			} else
			{
				holder = (SourceViewHolder) convertView.getTag();
			}

			SourceInfo info = sources.get(position);
			holder.icon.setImageResource(SourceUtils.getSourceIconRes(info
					.getSourceId()));
			// The tag is read back by the click listener below.
			holder.icon.setTag(info.getSourceId());

			holder.frame.getBackground();
			if (info.getSourceId() == selectedSourceId)
			{
				holder.frame.setBackgroundResource(R.drawable.source_icon_choosed);
			} else
			{
				holder.frame.setBackgroundResource(R.color.transparent);
			}

			// A click tells the host to switch, then marks the new id here so the highlight moves
			// without waiting for another showSources call.
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					ImageView iconView = (ImageView) v
							.findViewById(R.id.source_icon);
					int sourceId = (Integer) iconView.getTag();
					detailActivity.switchSource(sourceId);
					setSelectedSourceId(sourceId);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}

	private static class SourceViewHolder
	{
		private ImageView icon;
		private RelativeLayout frame;
	}

}
