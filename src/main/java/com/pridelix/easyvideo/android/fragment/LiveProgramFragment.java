/*
 * Shows a live channel's program guide: a row of tabs, a horizontal strip of source icons, and a
 * list of programs for the checked tab, plus error, progress and empty-state overlays. The host
 * LiveActivity drives it through the public setters after onCreateView has looked up the views;
 * setRanks, setSources and selectProgram check the saved inflater to skip calls made before that.
 * Checking a tab reads the matching entry of the activity's programList and rebuilds the program
 * list adapter. Tapping a source icon or the reload link calls back into the activity through
 * switchSource or requestPlayInfo.
 */
package com.pridelix.easyvideo.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.LiveActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.adapter.LiveProgramAdapter;
import com.pridelix.easyvideo.android.http.LiveChannelProgramInfo;
import com.pridelix.easyvideo.android.http.LiveProgramItem;
import com.pridelix.easyvideo.android.http.SourceInfo;
import com.pridelix.easyvideo.android.utils.SourceUtils;
import com.pridelix.easyvideo.android.views.HorizontalListView;
import com.pridelix.easyvideo.android.views.ScreenMetrics;

import java.util.List;

public class LiveProgramFragment extends Fragment {
	/**
	 * Holds the host activity. The tab listener reads its programList and programIndex directly,
	 * so those must be set before a tab is checked.
	 */
	LiveActivity liveActivity;
	/**
	 * Assigned in onCreateView; a non-null value shows that the view fields below have been looked
	 * up.
	 */
	LayoutInflater inflater;
	private RadioGroup rankGroup;
	private HorizontalListView sourceList;
	private TextView reloadText;
	private View errorView;
	private RelativeLayout progressView;
	private ImageView noProgramsView;
	private ImageView noCurrentProgramView;
	private LinearLayout tabLayout;

	private ListView programList;
	/**
	 * The last adapter made by showPrograms, kept so refreshPrograms can redraw the list without
	 * rebuilding it; null until programs have been shown once.
	 */
	private LiveProgramAdapter programAdapter;

	RadioGroup.OnCheckedChangeListener rankCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			// Button ids equal their tab index (see setRanks), so checkedId indexes programList directly.
			// clearCheck reports -1, which is ignored.
			if (checkedId != -1) {
				// A tab whose index has no entry yet is ignored, and the current list stays in
				// place.
				if (liveActivity.programList == null
						|| checkedId >= liveActivity.programList.size())
					return;
				LiveChannelProgramInfo info = liveActivity.programList.get(checkedId);
				if (info != null) {
					showPrograms(info);
					// Only the third tab scrolls to the activity's current program. The index
					// wraps by the list size, so programIndex 12 with 10 programs selects row 2.
					if (checkedId == 2 && info.getPrograms() != null
							&& info.getPrograms().size() > 0) {
						programList.setSelection(liveActivity.programIndex % info.getPrograms().size());
						programList.setSelected(true);
					}
				} else {
					programList.setVisibility(View.INVISIBLE);
					noCurrentProgramView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * The message is nine characters long. The click span covers indices 5 to 8, the words after
	 * the comma, while the colour span covers the whole string, so only the tail acts as a link.
	 */
	private SpannableString buildErrorMessage() {
		String message = "加载失败，重新加载";
		SpannableString ss = new SpannableString(message);
		ss.setSpan(new ReloadSpan(retryListener), 5, 9,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.rgb(250, 100, 80)), 0, 9,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	View.OnClickListener retryListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Hides the error overlay first, so it is gone while the activity fetches play info
			// again.
			setErrorVisibility(View.GONE);
			liveActivity.requestPlayInfo(0);
		}
	};

	public void refreshPrograms() {
		if (programAdapter != null)
			programAdapter.notifyDataSetChanged();
	}

	public void setNoProgramsVisibility(int visibility) {
		if (noProgramsView != null)
			noProgramsView.setVisibility(visibility);
	}

	public void showPrograms(LiveChannelProgramInfo program) {
		if (program != null) {
			List<LiveProgramItem> items = program.getPrograms();
			if (items != null && items.size() > 0) {
				noCurrentProgramView.setVisibility(View.INVISIBLE);
				programList.setVisibility(View.VISIBLE);
				// Each call creates a new adapter bound to the activity's show time, and that
				// adapter replaces the one shown before.
				LiveProgramAdapter adapter = new LiveProgramAdapter(liveActivity,
						program, liveActivity.getMovieInfo().getShowTime());
				programList.setAdapter(adapter);
				programAdapter = adapter;
			} else {
				programList.setVisibility(View.INVISIBLE);
				noCurrentProgramView.setVisibility(View.VISIBLE);
			}
		} else {
			programList.setVisibility(View.INVISIBLE);
			noCurrentProgramView.setVisibility(View.VISIBLE);
		}
	}

	public void setRanks(List<String> ranks, int selectedIndex) {
		if (inflater != null && ranks != null && ranks.size() != 0) {
			tabLayout.setVisibility(View.VISIBLE);
			// The tabs split the screen width evenly: with a 720 px screen and 4 ranks, each
			// button is 180 px wide.
			android.widget.RadioGroup.LayoutParams layout = new android.widget.RadioGroup.LayoutParams(
					ScreenMetrics.screenWidth / ranks.size(),
					android.widget.RadioGroup.LayoutParams.FILL_PARENT);
			// Old buttons are removed and the check cleared before new ones are added; clearCheck
			// reaches the listener as -1, which it ignores.
			rankGroup.removeAllViews();
			rankGroup.clearCheck();
			for (int i = 0; i < ranks.size(); i++) {
				RadioButton button = (RadioButton) inflater.inflate(
						R.layout.radio_button_rank, null);
				// Each button's id equals its index, so the listener can use the checked id as a
				// list index. The third tab gets a fixed label instead of ranks.get(2).
				button.setId(i);
				if (i == 2) {
					button.setText("今天");
				} else {
					button.setText(ranks.get(i));
				}
				rankGroup.addView(button, layout);
			}
			if (selectedIndex != -1) {
				// Checking here fires rankCheckListener, which fills the program list for that
				// tab; a value of -1 leaves no tab checked.
				rankGroup.check(selectedIndex);
			}
		}
	}

	public void setErrorVisibility(int visibility) {
		if (errorView != null)
			errorView.setVisibility(visibility);
	}

	/**
	 * 设置源图标
	 * 
	 * @param sources
	 * @param sourceId
	 */
	public void setSources(List<SourceInfo> sources, int sourceId) {
		if (inflater != null) {
			// Creates a fresh adapter on each call. The selected id is set after binding, and
			// notifyDataSetChanged redraws the strip with the highlight. A null source list gives
			// an empty strip.
			SourceAdapter adapter = new SourceAdapter(getActivity(), sources);
			sourceList.setAdapter(adapter);
			adapter.setSelectedSourceId(sourceId);
			adapter.notifyDataSetChanged();
		}
	}

	public void setProgressVisibility(int visibility) {
		if (this.progressView != null)
			this.progressView.setVisibility(visibility);
	}

	public void checkRank(int rankIndex) {
		// RadioGroup fires the tab listener only when rankIndex differs from the current check, so
		// the program list then follows the new tab.
		if (rankGroup != null)
			rankGroup.check(rankIndex);
	}

	public void selectProgram(int programIndex) {
		if (inflater != null) {
			// Uses the activity's current program info rather than a tab's entry. A negative index
			// only shows the list without scrolling, and a larger one wraps by the list size.
			LiveChannelProgramInfo info = liveActivity.getProgramInfo();
			showPrograms(info);
			if (programIndex >= 0 && info != null && info.getPrograms() != null
					&& info.getPrograms().size() > 0) {
				programList.setSelection(programIndex % info.getPrograms().size());
				programList.setSelected(true);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a LiveActivity.
		try {
			liveActivity = (LiveActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		inflater = layoutInflater;
		// Inflated with a null root. The error text and its movement method are set up here, so
		// the reload link works from the start.
		View view = inflater.inflate(R.layout.frame_live_program_info, null);
		errorView = view.findViewById(R.id.frame_error);
		progressView = (RelativeLayout) view.findViewById(R.id.frame_progress);
		reloadText = (TextView) view.findViewById(R.id.reload);
		SpannableString text = buildErrorMessage();
		reloadText.setText(text);
		// Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
		// the reload link would not respond.
		reloadText.setMovementMethod(LinkMovementMethod.getInstance());
		rankGroup = (RadioGroup) view.findViewById(R.id.radio_group);
		rankGroup.setOnCheckedChangeListener(rankCheckListener);
		sourceList = (HorizontalListView) view.findViewById(R.id.frame_icon);
		programList = (ListView) view.findViewById(R.id.program_list);
		noProgramsView = (ImageView) view.findViewById(R.id.iv_no_any_live_programs);
		noCurrentProgramView = (ImageView) view.findViewById(R.id.iv_no_current_program);
		tabLayout = (LinearLayout) view.findViewById(R.id.frame_tab);
		return view;
	}

	/**
	 * Feeds the source strip: one icon per SourceInfo, with a highlight frame on the entry whose
	 * id equals selectedSourceId. getItem returns null and getItemId returns 0 for every row.
	 */
	class SourceAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		private List<SourceInfo> sources;
		int selectedSourceId;

		/**
		 * 设置选中的源ID
		 * @param id
		 */
		public void setSelectedSourceId(int id) {
			selectedSourceId = id;
		}

		/**
		 * 构造函数
		 * @param context
		 * @param sources
		 */
		public SourceAdapter(Context context, List<SourceInfo> sources) {
			this.context = context;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.sources = sources;
		}

		@Override
		public int getCount() {
			return sources != null ? sources.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			SourceViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.source_image_item, null);
				holder = new SourceViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.source_icon);
				holder.frameView = (RelativeLayout) convertView
						.findViewById(R.id.frame_source);
				convertView.setTag(holder);
			} else {
				// Recycled rows reuse the cached holder, so findViewById runs only once per
				// inflated row.
				holder = (SourceViewHolder) convertView.getTag();
			}

			SourceInfo sourceInfo = sources.get(position);
			holder.iconView.setImageResource(SourceUtils
					.getSourceIconRes(sourceInfo.getSourceId()));
			// 记录源ID
			holder.iconView.setTag(sourceInfo.getSourceId());

			holder.frameView.getBackground();
			// Each bind sets the background in both cases, so a recycled row never keeps the
			// highlight of the source it showed before.
			if (sourceInfo.getSourceId() == selectedSourceId) {
				holder.frameView
						.setBackgroundResource(R.drawable.source_icon_choosed);
			} else {
				holder.frameView.setBackgroundResource(R.color.transparent);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The id is read back from the icon's tag rather than taken from position, so
					// a recycled row reports the source it now shows. After switching, the adapter
					// marks the new id and redraws.
					int sourceId = (Integer) view.findViewById(R.id.source_icon)
							.getTag();
					liveActivity.switchSource(sourceId);
					setSelectedSourceId(sourceId);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * Lets a span inside the error text pass its tap to an ordinary click listener, here
	 * retryListener.
	 */
	class ReloadSpan extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener clickListener;

		public ReloadSpan(View.OnClickListener listener) {
			super();
			clickListener = listener;
		}

		@Override
		public void onClick(View widget) {
			clickListener.onClick(widget);
		}
	}

	/**
	 * Caches the two row views that are looked up once per inflated row.
	 */
	private static class SourceViewHolder {
		private ImageView iconView;
		private RelativeLayout frameView;
	}

}
