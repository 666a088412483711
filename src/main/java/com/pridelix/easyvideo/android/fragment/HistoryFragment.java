/*
 * Shows the playback history stored in PlaybackDatabase as a list and lets the user open an entry
 * or select entries and delete them. Each onResume starts a LoadTask that reads recent records off
 * the UI thread and wraps each one in a HistoryItem that carries a selection flag. refreshView
 * then creates or refreshes the HistoryAdapter and brings the empty frame, edit frame and buttons
 * in line with items, editMode and selectedCount. Tapping a row either toggles its selection in
 * edit mode or opens another screen with the record's album id. Deleting runs a DeleteTask that
 * removes records by album id in the background and then drops the selected items from the list.
 */
package com.pridelix.easyvideo.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelix.easyvideo.db.PlaybackDatabase;
import com.pridelix.easyvideo.db.PlaybackRecord;
import com.pridelix.easyvideo.android.LiveActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.NewMovieDetail;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.image.DisplayConfig;
import com.pridelix.easyvideo.android.image.ImageLoader;
import com.pridelix.easyvideo.android.image.MemoryInfo;
import com.pridelix.easyvideo.android.image.ResizingImageLoader;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.views.TitleSkin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryFragment extends Fragment {
	TextView titleText;
	MenuActivity activity;
	LayoutInflater inflater;
	private Context context;
	/**
	 * Wrapped history records shown by the adapter. It stays null until the first LoadTask
	 * finishes, and each load replaces it.
	 */
	private List<HistoryItem> items;
	private ListView listView;
	private HistoryAdapter adapter;
	private View progressFrame;

	private LinearLayout editFrame;
	private LinearLayout emptyFrame;
	private ImageButton editButton;
	private Button selectAllButton;
	private Button deleteButton;
	/**
	 * Whether rows act as checkboxes instead of opening a screen. It is flipped by the edit
	 * button, cleared by delete, and read by refreshView, the row click listener and getView.
	 */
	private boolean editMode = false;
	/**
	 * Number of items whose selected flag is true. The edit button, toggleSelectAll, the row click
	 * listener and showLoadedHistory update it together with the flags.
	 */
	private int selectedCount = 0;

	/**
	 * Shared by the edit, select-all and delete buttons and dispatched by view id.
	 */
	View.OnClickListener actionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_edit:
				// Nothing to edit until the first load has delivered the list
				if (items == null) {
					break;
				}
				// Entering or leaving edit mode starts from an empty selection, so the count is
				// reset along with the flags.
				for (HistoryItem item : items) {
					item.setSelected(false);
				}
				selectedCount = 0;
				// The current visibility of the edit frame decides the new mode: visible means
				// edit mode is being left.
				if (editFrame.isShown()) {
					editMode = false;
				} else {
					editMode = true;
				}
				refreshView();
				break;
			case R.id.bt_all:
				toggleSelectAll();
				refreshView();
				break;
			case R.id.bt_delete:
				// Edit mode is cleared before the task runs so that the refreshView in
				// updateAfterDelete hides the edit frame.
				if (editFrame.isShown()) {
					editMode = false;
				}
				new DeleteTask().execute();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Brings every widget in line with items, editMode and selectedCount. It is called after each
	 * load, delete, edit toggle and select-all.
	 */
	private void refreshView() {
		// The adapter is created only once there is at least one item. An empty or missing list
		// shows the empty frame and hides the edit button, which shows again with items.
		if (items != null && items.size() > 0 && adapter == null) {
			emptyFrame.setVisibility(View.GONE);
			adapter = new HistoryAdapter();
			listView.setAdapter(adapter);
		}
		if (items == null || items.size() == 0) {
			emptyFrame.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
		} else {
			editButton.setVisibility(View.VISIBLE);
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if (selectedCount == 0) {
			deleteButton.setEnabled(false);
		} else {
			deleteButton.setEnabled(true);
		}
		if (editMode) {
			editFrame.setVisibility(View.VISIBLE);
			editButton.setImageResource(R.drawable.btn_edit_cancel_click);
			// Edit mode can only be entered once items is non-null, so items.size() is reached
			// safely. When every item is selected, the button shows its deselect label instead.
			if (selectedCount == items.size()) {
				selectAllButton.setText("取消全选");
			} else {
				selectAllButton.setText("全选");
			}
		} else {
			editFrame.setVisibility(View.INVISIBLE);
			editButton.setImageResource(R.drawable.btn_edit_click);
		}
	}

	/**
	 * Selects everything unless everything is already selected, in which case it clears all. For
	 * example, with 3 items and 2 selected, one press selects all and sets the count to 3, and the
	 * next press clears them back to 0.
	 */
	private void toggleSelectAll() {
		if (selectedCount != items.size()) {
			for (HistoryItem item : items) {
				item.setSelected(true);
			}
			selectedCount = items.size();
		} else {
			for (HistoryItem item : items) {
				item.setSelected(false);
			}
			selectedCount = 0;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		this.inflater = LayoutInflater.from(context);
		// The cast requires the host to be a MenuActivity. The menu button relies on this too,
		// because it calls toggleMenu on the host.
		activity = (MenuActivity) getActivity();
		View mView = inflater.inflate(R.layout.my_history, null);
		TitleSkin.applySkin(mView, context);
		titleText = (TextView) mView.findViewById(R.id.title_text);
		titleText.setText("历史");

		ImageButton menuButton = (ImageButton) mView.findViewById(R.id.menu);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuActivity mainActivity = (MenuActivity) getActivity();
				mainActivity.toggleMenu();
			}
		});
		progressFrame = mView.findViewById(R.id.frame_progress);
		listView = (ListView) mView.findViewById(R.id.listView);
		editButton = (ImageButton) mView.findViewById(R.id.bt_edit);
		editFrame = (LinearLayout) mView.findViewById(R.id.frame_edit);
		selectAllButton = (Button) mView.findViewById(R.id.bt_all);
		deleteButton = (Button) mView.findViewById(R.id.bt_delete);
		emptyFrame = (LinearLayout) mView.findViewById(R.id.frame_nothing);
		editButton.setOnClickListener(actionClickListener);
		selectAllButton.setOnClickListener(actionClickListener);
		deleteButton.setOnClickListener(actionClickListener);
		listView.setOnItemClickListener(itemClickListener);
		// Nothing is selected before the first load, so delete starts disabled.
		deleteButton.setEnabled(false);
		return mView;
	}

	/**
	 * In edit mode a row tap toggles that item and updates the select-all label and delete button
	 * the same way refreshView does, but only notifies the adapter. Outside edit mode it opens
	 * LiveActivity for show type 5 and NewMovieDetail for any other type.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			HistoryItem item = (HistoryItem) parent.getAdapter().getItem(
					position);

			if(item!=null){
				if (editMode) {
					if (item.selected) {
						item.selected = false;
						// The count moves with the flag so that the select-all comparison against
						// items.size() stays correct.
						selectedCount--;
					} else {
						item.selected = true;
						selectedCount++;
					}
					if (selectedCount == items.size()) {
						selectAllButton.setText("取消全选");
					} else {
						selectAllButton.setText("全选");
					}
					if (selectedCount == 0) {
						deleteButton.setEnabled(false);
					} else {
						deleteButton.setEnabled(true);
					}
					adapter.notifyDataSetChanged();
				} else {
					PlaybackRecord record = item.getMovie();
					if(record!=null){
						if (record.getShowType() == 5) {
							Intent intent = new Intent(context, LiveActivity.class);
							MovieInfo info = new MovieInfo();
							// The album id is parsed as an int. A non-numeric value throws
							// NumberFormatException here.
							info.setAlbumid(Integer.parseInt(record.getAlbumId()));
							// The target screen gets a MovieInfo whose only field set here is the
							// album id. For example, an album id of "42" arrives as albumid 42.
							intent.putExtra("movieInfo", info);
							HistoryFragment.this.startActivity(intent);

						} else {
							Intent intent = new Intent(context, NewMovieDetail.class);
							MovieInfo info = new MovieInfo();
							info.setAlbumid(Integer.parseInt(record.getAlbumId()));
							intent.putExtra("movieInfo", info);
							HistoryFragment.this.startActivity(intent);
						}
					}
				}
			}

		}
	};

	@Override
	public void onPause() {
		// Dropping the adapter makes refreshView build a fresh one, with a new image loader, after
		// the reload that onResume starts.
		adapter = null;
		super.onPause();
	}

	@Override
	public void onResume() {
		// The list is reloaded on every resume, so entries written while the fragment was away
		// appear. The progress frame stays up until showLoadedHistory hides it.
		new LoadTask().execute();
		progressFrame.setVisibility(View.VISIBLE);
		super.onResume();
	}

	class LoadTask extends AsyncTask<Void, Void, ArrayList<PlaybackRecord>> {

		@Override
		protected ArrayList<PlaybackRecord> doInBackground(Void... params) {
			return loadHistory(params);
		}

		@Override
		protected void onPostExecute(ArrayList<PlaybackRecord> result) {
			showLoadedHistory(result);
		}

		protected ArrayList<PlaybackRecord> loadHistory(Void... params) {
			return PlaybackDatabase.getOrCreateInstance(context)
					.getRecentRecords();
		}

		/**
		 * Runs on the UI thread. It rebuilds items with every record unselected, so selectedCount
		 * is reset to match.
		 */
		protected void showLoadedHistory(ArrayList<PlaybackRecord> records) {
			progressFrame.setVisibility(View.GONE);
			items = new ArrayList<HistoryItem>();
			selectedCount = 0;
			for (PlaybackRecord record : records) {
				items.add(new HistoryItem(record, false));
			}
			refreshView();
		}
	}

	class DeleteTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return deleteSelectedInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			updateAfterDelete(result);
		}

		protected Void deleteSelectedInBackground(Void... params) {
			// Only reads items here. The list itself is changed later in onPostExecute.
			for (int i = items.size() - 1; i >= 0; i--) {
				HistoryItem item = items.get(i);
				if (item.selected) {
					// Deletion goes by album id, so every stored record sharing this album id is
					// removed, not just the one shown.
					String albumId = String.valueOf(item.getMovie().getAlbumId());
					PlaybackDatabase.getOrCreateInstance(context)
							.deleteRecordsByAlbum(albumId);
				}
			}
			return null;
		}

		protected void updateAfterDelete(Void result) {
			// Walks backward so that removing index i does not shift the indices still to be
			// checked. The list then matches what the background step deleted from the database.
			for (int i = items.size() - 1; i >= 0; i--) {
				if (items.get(i).selected) {
					items.remove(i);
				}
			}
			refreshView();
		}
	}

	class HistoryAdapter extends BaseAdapter {
		private LayoutInflater itemInflater = LayoutInflater.from(context);
		private ImageLoader imageLoader;

		/**
		 * The loader scales thumbnails using the given dimensions and shows movie_default_bg until
		 * an image is ready. It lives as long as this adapter, so each adapter rebuild also builds
		 * a new loader.
		 */
		public HistoryAdapter() {
			DisplayConfig.ThumbCacheConfig cacheConfig = new DisplayConfig.ThumbCacheConfig(
					"thumbs");
			cacheConfig.cacheSize = 1024 * 1024
					* MemoryInfo.getMemoryClass(context) / 3;
			imageLoader = new ResizingImageLoader(context, 120, 140);
			imageLoader.setDefaultImage(R.drawable.movie_default_bg);
			DisplayConfig displayConfig = DisplayConfig.create(context);
			imageLoader.setDisplayConfig(displayConfig);
		}

		public HistoryItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change after a delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is supplied. Its child views are
			// cached in a ViewHolder stored as the tag, and recycled rows read it back.
			if (convertView == null) {
				convertView = itemInflater.inflate(
						R.layout.adapter_collect_list, null);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.movie_image);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.movie_name);
				holder.areaText = (TextView) convertView
						.findViewById(R.id.movie_area);
				holder.actorsText = (TextView) convertView
						.findViewById(R.id.movie_actors);
				holder.arrowView = (ImageView) convertView
						.findViewById(R.id.movie_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HistoryItem item = getItemAt(position);
			PlaybackRecord record = item.getMovie();

			// Views are recycled, so both branches must set the size. Show type 5 gets a fixed
			// 80x80 pixels; others get 70x90 dp converted to pixels.
			if (record.getShowType() == 5) {
				ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
				params.height = 80;
				params.width = 80;
				holder.thumbnail.setLayoutParams(params);
			} else {
				ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
				params.height = MobileOS.dip2px(context, 90);
				params.width = MobileOS.dip2px(context, 70);
				holder.thumbnail.setLayoutParams(params);
			}
			imageLoader.displayImage(record.getIconUrl(), holder.thumbnail);

			int showType = record.getShowType();
			// 添加第n集显示
			String albumName = record.getAlbumName();
			// Show type 1 appends the episode number and show type 3 appends the tv name.
			if (showType == 1) {
				int episodeNumber = record.getEpisode();
				albumName = albumName + "  " + "第" + episodeNumber + "集";
			}
			if (showType == 3) {
				String tvName = record.getTvName();
				albumName = albumName + "  " + tvName;
			}
			holder.nameText.setText(albumName);
			// The recorded date is used as milliseconds since the epoch and formatted per row in a
			// fixed pattern with a US locale.
			Date date = new Date(record.getRecordedDate());
			SimpleDateFormat sFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.US);
			holder.areaText.setText(sFormat.format(date));
			// A finished record gets the fully-watched text. Otherwise the position in
			// milliseconds is floored to whole minutes: 150000 gives 2, and anything under 60000
			// gives 0, which shows the under-one-minute text.
			if (record.getFinished() == 1) {
				holder.actorsText.setText("已观看完");
			} else {
				int minuteTime = record.getPosition() / 60000;
				if (minuteTime == 0) {
					holder.actorsText.setText("观看不足1分钟");
				} else {
					if (record.getShowType() == 5)
						holder.actorsText.setText("已观看" + minuteTime + "分钟");
					else
						holder.actorsText.setText("观看至" + minuteTime + "分钟");
				}
			}
			// Edit mode replaces the arrow with a red or gray marker from the item's flag. Each
			// branch sets the background because rows are recycled.
			if (editMode) {
				if (item.selected) {
					holder.arrowView
					.setBackgroundResource(R.drawable.red_selected);
				} else {
					holder.arrowView
					.setBackgroundResource(R.drawable.gray_selected);
				}
			} else {
				holder.arrowView
						.setBackgroundResource(R.drawable.member_arrow_black);
			}

			return convertView;
		}
	}

	/**
	 * Pairs one history record with its selection flag. The outer class reads and writes selected
	 * directly as well as through setSelected.
	 */
	class HistoryItem {
		private PlaybackRecord movie;
		private boolean selected;

		public HistoryItem(PlaybackRecord movie, boolean selected) {
			super();
			setMovie(movie);
			this.selected = selected;
		}

		public PlaybackRecord getMovie() {
			return movie;
		}

		public void setMovie(PlaybackRecord movie) {
			this.movie = movie;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

	}

	/**
	 * Caches the child views of one row so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		private ImageView thumbnail;
		private TextView nameText;
		private TextView areaText;
		private TextView actorsText;
		private ImageView arrowView;
	}
}
