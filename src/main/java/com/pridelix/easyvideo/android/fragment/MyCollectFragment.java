/*
 * Shows the saved videos stored as JSON under "MyCollectJson" in a grid, opening one on tap, with
 * an edit mode for selecting and deleting entries. refreshView re-parses that list on every resume
 * and after every action, then syncs the empty frame, edit and delete buttons, select-all text and
 * adapter. Selection lives in selectedIds, selectedCount and allSelected, which the edit button,
 * toggleSelection and selectAll keep in step. deleteSelected removes the chosen ids from both the
 * "MyCollectId" string and the JSON list and writes both back.
 */
package com.pridelix.easyvideo.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridelix.easyvideo.android.LiveActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.NewMovieDetail;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.image.DisplayConfig;
import com.pridelix.easyvideo.android.image.ImageLoader;
import com.pridelix.easyvideo.android.image.MemoryInfo;
import com.pridelix.easyvideo.android.image.ResizingImageLoader;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.TitleSkin;

import java.util.Iterator;
import java.util.List;

public class MyCollectFragment extends Fragment {

	private GridView gridView;
	private List<MovieInfo> movies;
	private CollectAdapter adapter;
	LayoutInflater inflater;
	MenuActivity menuActivity;

	private ImageButton editButton;
	private LinearLayout editFrame;
	private Button selectAllButton;
	private Button deleteButton;
	private LinearLayout emptyFrame;

	/**
	 * True while taps select items instead of opening them; only the edit button and a delete turn
	 * it on or off.
	 */
	private boolean editMode = false;
	private boolean allSelected = false;
	/**
	 * Kept equal to the number of ids in selectedIds; it enables the delete button and decides
	 * allSelected.
	 */
	private int selectedCount = 0;
	/**
	 * Each entry is a "|" followed by an id. Lookups match "|id|" against the string with a "|"
	 * appended, so an id never matches inside a longer one.
	 */
	private StringBuffer selectedIds;

	private Context context;

	public MyCollectFragment() {
	}

	/**
	 * 刷新数据，编辑状态
	 */
	private void refreshView() {
		// The list is replaced on every call, and the adapter reads this field, so the grid always
		// shows the latest stored list; "[]" makes an empty list when nothing is stored.
		movies = JsonUtils.parseArray(
				PrefsUtils.getString("MyCollectJson", context, "[]"), MovieInfo.class);
		// The adapter is created once, when the list is first non-empty, and the empty frame is
		// hidden only at that moment.
		if (movies != null && movies.size() > 0 && adapter == null) {
			emptyFrame.setVisibility(View.GONE);
			adapter = new CollectAdapter();
			gridView.setAdapter(adapter);
		}
		if (movies == null || movies.size() == 0) {
			emptyFrame.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
		} else {
			editButton.setVisibility(View.VISIBLE);
		}
		// Delete is enabled only while at least one item is selected.
		if (selectedCount == 0) {
			deleteButton.setEnabled(false);
		} else {
			deleteButton.setEnabled(true);
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if (editMode) {
			editFrame.setVisibility(View.VISIBLE);
			editButton.setImageResource(R.drawable.btn_edit_cancel_click);
			if (allSelected)
				selectAllButton.setText("取消全选");
			else
				selectAllButton.setText("全选");
		} else {
			// INVISIBLE rather than GONE, so the edit bar keeps its space when hidden.
			editFrame.setVisibility(View.INVISIBLE);
			editButton.setImageResource(R.drawable.btn_edit_click);
		}
	}

	private void toggleSelection(String id) {
		// Appending "|" lets the last entry match too: "|12|34" becomes "|12|34|", which contains
		// "|34|".
		int index = (selectedIds + "|").indexOf("|" + id + "|");
		if (index != -1) {
			// The match starts at the id's leading "|", which goes too. For example, in "|12|34",
			// id "34" is found at 3, and delete(3, 6) leaves "|12".
			selectedIds.delete(index, index + id.length() + 1);
			selectedCount--;
		} else {
			selectedIds.append("|");
			selectedIds.append(id);
			selectedCount++;
		}
		// For example, with 3 saved items, selecting the third leaves selectedCount at 3, so
		// allSelected turns true and the button reads as cancel-all.
		if (selectedCount == movies.size())
			allSelected = true;
		else
			allSelected = false;
		refreshView();
	}

	/**
	 * 删除选中的记录
	 */
	private void deleteSelected() {
		StringBuffer sb = new StringBuffer();
		// The stored id string uses the same "|id" format as selectedIds, so the same lookup finds
		// each entry.
		sb.append(PrefsUtils.getString("MyCollectId", context, ""));
		// Removing through the iterator lets entries leave the list during the loop without a
		// ConcurrentModificationException.
		Iterator<MovieInfo> iterator = movies.iterator();
		while (iterator.hasNext()) {
			MovieInfo m = iterator.next();
			String id = m.getStringAlbumid();
			if ((selectedIds + "|").indexOf("|" + id + "|") != -1) {
				int i = (sb + "|").indexOf("|" + id + "|");
				if (i != -1) {
					// Like selectedIds, each stored id is preceded by one separator, which is
					// removed along with it.
					sb.delete(i, i + id.length() + 1);
					Log.e("", sb + "");
				}
				// The movie leaves the list whether or not its id was found in the stored string.
				iterator.remove();
			}
		}
		// Both keys are written back, so the id string and the JSON list stay in step.
		PrefsUtils.putString("MyCollectId", sb.toString(), context);
		PrefsUtils.putString("MyCollectJson", JSON.toJSONString(movies), context);
	}

	private void selectAll() {
		// Ids already selected are not appended again, so selectedIds holds no duplicates and the
		// count can be set to the list size.
		if (!allSelected) {
			for (MovieInfo m : movies) {
				String id = m.getStringAlbumid();
				int i = (selectedIds + "|").indexOf("|" + id + "|");
				if (i == -1) {
					selectedIds.append("|");
					selectedIds.append(id);
				}
			}
			selectedCount = movies.size();
			allSelected = true;
		} else {
			// A second press clears every selection.
			selectedIds.delete(0, selectedIds.length());
			selectedCount = 0;
			allSelected = false;
		}
	}

	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_edit:
				// Each press of the edit button starts with an empty selection, whether it enters
				// or leaves edit mode.
				selectedIds.delete(0, selectedIds.length());
				allSelected = false;
				// A visible edit bar means edit mode is on, so this press leaves it.
				if (editFrame.isShown()) {
					editMode = false;
					selectedCount = 0;
				} else {
					editMode = true;
					selectedCount = 0;
				}
				refreshView();
				break;
			case R.id.bt_all:
				selectAll();
				refreshView();
				break;
			case R.id.bt_delete:
				deleteSelected();
				// After a delete, edit mode ends if the edit bar is on screen.
				if (editFrame.isShown())
					editMode = false;
				refreshView();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MovieInfo m = movies.get(position);
			if (m != null) {
				// In edit mode a tap only toggles the item's selection; otherwise show type 5
				// opens LiveActivity and every other type opens NewMovieDetail, both with the
				// movie under "movieInfo".
				if (editMode) {
					toggleSelection(m.getStringAlbumid());
				} else {
					if (m.getShowType() == 5) {
						Intent intent = new Intent(context, LiveActivity.class);
						intent.putExtra("movieInfo", m);
						startActivity(intent);
					} else {
						Intent intent = new Intent(context, NewMovieDetail.class);
						intent.putExtra("movieInfo", m);
						startActivity(intent);
					}
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater factory, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		this.inflater = LayoutInflater.from(context);
		menuActivity = (MenuActivity) getActivity();
		View view = factory.inflate(R.layout.my_collect, null);
		TitleSkin.applySkin(view, context);
		ImageButton bt_menu = (ImageButton) view.findViewById(R.id.menu);
		bt_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MenuActivity) getActivity()).toggleMenu();
			}
		});
		// Created with the views, so the selection starts empty each time the view is rebuilt.
		selectedIds = new StringBuffer();
		gridView = (GridView) view.findViewById(R.id.mygridView);
		editButton = (ImageButton) view.findViewById(R.id.bt_edit);
		editFrame = (LinearLayout) view.findViewById(R.id.frame_edit);
		selectAllButton = (Button) view.findViewById(R.id.bt_all);
		deleteButton = (Button) view.findViewById(R.id.bt_delete);
		emptyFrame = (LinearLayout) view.findViewById(R.id.frame_nothing);
		editButton.setOnClickListener(actionClickListener);
		selectAllButton.setOnClickListener(actionClickListener);
		deleteButton.setOnClickListener(actionClickListener);
		gridView.setOnItemClickListener(itemClickListener);
		return view;
	}

	@Override
	public void onPause() {
		// Dropping the adapter makes the refreshView in onResume build a new one and set it on the
		// grid again.
		adapter = null;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Runs after onCreateView has found every view that refreshView uses.
		refreshView();
		super.onResume();
	}

	public class CollectAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private ImageLoader imageLoader;

		private CollectAdapter() {
			inflater = LayoutInflater.from(context);
			DisplayConfig.ThumbCacheConfig thumbConfig = new DisplayConfig.ThumbCacheConfig("thumbs");
			// For example, a memory class of 48 gives 48 MiB / 3 = 16 MiB.
			thumbConfig.maxSize = 1024 * 1024
					* MemoryInfo.getMemoryClass(context) / 3;
			imageLoader = new ResizingImageLoader(context, 120, 140);
			imageLoader.setDefaultImage(R.drawable.movie_default_bg);
			imageLoader.setDisplayConfig(DisplayConfig.create(context));
		}

		/**
		 * Returns 0 while the list is null. getItem and getItemId are not used by the click
		 * listener, which reads movies by position directly.
		 */
		public int getCount() {
			return (movies == null) ? 0 : movies.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled cell when the grid offers one, and inflates collect_item only
			// otherwise.
			if (view == null) {
				view = inflater.inflate(R.layout.collect_item, null);
			}
			View selectedView = view.findViewById(R.id.movie_selected);
			MovieInfo movie = movies.get(position);
			ImageView imageIV = (ImageView) view.findViewById(R.id.movie_image);
			// Show type 5 gets a fixed 120x120 image. Other types fill the width at a height of a
			// quarter of the screen width, so a 1080 px screen gives 270 px.
			if (movie.getShowType() == 5) {
				ViewGroup.LayoutParams params = imageIV.getLayoutParams();
				params.height = 120;
				params.width = 120;
				imageIV.setLayoutParams(params);
			} else {
				ViewGroup.LayoutParams params = imageIV.getLayoutParams();
				params.height = ScreenMetrics.screenWidth / 4;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				imageIV.setLayoutParams(params);
			}
			TextView nameTV = (TextView) view.findViewById(R.id.movie_name);
			TextView updateTV = (TextView) view.findViewById(R.id.movie_update);
			nameTV.setText(movie.getAlbumname());
			if (movie.getUpdateTip() == null || movie.getUpdateTip().length() <= 0) {
				updateTV.setVisibility(View.INVISIBLE);
			} else {
				updateTV.setVisibility(View.VISIBLE);
				updateTV.setText(movie.getUpdateTip());
			}
			// Every cell is a quarter of the screen width tall, matching the image height used for
			// types other than 5.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, ScreenMetrics.screenWidth / 4);
			view.setLayoutParams(params);
			imageLoader.displayImage(movie.getPicurl(), imageIV);
			// The selection mark shows only in edit mode and only for ids found in selectedIds;
			// every other case hides it, so recycled cells drop stale marks.
			if (editMode) {
				if ((selectedIds + "|").indexOf("|" + movie.getStringAlbumid() + "|") != -1) {
					selectedView.setVisibility(View.VISIBLE);
				} else {
					selectedView.setVisibility(View.INVISIBLE);
				}
			} else {
				selectedView.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

}
