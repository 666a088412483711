/*
 * Adapts the program list of a LiveChannelProgramInfo to rows with a show time, an HTML-formatted
 * title, an "ongoing" label and a check icon. A row is marked when its item's st value, turned
 * into a string, equals the selectedId passed in. A marked row shows the label and icon and uses
 * darker gray text (#565656) instead of the lighter #939393. Each inflated row stores a ViewHolder
 * in its tag, so recycled rows skip the view lookups.
 */
package com.pridelix.easyvideo.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.LiveChannelProgramInfo;
import com.pridelix.easyvideo.android.http.LiveProgramItem;

import java.util.List;

public class LiveProgramAdapter extends BaseAdapter{
	private Context context;
	private List<LiveProgramItem> programs ;
	private String selectedId;
	private LayoutInflater inflater;

	/**
	 * The program list is read once here, so info must be non-null; a null list just gives an
	 * empty adapter through getCount.
	 */
	public LiveProgramAdapter(Context context,LiveChannelProgramInfo info,String selectedId) {
		this.context = context;
		this.programs = info.getPrograms();
		this.selectedId = selectedId;
		this.inflater  = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return programs != null ? programs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
	    ViewHolder holder = null;
		View view = null;
		
		if(convertView == null){
			view = inflater.inflate(R.layout.adapter_live_program_item, null);
			holder = new ViewHolder();
		
			holder.checkedIcon = (ImageView) view.findViewById(R.id.checked);
			holder.showTimeView = (TextView)view.findViewById(R.id.program_showTime);
			holder.nameView = (TextView)view.findViewById(R.id.program_name);
			holder.ongoingView = (TextView)view.findViewById(R.id.program_ongoing);
			
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		LiveProgramItem info = (LiveProgramItem) this.getItem(position);
		if(info != null){
			holder.showTimeView.setText(info.getShowTime());
			holder.nameView.setText(Html.fromHtml(info.getT()));
			// st is compared as text, so st 1200 matches selectedId "1200"; an empty or null
			// selectedId matches no row.
			final String myStString = String.valueOf(info.getSt());
			if(!TextUtils.isEmpty(selectedId) && selectedId.equals(myStString)){
				// 高亮显示
				holder.ongoingView.setVisibility(View.VISIBLE);
				holder.checkedIcon.setVisibility(View.VISIBLE);
				holder.showTimeView.setTextColor(Color.parseColor("#565656"));
				holder.nameView.setTextColor(Color.parseColor("#565656"));
				
			}else{
				// INVISIBLE rather than GONE keeps the space of the label and icon, so unmarked
				// rows keep the same layout as the marked one.
				holder.ongoingView.setVisibility(View.INVISIBLE);
				holder.checkedIcon.setVisibility(View.INVISIBLE);
				holder.showTimeView.setTextColor(Color.parseColor("#939393"));
				holder.nameView.setTextColor(Color.parseColor("#939393"));
			}
		}
		
		return view;
	}
	
	private class ViewHolder{
		private TextView showTimeView,nameView,ongoingView;
		private ImageView checkedIcon;
	}

}
