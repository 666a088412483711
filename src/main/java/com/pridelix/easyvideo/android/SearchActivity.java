/*
 * Drives a video search screen with four exclusive views: hot searches, search history, live
 * suggestions and paged results. Background tasks post replies to SearchHandler, which branches on
 * msg.what and on msg.arg1 to tell a search reply from a suggestion reply, then updates the shared
 * lists and calls setViewState. The keyword, autoSearch and cancelMode fields are shared between
 * the text watcher, the list click handlers and the search button, so their order of assignment
 * matters. Results are shown per rank tab, and pull-to-refresh and load-more reuse the current
 * keyword.
 */
package com.pridelix.easyvideo.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.db.PlaybackDatabase;
import com.pridelix.easyvideo.android.adapter.SearchResultAdapter;
import com.pridelix.easyvideo.android.fragment.ToastHelper;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.RankInfo;
import com.pridelix.easyvideo.android.http.SearchInfo;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.monitor.NetworkStateObserver;
import com.pridelix.easyvideo.android.task.SearchDetailTask;
import com.pridelix.easyvideo.android.task.SearchSuggestTask;
import com.pridelix.easyvideo.android.task.SearchTopTask;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.NetworkUtils;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.TitleSkin;
import com.pridelix.easyvideo.android.views.XListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends BaseActivity
{
	private Context context;
	private View rootView;

	private LinearLayout searchTopFrame;
	private ListView topList;
	private TopSearchAdapter topAdapter;
	/**
	 * Filled by the handler's what=9 reply and read by TopSearchAdapter; created in the
	 * constructor so the adapter can count it before any reply.
	 */
	ArrayList<String> topSearchWords;

	@SuppressWarnings("deprecation")
	XListView xListView;
	private RelativeLayout resultFrame;
	private LinearLayout noneFrame;
	private TextView searchTipText;
	private RadioGroup rankRadioGroup;
	private LinearLayout errorFrame;
	private Button refreshButton;

	private RelativeLayout progressFrame;
	private TextView searchButton;
	/**
	 * True while results are shown (states 4 and 5); the search button then closes the activity,
	 * and any text edit sets it back to false.
	 */
	private boolean cancelMode;
	SearchHandler handler;
	EditText searchInput;
	ToastHelper toast;
	/**
	 * When false, the next text change skips the suggestion request and only clears focus. List
	 * clicks set it to false just before setText, and the watcher sets it back to true after any
	 * non-empty change.
	 */
	private boolean autoSearch;
	Drawable searchIcon;
	Drawable clearIcon;
	private ListView historyList;
	/**
	 * Stored history words plus one trailing clear-history label whenever the list is non-empty,
	 * so its last index is never a real word.
	 */
	ArrayList<String> historyWords;
	private HistoryAdapter historyAdapter;

	/**
	 * suggestions
	 */
	SuggestAdapter suggestAdapter;
	/**
	 * Shared with SuggestAdapter and replaced in place by the handler, so the adapter always sees
	 * the same list object.
	 */
	ArrayList<String> suggestions = new ArrayList<String>();
	ListView suggestList;
	/**
	 * The trimmed text last typed or searched; used by the suggestion highlighter, the no-result
	 * message and refresh and load-more.
	 */
	String keyword = "";
	/**
	 * Number of rows of the other kind in the combined result list; set by buildResultList and
	 * grown by appendResults, it also serves as the load-more offset on the combined tab.
	 */
	int otherCount;
	/**
	 * The list backing the combined tab's adapter; appended to in place so notifyDataSetChanged
	 * shows new rows.
	 */
	private ArrayList<SearchResultAdapter.Item> totalItems;
	private SearchInfo searchInfo;
	/**
	 * Both flags are cleared only in stopListLoading, which runs after every handler message and
	 * when doSearch finds no network.
	 */
	private boolean loadingMore = false;
	private boolean refreshing = false;

	/**
	 * One worker thread and a one-slot queue with discard-oldest: typing "a", "ab", "abc" quickly
	 * runs "a", queues "ab", then drops "ab" so "abc" waits instead, so at most one stale request
	 * is pending.
	 */
	ThreadPoolExecutor suggestExecutor = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1), new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			return new Thread(r);
		}
	}, new ThreadPoolExecutor.DiscardOldestPolicy());

	public SearchActivity()
	{
		super();
		topSearchWords = new ArrayList<String>();
		historyWords = new ArrayList<String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Views are found before the handler exists, so the first setViewState or task must come
		// after handler is created further down.
		super.onCreate(savedInstanceState);
		this.context = this;
		rootView = LayoutInflater.from(context).inflate(R.layout.activity_search, null);
		setContentView(rootView);

		toast = new ToastHelper(context);
		resultFrame = (RelativeLayout) findViewById(R.id.frame_result);
		noneFrame = (LinearLayout) findViewById(R.id.frame_none);
		searchTipText = (TextView) findViewById(R.id.search_tip);
		rankRadioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
		rankRadioGroup.setOnCheckedChangeListener(rankCheckedListener);
		errorFrame = (LinearLayout) findViewById(R.id.frame_error);
		refreshButton = (Button) findViewById(R.id.bt_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Shows the hot-search view at once, before the hot-search reply arrives, so the
				// list clears from the error view.
				setViewState(1);
                 /*
                 * 获取最热点搜索
                 */
				new SearchTopTask(SearchActivity.this, handler).execute(new Void[0]);
			}
		});
		final TextView setNetworkText = (TextView) findViewById(R.id.text_setnetwork);
		setNetworkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		progressFrame = (RelativeLayout) findViewById(R.id.frame_progress);
		searchButton = (TextView) findViewById(R.id.bt_search);
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (cancelMode)
					finish();
				else
				{
					// start search
					String word = searchInput.getText().toString().trim();
					if (TextUtils.isEmpty(word))
						toast.showToast("请输入关键字");
					else
					{
						doSearch(word);
						// The keyword is set after doSearch, which receives the word directly, so
						// the order here does not change the request.
						keyword = word;
						// no setText follows, so the next edit still fetches suggestions
						autoSearch = true;
						hideKeyboard();
					}
				}
			}
		});
		autoSearch = true;
		searchTopFrame = (LinearLayout) findViewById(R.id.frame_search_top);
		topList = (ListView) findViewById(R.id.search_top);
		topAdapter = new TopSearchAdapter(context);
		topList.setAdapter(topAdapter);
		topList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Reads through the adapter so the word is the one shown at that row in the hot
				// list.
				String str = (String) adapterView.getAdapter().getItem(position);
				doSearch(str);
				keyword = str;
				// 搜索时，标记为非自动联想模式
				autoSearch = false;
				searchInput.setText(keyword);
				hideKeyboard();
			}
		});
		xListView = (XListView) findViewById(R.id.search_result);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(loadMoreListener);
		xListView.setOnItemClickListener(resultItemClickListener);
		handler = new SearchHandler(this);
		searchInput = (EditText) findViewById(R.id.edit_search);
		clearIcon = getResources().getDrawable(R.drawable.clear);
		searchIcon = getResources().getDrawable(R.drawable.search);
		searchInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// Runs for every edit, including programmatic setText calls from list clicks and
				// handleBack.
				keyword = editable.toString().trim();
				cancelMode = false;
				searchButton.setText("搜索");
				if (keyword.length() > 0)
				{
					// The clear icon on the right only appears while there is text; the touch
					// listener uses its width to detect taps on it.
					searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, clearIcon, null);
					if (autoSearch)
					{
						// suggest word
						if (MobileOS.isIcsOrNewer())
							new SearchSuggestTask(SearchActivity.this, handler, keyword).executeOnExecutor(suggestExecutor, new Void[0]);
						else
							new SearchSuggestTask(SearchActivity.this, handler, keyword).execute(new Void[0]);
					}
					else
					{
						// A programmatic setText lands here; dropping focus keeps the suggestion
						// list from being reopened by the edit.
						searchInput.clearFocus();
					}
					// 本次文字内容变更后(自动搜索获取展开关键字列表或搜索操作)，标记为自动联想模式
					autoSearch = true;
				}
				else
				{
					// not search
					setViewState(2);
					// Empty text removes the clear icon and shows history, or hot searches when
					// history is empty.
					searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
				}
			}
		});

		searchInput.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				boolean result = false;
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:
						int rx = (int) event.getX();
						// Treats a release within the icon width plus 5 px of the right edge as a
						// tap on the clear icon: width 600, icon 24, density 2 gives 600 - 48 - 5
						// = 547, so x = 560 clears the text.
						if (rx > (view.getWidth() - clearIcon.getMinimumWidth() * ScreenMetrics.screenDensity - 5.0F) && !TextUtils.isEmpty(searchInput.getText()))
						{
							searchInput.setText("");
							// Consuming the event keeps the tap from also moving the cursor or
							// opening the keyboard.
							result = true;
						}
						break;
					case MotionEvent.ACTION_DOWN:
						// Touching an empty field switches to the history view before any typing
						// starts.
						if (TextUtils.isEmpty(searchInput.getText().toString().trim()))
						{
							setViewState(2);
						}
						break;
				}
				return result;
			}
		});

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
			{
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					keyword = searchInput.getText().toString().trim();
					if (keyword.length() > 0)
					{
						doSearch(keyword);
						hideKeyboard();
						searchInput.clearFocus();
					}
					else
						toast.showToast("请输入关键字");
					// The search action is consumed even for empty text, so the keyboard does not
					// act on it further.
					result = true;
				}
				return result;
			}
		});

		historyList = (ListView) findViewById(R.id.list_history);
		historyAdapter = new HistoryAdapter(context);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// the last row is the clear-all label, cleared by its own button only
				if (position == historyWords.size() - 1)
					return;
				String str = (String) adapterView.getAdapter().getItem(position);
				doSearch(str);
				keyword = str;
				autoSearch = false;
				searchInput.setText(str);
				hideKeyboard();
			}
		});

		suggestList = (ListView) findViewById(R.id.list_suggest);
		suggestAdapter = new SuggestAdapter(this);
		suggestList.setAdapter(suggestAdapter);
		suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id)
			{
				// Reads the shared list directly because SuggestAdapter.getItem returns null.
				String keyword = suggestions.get(index);
				// 设置文本值，会触发ontext watcher，再次加载提示词汇
				autoSearch = false;
				searchInput.setText(keyword);
				SearchActivity.this.keyword = keyword;
				doSearch(keyword);
				hideKeyboard();
			}
		});

		// 加载搜索记录
		loadSearchHistory();
		/*
		 * 获取最热点搜索
		 */
		new SearchTopTask(this, handler).execute(new Void[0]);
	}

	@Override
	protected void onResume()
	{
		TitleSkin.applySkin(rootView, context);
		// Registered on each resume and removed only in onDestroy; replaceObserver is used so
		// repeated resumes do not stack observers.
		NetworkStateNotifier.getInstance().replaceObserver(connectivityObserver);
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Removes the observer so network changes after destruction do not start tasks for this
		// activity.
		NetworkStateNotifier.getInstance().deleteObserver(connectivityObserver);
		// lets the worker thread end
		suggestExecutor.shutdown();
	}

	/**
	 * Renders the shared suggestions list and highlights each literal occurrence of the current
	 * keyword.
	 */
	class SuggestAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater inflater;

		public SuggestAdapter(Context context)
		{
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount()
		{
			return suggestions == null ? 0 : suggestions.size();
		}

		@Override
		public Object getItem(int i)
		{
			return null;
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			ViewHolder viewHolder;
			if (view == null)
			{
				view = inflater.inflate(R.layout.adapter_search_list, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView) view.findViewById(R.id.item_name);
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) view.getTag();
			}
			// Sets the grey base colour first, because a recycled row may have kept an older
			// colour.
			viewHolder.itemName.setTextColor(Color.rgb(150, 150, 150));
			String suggestWord = suggestions.get(i);
			viewHolder.itemName.setText(suggestWord);

			// to set keyword color
			// match the keyword literally, special characters included
			String regexKeyword = Pattern.quote(keyword);

			Pattern pattern = Pattern.compile(regexKeyword);
			Matcher matcher = pattern.matcher(suggestWord);
			SpannableStringBuilder style = new SpannableStringBuilder(suggestWord);
			// Every match is coloured darker: keyword "ab" in "abcab" gives spans 0-2 and 3-5.
			while (matcher.find())
			{
				int start = matcher.start();
				int end = matcher.end();
				style.setSpan(new ForegroundColorSpan(Color.rgb(51, 51, 51)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			viewHolder.itemName.setText(style);
			return view;
		}
	}

	/**
	 * search history
	 */
	class HistoryAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public HistoryAdapter(Context context)
		{
			SearchActivity.this.context = context;
			this.inflater = LayoutInflater.from(SearchActivity.this.context);
		}

		@Override
		public int getCount()
		{
			// Counts the trailing clear label, so one stored word gives a count of 2.
			return historyWords == null ? 0 : historyWords.size();
		}

		@Override
		public Object getItem(int i)
		{
			return historyWords.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			// The last row shows only the clear-all button; every other row shows the word and a
			// delete icon tagged with that word.
			if (i == historyWords.size() - 1)
			{
				// last item, no more
				view = inflater.inflate(R.layout.adapter_search_list, null);
				TextView history_clear = (TextView) view.findViewById(R.id.history_clear);
				history_clear.setVisibility(View.VISIBLE);
				history_clear.setOnClickListener(deleteClickListener);
			}
			else
			{
				view = inflater.inflate(R.layout.adapter_search_list, null);
				TextView kw = (TextView) view.findViewById(R.id.item_name);
				ImageView delete = (ImageView) view.findViewById(R.id.delete);
				String str = (String) getItem(i);
				kw.setText(str);
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(deleteClickListener);
				delete.setTag(str);
			}

			return view;
		}
	}

	/**
	 * Shared by the per-row delete icons and the clear-all label; the clicked view's id picks
	 * which database call runs.
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.delete:
					// The tag was set in HistoryAdapter.getView to the row's word.
					String str = (String) view.getTag();
					PlaybackDatabase.getOrCreateInstance(SearchActivity.this).removeSearchHistory(str);
					break;
				case R.id.history_clear:
					PlaybackDatabase.getOrCreateInstance(SearchActivity.this).clearSearchHistory();
					break;
			}

			// Reloads from the database and shows state 2, which falls back to hot searches once
			// history is empty.
			loadSearchHistory();
			setViewState(2);
		}
	};

	public void hideKeyboard()
	{
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(searchInput.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Returns to the hot-search view when history, results or suggestions are showing, unless the
	 * window's soft input mode is state-visible; returns true only when it did so.
	 */
	public boolean handleBack()
	{
		boolean result = false;
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
		{
			if (historyList.isShown() || resultFrame.isShown() || suggestList.isShown())
			{
				// Clearing the text fires the watcher with empty text, and the explicit state 1
				// below then overrides the history view that the watcher chose.
				searchInput.setText("");
				searchInput.clearFocus();
				setViewState(1);
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning false without calling super skips the default back handling, so the activity
		// stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && handleBack())
			return false;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides all four content views, then shows the one for the state: 1 hot searches, 2 history
	 * (or hot searches if empty), 3 suggestions, 4 results, 5 results with the no-match message.
	 */
	@SuppressWarnings("deprecation")
	private void setViewState(int state)
	{
		searchTopFrame.setVisibility(View.GONE);
		historyList.setVisibility(View.GONE);
		suggestList.setVisibility(View.GONE);
		resultFrame.setVisibility(View.GONE);

		switch (state)
		{
			case 1:
				searchTopFrame.setVisibility(View.VISIBLE);
				break;
			case 2:
				if (historyWords.size() > 0)
				{
					historyList.setVisibility(View.VISIBLE);
				}
				else
				{
					searchTopFrame.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				suggestList.setVisibility(View.VISIBLE);
				break;
			case 4:
				// Results states put the button into cancel mode, so a second tap leaves the
				// screen.
				cancelMode = true;
				searchButton.setText("取消");
				// The no-match frame is hidden explicitly here because the reset above does not
				// touch it.
				noneFrame.setVisibility(View.GONE);
				resultFrame.setVisibility(View.VISIBLE);
				break;
			case 5:
				cancelMode = true;
				searchButton.setText("取消");
				searchTipText.setText("未找到有关\"" + keyword + "\"的结果\n请尝试其他语句");
				resultFrame.setVisibility(View.VISIBLE);
				noneFrame.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Saves the word to history before the request, so it is recorded even if the search later
	 * fails; always asks for the first page of the combined results (id 0, page 0).
	 */
	private void doSearch(String keyword)
	{
		if (NetworkUtils.getNetworkType(context) == -1)
		{
			toast.showToast("无网络连接");
			// no reply will come: end a pull that asked for this search
			stopListLoading();
			return;
		}
		// 加入搜索记录
		PlaybackDatabase.getOrCreateInstance(this).saveSearchHistory(keyword);
		// 加载搜索记录
		loadSearchHistory();
		// 显示等待条
		progressFrame.setVisibility(View.VISIBLE);

		new SearchDetailTask(this, handler, keyword, 0, 0).execute(new Void[0]);
	}

	/**
	 * Rebuilds historyWords in place from the database, appending the clear label only when at
	 * least one word exists.
	 */
	public void loadSearchHistory()
	{
		ArrayList<String> r = PlaybackDatabase.getOrCreateInstance(this).getSearchHistory();
		historyWords.clear();
		historyWords.addAll(r);
		if (historyWords.size() > 0)
		{
			historyWords.add("清空搜索历史");
		}
		historyAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the combined tab: type 1 rows from total, then if other exists a type 0 separator and
	 * type 2 rows. Total 3 and other 2 give 6 rows, with otherCount set to 2.
	 */
	private ArrayList<SearchResultAdapter.Item> buildResultList(SearchInfo searchInfo)
	{
		ArrayList<SearchResultAdapter.Item> items = new ArrayList<SearchResultAdapter.Item>();
		if (searchInfo.getTotal() != null && searchInfo.getTotal().getAlbumNormals() != null)
		{
			for (MovieInfo vi : searchInfo.getTotal().getAlbumNormals())
			{
				items.add(new SearchResultAdapter.Item(1, vi));
			}
		}
		if (searchInfo.getOther() != null && searchInfo.getOther().getAlbumNormals() != null)
		{
			items.add(new SearchResultAdapter.Item(0, null));
			otherCount = searchInfo.getOther().getAlbumNormals().size();
			for (MovieInfo vi : searchInfo.getOther().getAlbumNormals())
			{
				items.add(new SearchResultAdapter.Item(2, vi));
			}
		}
		return items;
	}

	/**
	 * Appends a load-more page as type 2 rows to the given list in place and adds its size to
	 * otherCount; a null page changes nothing.
	 */
	private ArrayList<SearchResultAdapter.Item> appendResults(ArrayList<SearchResultAdapter.Item> items, List<MovieInfo> movieInfos)
	{
		if (movieInfos != null)
		{
			otherCount += movieInfos.size();
			for (MovieInfo mi : movieInfos)
			{
				items.add(new SearchResultAdapter.Item(2, mi));
			}
		}
		return items;
	}

	/**
	 * Pushes the current otherCount to the visible adapter and redraws it; XListView wraps its
	 * adapter in a HeaderViewListAdapter, so the wrapped adapter is unwrapped first.
	 */
	public void refreshResultList()
	{
		stopListLoading();
		if (xListView != null)
		{
			@SuppressWarnings("deprecation")
			HeaderViewListAdapter adapter = (HeaderViewListAdapter) xListView.getAdapter();
			if (adapter != null && adapter.getWrappedAdapter() instanceof SearchResultAdapter)
			{
				SearchResultAdapter sradapter = (SearchResultAdapter) adapter.getWrappedAdapter();
				sradapter.setOtherCount(otherCount);
				sradapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows the error frame only while there is no network; the handler calls this on every reply.
	 */
	private void updateErrorFrame()
	{
		if (NetworkUtils.getNetworkType(context) == -1)
		{
			errorFrame.setVisibility(View.VISIBLE);
		}
		else
		{
			errorFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the rank tabs from searchInfo, one leading tab plus one per channel, each
	 * 1/(channels+1) of the screen: 1080 px and 3 channels give 270 px tabs.
	 */
	private void buildRankTabs()
	{
		if (searchInfo != null)
		{
			List<RankInfo> rankInfos = searchInfo.getChannelList();
			rankRadioGroup.removeAllViews();
			int width = ScreenMetrics.screenWidth / (rankInfos.size() + 1);

			LayoutInflater inflater = LayoutInflater.from(context);
			if (searchInfo.getTotal() != null)
			{
				RadioButton rb = (RadioButton) inflater.inflate(R.layout.radio_button_rank, null);
				rb.setId(searchInfo.getTotal().getIntId());

				ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
				rb.setLayoutParams(rlp);
				rb.setText(searchInfo.getTotal().getChannelName());
				rankRadioGroup.addView(rb, rlp);
				// Clearing first makes check() fire a change even when the new tab has the same id
				// as the old checked tab, so rankCheckedListener rebuilds the result list.
				rankRadioGroup.clearCheck();
				rankRadioGroup.check(searchInfo.getTotal().getIntId());
			}
			else if (searchInfo.getOther() != null)
			{
				RadioButton rb = (RadioButton) inflater.inflate(R.layout.radio_button_rank, null);
				// Id 0 is the value rankCheckedListener treats as the combined tab.
				rb.setId(0);

				ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
				rb.setLayoutParams(rlp);
				rb.setText("全部");
				rankRadioGroup.addView(rb, rlp);
				rankRadioGroup.clearCheck();
				rankRadioGroup.check(0);
			}
			for (RankInfo ri : rankInfos)
			{
				RadioButton rb = (RadioButton) inflater.inflate(R.layout.radio_button_rank, null);
				rb.setId(ri.getIntId());

				ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
				rb.setLayoutParams(rlp);
				rb.setText(ri.getChannelName());
				rankRadioGroup.addView(rb, rlp);
			}
		}
	}

	/**
	 * Ends both list animations, stamps today's date as the refresh time and clears both loading
	 * flags; run after each handler message.
	 */
	private void stopListLoading()
	{
		xListView.stopRefresh();
		xListView.stopLoadMore();
		Date current = new Date(System.currentTimeMillis());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		xListView.setRefreshTime(df.format(current));
		loadingMore = false;
		refreshing = false;
	}

	private void refreshTopSearch()
	{
		if (topAdapter != null)
			topAdapter.notifyDataSetChanged();
	}

	/**
	 * Caches the name view of a recycled row for the hot-search and suggestion adapters.
	 */
	private static class ViewHolder
	{
		private TextView itemName;
	}

	/**
	 * Shows the hot-search words, recycling rows through ViewHolder.
	 */
	class TopSearchAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public TopSearchAdapter(Context context)
		{
			SearchActivity.this.context = context;
			this.inflater = LayoutInflater.from(SearchActivity.this.context);
		}

		@Override
		public int getCount()
		{
			return topSearchWords == null ? 0 : topSearchWords.size();
		}

		@Override
		public Object getItem(int i)
		{
			return topSearchWords.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			ViewHolder viewHolder;
			if (view == null)
			{
				view = inflater.inflate(R.layout.adapter_search_list, null);
				viewHolder = new ViewHolder();
				viewHolder.itemName = (TextView) view.findViewById(R.id.item_name);
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) view.getTag();
			}

			String str = (String) getItem(i);
			viewHolder.itemName.setText(str);
			return view;
		}
	}

	/**
	 * Holds the activity weakly, so messages arriving after it is collected are dropped.
	 */
	class SearchHandler extends Handler
	{
		WeakReference<SearchActivity> activityRef;

		public SearchHandler(SearchActivity activity)
		{
			this.activityRef = new WeakReference<SearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			SearchActivity activity = activityRef.get();
			if (activity != null)
			{
				// Every reply, including failures, hides the progress frame and refreshes the
				// error frame first.
				progressFrame.setVisibility(View.GONE);
				updateErrorFrame();
				switch (msg.what)
				{
					case 0:
						// what=0 with the search arg1 stores the result, rebuilds the tabs and
						// shows results; with the suggestion arg1 it replaces the suggestions and
						// shows that list.
						if (msg.arg1 == SearchDetailTask.searchType)
						{
							if (msg.obj instanceof SearchInfo)
							{
								searchInfo = (SearchInfo) msg.obj;
								buildRankTabs();
							}
							setViewState(4);
						}
						else if (msg.arg1 == SearchSuggestTask.searchSource)
						{
							ArrayList<String> suggests = (ArrayList<String>) msg.obj;
							suggestions.clear();
							suggestions.addAll(suggests);
							suggestAdapter.notifyDataSetChanged();
							// 显示suggest list
							setViewState(3);
						}
						break;
					// what=3 carries one more page: channel id 1 goes to the combined list, and a
					// higher id is appended to the matching channel's album list in searchInfo.
					case 3:
					{
						RankInfo ri = (RankInfo) msg.obj;
						if (ri.getId() == 1)
							appendResults(totalItems, ri.getAlbumNormals());
						else if (ri.getId() > 1)
						{
							for (RankInfo other : searchInfo.getChannelList())
							{
								if (other.getId() == ri.getId())
								{
									for (MovieInfo mi : ri.getAlbumNormals())
										other.getAlbumNormals().add(mi);
									break;
								}
							}
						}
						refreshResultList();
						break;
					}
					// what=4 toasts a failed search, or empties suggestions for a failed
					// suggestion request.
					case 4:
						if (msg.arg1 == SearchDetailTask.searchType)
						{
							toast.showToast("搜索失败");
						}
						else if (msg.arg1 == SearchSuggestTask.searchSource)
						{
							suggestions.clear();
							suggestAdapter.notifyDataSetChanged();
						}
						break;
					// what=9 replaces the hot-search words.
					case 9:
						ArrayList<String> words = (ArrayList<String>) msg.obj;
						topSearchWords.clear();
						topSearchWords.addAll(words);
						refreshTopSearch();
						break;
					// what=10 shows the no-match view for a search, or empties suggestions for a
					// suggestion request.
					case 10:
						if (msg.arg1 == SearchDetailTask.searchType)
						{
							setViewState(5);
							toast.showToast("暂无搜索记录");
						}
						else if (msg.arg1 == SearchSuggestTask.searchSource)
						{
							suggestions.clear();
							suggestAdapter.notifyDataSetChanged();
						}
						break;
				}
				// Ends any refresh or load-more whatever the message was, which clears the loading
				// flags.
				stopListLoading();
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Opens the detail screen for a tapped result row, passing the movie as the "movieInfo" extra.
	 */
	AdapterView.OnItemClickListener resultItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			@SuppressWarnings("deprecation")
			HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapterView.getAdapter();
			ListAdapter wrappedAdapter = headerAdapter.getWrappedAdapter();
			// Removes the header rows from the position; header, footer or out-of-range taps
			// return early.
			position -= headerAdapter.getHeadersCount();
			if (position < 0 || position >= wrappedAdapter.getCount()) return;
			MovieInfo item = null;
			if (wrappedAdapter instanceof SearchResultAdapter)
			{
				// Only a non-null movie opens the detail screen; other rows do nothing.
				item = ((SearchResultAdapter) wrappedAdapter).getMovie(position);
			}
			if (item != null)
			{
				Intent intent = new Intent(SearchActivity.this, NewMovieDetail.class);
				intent.putExtra("movieInfo", item);
				startActivity(intent);
			}
		}
	};

	RadioGroup.OnCheckedChangeListener rankCheckedListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
		{
			// Id 0 shows total and other results with a separator, and its other count is set
			// to otherCount. A channel tab shows only its own items, all type 1, with no
			// separator.
			if (checkedId == 0)
			{
				// Rebuilds totalItems so that later load-more pages appended to it show in this
				// adapter.
				totalItems = buildResultList(searchInfo);
				SearchResultAdapter adapter = new SearchResultAdapter(context, totalItems);
				adapter.setOtherCount(otherCount);
				xListView.setAdapter(adapter);
			}
			else
			{
				for (RankInfo ri : searchInfo.getChannelList())
				{
					if (checkedId == ri.getId())
					{
						// not with a select line
						ArrayList<SearchResultAdapter.Item> als = new ArrayList<SearchResultAdapter.Item>();
						for (MovieInfo mi : ri.getAlbumNormals())
						{
							als.add(new SearchResultAdapter.Item(1, mi));
						}
						SearchResultAdapter adapter = new SearchResultAdapter(context, als);
						xListView.setAdapter(adapter);
						break;
					}
				}
			}
		}
	};
	/**
	 * When the network comes back in any state other than -1, resets to hot searches and fetches
	 * them again.
	 */
	private NetworkStateObserver connectivityObserver = new NetworkStateObserver()
	{
		@Override
		public void update(int state)
		{
			if (state != -1)
			{
				setViewState(1);
				/*
                 * 获取最热点搜索
                 */
				new SearchTopTask(SearchActivity.this, handler).execute(new Void[0]);
			}
		}
	};

	/**
	 * Drives pull-to-refresh and load-more on the result list.
	 */
	XListView.XListViewListener loadMoreListener = new XListView.XListViewListener()
	{
		@Override
		public void onRefresh()
		{
			// Refresh re-runs the full search for the current keyword. Both flags block another
			// refresh or load-more until the handler receives a reply (or doSearch refuses).
			if (!loadingMore && !refreshing)
			{
				loadingMore = true;
				refreshing = true;
				doSearch(keyword);
			}
		}

		@Override
		public void onLoadMore()
		{
			// Only the loadingMore flag is checked, so load-more can start while a refresh is not
			// running.
			if (!loadingMore)
			{
				loadingMore = true;
				@SuppressWarnings("deprecation")
				HeaderViewListAdapter adapter = (HeaderViewListAdapter) xListView.getAdapter();
				if (adapter == null || !(adapter.getWrappedAdapter() instanceof SearchResultAdapter))
				{
					return;
				}
				int pageIndex = ((SearchResultAdapter) adapter.getWrappedAdapter()).getOtherCount();
				// Combined tab: id 1 from otherCount; a channel tab: its own id from its row count.
				int c = rankRadioGroup.getCheckedRadioButtonId();
				long id = (c == 0) ? 1 : c;
				// A channel tab pages by its row count: tab 5 with 12 rows asks for id 5 at offset
				// 12, while the combined tab with otherCount 20 asks for id 1 at offset 20.
				if (id > 1) pageIndex = adapter.getWrappedAdapter().getCount();
				new SearchDetailTask(SearchActivity.this, handler, keyword, id, pageIndex).execute(new Void[0]);
			}
		}
	};

	/**
	 * Opens the device settings through MobileOS.openSettings; the View argument is not used.
	 */
	public void gotoNetwork(View v)
	{
		MobileOS.openSettings(context);
	}
}
