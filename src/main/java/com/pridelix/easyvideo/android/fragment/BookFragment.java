/*
 * Shows the user's subscribed channels as a grid, and in edit mode shows every channel group in an
 * expandable list where each subscription can be toggled. A SubscriptionChannelsTask posts its
 * result to BookHandler, which stores the groups in myInfos and calls refreshViews to rebuild the
 * grid and switch frames. Which channels are subscribed is kept as a pipe-delimited id string
 * under the "MyBookId" preference. markBooked and refreshViews read that string, and saveBookIds
 * rewrites it on pause and when edit mode is left. A network observer registered in onResume
 * reloads the data whenever the reported status is not -1.
 */
package com.pridelix.easyvideo.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.MyBookCategory;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.adapter.SubscriptionAdapter;
import com.pridelix.easyvideo.android.image.DisplayConfig;
import com.pridelix.easyvideo.android.image.ImageLoader;
import com.pridelix.easyvideo.android.image.ResizingImageLoader;
import com.pridelix.easyvideo.android.http.MyInfo;
import com.pridelix.easyvideo.android.http.SubscriptionsInfo;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.monitor.NetworkStateObserver;
import com.pridelix.easyvideo.android.task.SubscriptionChannelsTask;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.NetworkErrorLayout;
import com.pridelix.easyvideo.android.views.TitleSkin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的订阅页面
 */
public class BookFragment extends Fragment
{
	private Context context;
	private LayoutInflater layoutInflater;
	private MenuActivity menuActivity;
	private ExpandableListView expandableList;
	private GridView bookGrid;
	private SubscriptionAdapter adapter;
	/**
	 * showFrame and editFrame are swapped by editMode in refreshViews, while gridFrame and
	 * emptyFrame are swapped by whether any channel is subscribed.
	 */
	private View emptyFrame, gridFrame, showFrame, editFrame;
	private RelativeLayout progressFrame;
	private NetworkErrorLayout errorLayout;
	/**
	 * Stays null until the "MyBookInfo" preference cache or a successful task fills it. While it
	 * is null, refreshViews shows the error layout and the expandable adapter reports zero groups.
	 */
	private List<MyInfo> myInfos = null;
	private TextView titleText, bookCountText;
	private Button bookButton;
	private ImageButton editButton, menuButton;
	/**
	 * Flipped only by editClickListener. refreshViews reads it to pick the title, the button image
	 * and which frame is visible.
	 */
	private boolean editMode = false;
	private BookHandler handler;
	/**
	 * Added to the notifier in onResume and removed in onDestroyView. A status of -1 causes no
	 * reload, and any other status starts loadBooks.
	 */
	private NetworkStateObserver observer = new NetworkStateObserver()
	{
		@Override
		public void update(int status)
		{
			if (status != -1)
			{
				loadBooks();
			}
		}
	};

	/**
	 * Caches a child row's views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ChildViewHolder
	{
		public TextView name;
		public ImageView image;
		public ImageButton addButton;
	}

	class GroupViewHolder
	{
		public ImageView icon, moreIcon;
		public TextView name;
	}

	/**
	 * The handler is created before loadBooks so that the task has a target. The cached list is
	 * parsed before loading, so if the task reports anything but success, refreshViews still has
	 * the cached groups to show.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = getActivity();
		layoutInflater = LayoutInflater.from(context);
		menuActivity = (MenuActivity) getActivity();
		handler = new BookHandler(this);
		View v = inflater.inflate(R.layout.frame_book, null);
		TitleSkin.applySkin(v, context);
		menuButton = (ImageButton) v.findViewById(R.id.menu);
		gridFrame = v.findViewById(R.id.frame_grid);
		showFrame = v.findViewById(R.id.frame_show);
		editFrame = v.findViewById(R.id.frame_edit);
		emptyFrame = v.findViewById(R.id.frame_empty);
		titleText = (TextView) v.findViewById(R.id.title_text);
		bookCountText = (TextView) v.findViewById(R.id.book_count_text);
		bookButton = (Button) v.findViewById(R.id.bt_book);
		bookGrid = (GridView) v.findViewById(R.id.myGridView);
		bookGrid.setOnItemClickListener(itemClickListener);
		editButton = (ImageButton) v.findViewById(R.id.bt_edit);
		editButton.setOnClickListener(editClickListener);
		// The title edit button and the in-page subscribe button share one listener, so both
		// toggle edit mode.
		bookButton.setOnClickListener(editClickListener);
		expandableList = (ExpandableListView) v.findViewById(R.id.expandablelist);
		// The adapter holds no copy of the data and reads myInfos on every call, so replacing the
		// list only needs a notify.
		expandableList.setAdapter(new SubscriptionExpandAdapter());
		menuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MenuActivity) getActivity()).toggleMenu();
			}
		});
		progressFrame = (RelativeLayout) v.findViewById(R.id.frame_progress);
		errorLayout = (NetworkErrorLayout) v.findViewById(R.id.frame_error);
		errorLayout.setListener(new NetworkErrorLayout.NetworkErrorListener()
		{
			@Override
			public void onRefresh()
			{
				loadBooks();
			}

			@Override
			public void onSetNetwork()
			{
				MobileOS.openSettings(menuActivity);
			}
		});
		// An empty string means no cache exists, and myInfos is then left null.
		String result = PrefsUtils.getString("MyBookInfo", menuActivity, "");
		if (!TextUtils.isEmpty(result))
		{
			myInfos = JsonUtils.parseArray(result, MyInfo.class);
		}
		loadBooks();
		return v;
	};

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		NetworkStateNotifier.getInstance().deleteObserver(observer);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Persists any toggles made in the expandable list, so they survive leaving the page.
		saveBookIds(context, myInfos);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		NetworkStateNotifier.getInstance().addObserver(observer);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * 标记已订阅的频道
	 */
	public static void markBooked(Context context, List<MyInfo> result)
	{
		// Takes the stored id string, or a default id list when nothing is stored, and sets
		// hasBook on every subscription in every group.
		StringBuffer bookIds = new StringBuffer();
		bookIds.append(PrefsUtils.getString("MyBookId", context,
				"|10001|10002|10003|10004|10005|20019|100010|20018|20020|"));
		for (int i = 0; i < result.size(); i++)
		{
			MyInfo info = result.get(i);
			List<SubscriptionsInfo> infos = info.getSubscriptions();
			for (int j = 0; j < infos.size(); j++)
			{
				SubscriptionsInfo subscribeInfo = infos.get(j);
				markHasBook(subscribeInfo, bookIds);
			}
		}
	}

	/**
	 * Ids are wrapped in pipes before the search so one id cannot match inside another. With
	 * "|10001|20019|", id 20019 searches "|20019|" and is found, while id 2001 searches "|2001|"
	 * and is not.
	 */
	public static void markHasBook(SubscriptionsInfo subscribeInfo, StringBuffer bookIds)
	{
		int index = bookIds.indexOf("|" + subscribeInfo.getStringId() + "|");
		if (index != -1)
		{
			subscribeInfo.setHasBook(true);
		} else
		{
			subscribeInfo.setHasBook(false);
		}
	}

	/**
	 * Rebuilds the stored string from the hasBook flags. With 10001 and 20019 booked, it builds
	 * "|10001|20019" and then appends "|" to give "|10001|20019|". With nothing booked it stores
	 * "|", which matches no id. A null list leaves the stored value untouched.
	 */
	public static void saveBookIds(Context context, List<MyInfo> result)
	{
		if (result != null)
		{
			StringBuffer bookIds = new StringBuffer();
			for (int i = 0; i < result.size(); i++)
			{
				MyInfo info = result.get(i);
				List<SubscriptionsInfo> infos = info.getSubscriptions();
				for (int j = 0; j < infos.size(); j++)
				{
					SubscriptionsInfo subscribeInfo = infos.get(j);
					if (subscribeInfo.isHasBook())
					{
						bookIds.append("|").append(subscribeInfo.getStringId());
					}
				}
			}
			PrefsUtils.putString("MyBookId", bookIds.append("|").toString(), context);
		}
	}

	/**
	 * 加载订阅的频道
	 */
	public void loadBooks()
	{
		// Hides the content and shows progress. BookHandler undoes this when the task posts its
		// message. A new task object is created on each call.
		showFrame.setVisibility(View.INVISIBLE);
		progressFrame.setVisibility(View.VISIBLE);
		SubscriptionChannelsTask task = new SubscriptionChannelsTask(menuActivity, handler);
		task.execute(new Void[0]);
	}

	public void refreshViews()
	{
		// First refreshes every hasBook flag from the stored ids. A null list instead reveals the
		// error layout, and the rest of the rebuild is skipped.
		if (null != myInfos)
		{
			markBooked(getActivity(), myInfos);
		} else
		{
			errorLayout.setVisibility(View.VISIBLE);
		}
		if (myInfos != null)
		{
			List<SubscriptionsInfo> bookList = new ArrayList<SubscriptionsInfo>();
			String bookIds = PrefsUtils.getString("MyBookId", context,
					"|10001|10002|10003|10004|10005|20019|100010|20018|20020|");
			for (MyInfo result : myInfos)
			{
				for (SubscriptionsInfo info : result.getSubscriptions())
				{
					int index = bookIds.indexOf("|" + info.getStringId() + "|");
					if (index != -1)
					{
						// The location is the match offset in the stored string, so ids saved
						// earlier get smaller values. With "|10001|20019|", 10001 gets 0 and 20019
						// gets 6.
						info.setLocation(index);
						bookList.add(info);
					}
				}
			}
			Collections.sort(bookList);
			if (bookList.size() == 0)
			{
				gridFrame.setVisibility(View.INVISIBLE);
				emptyFrame.setVisibility(View.VISIBLE);
			} else
			{
				gridFrame.setVisibility(View.VISIBLE);
				emptyFrame.setVisibility(View.INVISIBLE);
			}
			// A new adapter is built only on the first refresh or after editClickListener clears
			// it. Otherwise the existing grid adapter just receives the new list.
			if (adapter == null)
			{
				adapter = new SubscriptionAdapter(context, bookList, null);
				bookGrid.setAdapter(adapter);
			} else
			{
				adapter.setSubscriptions(bookList);
				adapter.notifyDataSetChanged();
			}
			// The count comes from the adapter, so it matches the grid just filled.
			bookCountText.setText("已订阅" + adapter.getCount() + "个频道" + "  快速观看走起");
		}
		// This runs even when myInfos is null, so the frame and title still follow the mode.
		if (editMode)
		{
			showFrame.setVisibility(View.GONE);
			editFrame.setVisibility(View.VISIBLE);
			titleText.setText("订阅编辑");
			editButton.setImageResource(R.drawable.bt_book_edit);
		} else
		{
			showFrame.setVisibility(View.VISIBLE);
			editFrame.setVisibility(View.GONE);
			titleText.setText("我的订阅");
			editButton.setImageResource(R.drawable.btn_add_click);
		}
	}

	/**
	 * The current visibility of showFrame decides the direction. A visible grid enters edit mode,
	 * and anything else leaves it.
	 */
	View.OnClickListener editClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			if (showFrame.isShown())
			{
				editMode = true;
			} else
			{
				// The ids are saved before refreshViews runs, because refreshViews re-reads the
				// stored string and would otherwise show the old subscription set.
				editMode = false;
				// 保存已订阅的栏目
				BookFragment.saveBookIds(context, myInfos);
				// 下次刷新时重新创建适配器
				adapter = null;
			}
			// Redraws the frames for the new mode, and after leaving edit mode it rebuilds the
			// grid from the saved ids.
			refreshViews();
		}
	};
	/**
	 * 点击订阅列表
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A query type of 1 opens a ChannelFragment inside MenuActivity with the channel id
			// and name. Any other type starts MyBookCategory with the subscription serialized to
			// JSON.
			SubscriptionsInfo subscribe = (SubscriptionsInfo) parent.getAdapter().getItem(position);
			if (subscribe != null)
			{
				if (subscribe.getQueryType() == 1)
				{
					ChannelFragment fragment = new ChannelFragment();
					Bundle args = new Bundle();
					args.putBoolean("isSubscriptionsInfo", true);
					args.putInt("channelId", subscribe.getQueryId());
					args.putString("channelName", subscribe.getName());
					menuActivity.showFragmentWithArgs(fragment, args);
				} else
				{
					Intent intent = new Intent(context, MyBookCategory.class);
					intent.putExtra("MyBookSubscription", JSON.toJSONString(subscribe));
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 展开列表
	 */
	public class SubscriptionExpandAdapter extends BaseExpandableListAdapter
	{
		/**
		 * Thumbnails for both group icons and child images are loaded resized to 110 by 110.
		 */
		private ImageLoader imageLoader = new ResizingImageLoader(context, 110, 110);

		public SubscriptionExpandAdapter()
		{
			imageLoader.setDefaultImage(R.drawable.movie_default_bg_square);
			imageLoader.setDisplayConfig(DisplayConfig.create(context));
		}
		
		/**
		 * Returns null while no data is loaded, and every other lookup in this adapter goes
		 * through this method.
		 */
		public MyInfo getGroupItem(int groupPosition)
		{
			if (myInfos != null)
			{
				return myInfos.get(groupPosition);
			}
			return null;
		}
		
		public SubscriptionsInfo getChildItem(int groupPosition, int childPosition)
		{
			MyInfo info = getGroupItem(groupPosition);
			if (info != null)
			{
				return info.getSubscriptions().get(childPosition);
			}
			return null;
		}
		
		public Object getChild(int groupPosition, int childPosition)
		{
			return getChildItem(groupPosition, childPosition);
		}

		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		/**
		 * Recycles rows through the holder tag. The add button's tag is reset to the current item
		 * on every bind, so a recycled row's listener toggles the item it now shows. A toggle
		 * changes only the in-memory hasBook flag, and saveBookIds persists it later.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			ChildViewHolder holder;
			if (null == convertView)
			{
				holder = new ChildViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_expandlist_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.channel_image);
				holder.name = (TextView) convertView.findViewById(R.id.channel_name);
				holder.addButton = (ImageButton) convertView.findViewById(R.id.channel_add);
				convertView.setTag(holder);
			} else
			{
				holder = (ChildViewHolder) convertView.getTag();
			}
			SubscriptionsInfo info = getChildItem(groupPosition, childPosition);
			if (info != null)
			{
				holder.name.setText(info.getName());
			}
			imageLoader.displayImage(info.getImgUrl(), holder.image);
			holder.addButton.setTag(info);
			holder.addButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ImageButton addButton = (ImageButton) v;
					SubscriptionsInfo tag = (SubscriptionsInfo) v.getTag();
					if (tag.isHasBook())
					{
						tag.setHasBook(false);
						addButton.setImageResource(R.drawable.book_adapter_add);
					} else
					{
						tag.setHasBook(true);
						addButton.setImageResource(R.drawable.book_adapter_added);
					}
				}
			});
			// The icon is set from the current flag on every bind, so a recycled row never keeps
			// the previous item's state.
			if (info.isHasBook())
			{
				holder.addButton.setImageResource(R.drawable.book_adapter_added);
			} else
			{
				holder.addButton.setImageResource(R.drawable.book_adapter_add);
			}
			return convertView;
		}

		public int getChildrenCount(int groupPosition)
		{
			MyInfo result = getGroupItem(groupPosition);
			if (result != null)
			{
				return result.getSubscriptions().size();
			}
			return 0;
		}

		public Object getGroup(int groupPosition)
		{
			return getGroupItem(groupPosition);
		}

		public int getGroupCount()
		{
			if (myInfos != null)
			{
				return myInfos.size();
			} else
			{
				return 0;
			}
		}

		public long getGroupId(int groupPosition)
		{
			return 0;
		}

		/**
		 * Even groups get an rgb 233 grey background and odd groups rgb 241, so neighbouring rows
		 * alternate. The arrow icon shows whether the group is expanded.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			GroupViewHolder holder;
			if (null == convertView)
			{
				holder = new GroupViewHolder();
				convertView = layoutInflater.inflate(R.layout.adapter_expandlist_group, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.channel_icon);
				holder.name = (TextView) convertView.findViewById(R.id.channel_name);
				holder.moreIcon = (ImageView) convertView.findViewById(R.id.more);
				convertView.setTag(holder);
			} else
			{
				holder = (GroupViewHolder) convertView.getTag();
			}
			// 隔行变色
			if (groupPosition % 2 == 0)
			{
				convertView.setBackgroundColor(Color.rgb(233, 233, 233));
			} else
			{
				convertView.setBackgroundColor(Color.rgb(241, 241, 241));
			}
			MyInfo info = getGroupItem(groupPosition);
			if (info != null)
			{
				holder.name.setText(info.getChannelName());
			}
			imageLoader.displayImage(info.getChannelImgUrl(), holder.icon);
			if (isExpanded)
			{
				holder.moreIcon.setImageResource(R.drawable.expand_down);
			} else
			{
				holder.moreIcon.setImageResource(R.drawable.right);
			}
			return convertView;
		}

		public boolean hasStableIds()
		{
			return true;
		}

		/**
		 * Rows are not selectable, so the add button is the only control that changes a
		 * subscription.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return false;
		}
	}

	/**
	 * Holds the fragment weakly, so a task message that arrives late neither keeps the fragment
	 * alive nor touches one that has been collected.
	 */
	static class BookHandler extends Handler
	{
		WeakReference<BookFragment> fragmentRef;

		public BookHandler(BookFragment fragment)
		{
			fragmentRef = new WeakReference<BookFragment>(fragment);
		}

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			BookFragment fragment = fragmentRef.get();
			if (fragment != null)
			{
				// Every message clears the progress and error state first. refreshViews may then
				// show the error again when myInfos is null, or hide showFrame in edit mode.
				fragment.progressFrame.setVisibility(View.GONE);
				fragment.errorLayout.setVisibility(View.GONE);
				fragment.showFrame.setVisibility(View.VISIBLE);
				switch (msg.what)
				{
				case 0:
					// Code 0 carries the new group list. Any other code leaves myInfos as the
					// cached or previous list.
					fragment.myInfos = (List<MyInfo>) msg.obj;
					// The edit list reads myInfos at call time, but must be told it changed
					((BaseExpandableListAdapter) fragment.expandableList.getExpandableListAdapter()).notifyDataSetChanged();
					break;
				default:
					break;
				}
				// Runs for every message code, so the page leaves the loading state even when a
				// load fails.
				fragment.refreshViews();
			}
		}
	}
}
