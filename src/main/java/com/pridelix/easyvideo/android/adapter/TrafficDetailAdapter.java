/*
 * Lists traffic usage rows, each with a day label plus mobile and Wi-Fi traffic strings shown as
 * the item returns them. Each row caches its three text views in a ViewHolder tag for reuse.
 */
package com.pridelix.easyvideo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.TrafficDetailItem;

import java.util.List;

public class TrafficDetailAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<TrafficDetailItem> items;

	public TrafficDetailAdapter(Context context,
			List<TrafficDetailItem> trafficDetailList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = trafficDetailList;
	}

	public TrafficDetailItem getTrafficDetail(int position) {
		return items.get(position);
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		return getTrafficDetail(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.traffic_list_item, null);

			holder = new ViewHolder();

			holder.dateView = (TextView) view.findViewById(R.id.network_date);
			holder.mobileView = (TextView) view.findViewById(R.id.network_3g);
			holder.wifiView = (TextView) view.findViewById(R.id.network_wifi);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		TrafficDetailItem info = this.getTrafficDetail(position);
		String strTrafficDate = info.getTrafficDate();
		// The day label is the last two characters of the traffic date followed by "日", so a date
		// ending in "15" shows "15日"; a date shorter than two characters makes substring throw.
		holder.dateView.setText(strTrafficDate.substring(
				strTrafficDate.length() - 2, strTrafficDate.length())
				+ "日");
		// The traffic values are shown unformatted, exactly as the strings the item returns.
		holder.mobileView.setText(info.getTraffic2G3G());
		holder.wifiView.setText(info.getTrafficWifi());
		return view;
	}

	private static class ViewHolder {
		TextView dateView;
		TextView mobileView;
		TextView wifiView;
	}
}
