/*
 * Shows one month's data-traffic usage as 2G/3G and WiFi totals plus a per-entry list, and lets
 * the user step through months or pick one. onCreate binds the views, seeds the selected month
 * from the calendar and calls loadTraffic. loadTraffic shows the progress frame and starts a
 * TrafficLoadTask with the month as yyyyMM and a TrafficHandler. On success the handler reverses
 * the detail list, stores it in trafficInfo and calls updateViews; on failure it shows the error
 * frame, whose refresh button calls loadTraffic again. selectedYear and selectedMonth are the
 * shared state that every month control edits before it reloads.
 */
package com.pridelix.easyvideo.android;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.adapter.TrafficDetailAdapter;
import com.pridelix.easyvideo.android.fragment.ToastHelper;
import com.pridelix.easyvideo.android.http.TrafficInfo;
import com.pridelix.easyvideo.android.task.TrafficLoadTask;
import com.pridelix.easyvideo.android.views.MonthPickerDialog;
import com.pridelix.easyvideo.android.views.TitleSkin;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collections;

/**
 * 流量详细使用情况
 * 
 */
public class TrafficDetail extends BaseActivity{
	/** 返回按钮 */
	private ImageButton backButton;
	/**流量月份选择显示*/
	private TextView monthText;
	/**流量月份选择*/
	private ImageButton nextMonthButton,lastMonthButton;
	/** 3G流量消费 */
	private TextView used3gText;
	/** WiFi流量消费 */
	private TextView usedWifiText;
	/** 无数据提示 */
	private TextView noDataText;
	/** 流量月明细 */
	private ListView trafficList;
	/** 错误图层 */
	private RelativeLayout errorFrame;
	/**刷新按钮*/
	private Button refreshButton;
	/** 整个窗口框架 */
	private View rootView;
	/**箭头*/
	private ImageView arrowImage;
	/** 进度图层 */
	private RelativeLayout progressFrame;
	/**
	 * Empty placeholders written into the two total labels in onCreate, so those labels show
	 * nothing until a load succeeds.
	 */
	private String total3g = "";//无数据时
	private String totalWifi = "";//无数据时
	/** 流量已经使用结果 */
	private TrafficInfo trafficInfo = null;
	private Context context;
	private TrafficHandler handler;
	/**
	 * Year and month (1 to 12) from the device calendar when the screen was created; the
	 * next-month button uses them as its upper bound.
	 */
	private int currentYear;
	private int currentMonth;
	/**
	 * The month currently shown and requested, 1-based to match the text in monthText.
	 */
	private int selectedYear;
	private int selectedMonth;
       
	
	/**
	 * 更新UI
	 */
	private void updateViews() {
		// trafficInfo is null until the first successful load, so the call from onResume before
		// any data arrives leaves the views untouched.
		if(trafficInfo != null){
			// 设置流量与使用数
			used3gText.setText(trafficInfo.getTotalTraffic2G3G());
			usedWifiText.setText(trafficInfo.getTotalTrafficWifi());
			TrafficDetailAdapter trafficDetailAdapter = null;
			// When both totals are exactly the string "0B", the list is hidden and the no-data
			// text is shown; the previous adapter is left on the hidden list rather than replaced.
			if("0B".equals(trafficInfo.getTotalTraffic2G3G())&&"0B".equals(trafficInfo.getTotalTrafficWifi())){
				trafficList.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
			}else{
			trafficList.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
			trafficDetailAdapter = new TrafficDetailAdapter(context,trafficInfo.getTrafficDetail());
			trafficList.setAdapter(trafficDetailAdapter);
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:// 返回上一级菜单
				exitApp();
				break;
			case R.id.bt_refresh:
				loadTraffic();
				break;	
			case R.id.bt_last_month:
			    // Stepping back from January wraps to December of the previous year, so 1/Y
			    // becomes 12/(Y-1); any other month just decrements.
			    if(selectedMonth==1){
			    	selectedMonth= 12;
			    	selectedYear= selectedYear - 1;
			    }else{
			    	selectedMonth= selectedMonth - 1;
			    }
			    monthText.setText(selectedYear+"年"+selectedMonth+"月");
			    loadTraffic();
			    break;
			case R.id.txt_month_choose:
			case R.id.dialog_point:
				// The dialog opens on the selected year and month, and whatever it reports is
				// stored as-is and reloaded, without the upper bound that the next-month button
				// applies.
				MonthPickerDialog monthDialog = new MonthPickerDialog(TrafficDetail.this, new MonthPickerDialog.OnMonthSetListener() {
				   
					@Override
					public void onMonthSet(int year, int month, int dayOfMonth) {
					    selectedYear = year;
						selectedMonth = month;
						 monthText.setText(selectedYear+"年"+selectedMonth+"月");
						 loadTraffic();
					}
				}, selectedYear, selectedMonth, 0);
				
				monthDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						arrowImage.setImageResource(R.drawable.flow_down);
					}
				});
				
				// The arrow points up while the dialog is open, and the dismiss listener turns it
				// back down however the dialog closes.
				arrowImage.setImageResource(R.drawable.flow_up);
				monthDialog.show();
				break;
			
			case R.id.bt_next_month:
			   // Advances only while the selected year is before the current one or the selected
			   // month number is below the current month, so on the current month nothing happens;
			   // December wraps to January of the next year.
			   if((selectedYear<currentYear)||(selectedMonth<currentMonth)){
				if(selectedMonth==12){
					 selectedMonth= 1;
					 selectedYear= selectedYear + 1;
				    }else{
				    	selectedMonth= selectedMonth + 1;
				    }
				 monthText.setText(selectedYear+"年"+selectedMonth+"月");
				 loadTraffic();
			  }
			   break;
			default:
				break;
			}
		}
	};
	
	private void loadTraffic() {
		String month = "";
		// Zero-pads single-digit months so the key is the year digits followed by two month
		// digits; month 3 becomes "03".
		if (selectedMonth < 10) {
		    month = "0" + selectedMonth;
		}else{
			month = String.valueOf(selectedMonth);
		}
		String yyyyMM = selectedYear + month;
		// The progress frame stays visible until TrafficHandler handles a message for this load.
		progressFrame.setVisibility(View.VISIBLE);
		TrafficLoadTask trafficLoadTask = new TrafficLoadTask(context, yyyyMM, handler);
		trafficLoadTask.execute(new Void[0]);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		handler  = new TrafficHandler(this);
		
		rootView = LayoutInflater.from(context).inflate(R.layout.traffic_detail,null);
		setContentView(rootView);
		// Calendar.MONTH is zero-based, hence the +1 to get a value from 1 to 12.
		final Calendar c = Calendar.getInstance();
		selectedYear = c.get(Calendar.YEAR);
		selectedMonth = c.get(Calendar.MONTH)+1;
		currentMonth = selectedMonth;
		currentYear = selectedYear;
		arrowImage = (ImageView) findViewById(R.id.dialog_point);
		arrowImage.setOnClickListener(clickListener);
		backButton = (ImageButton) findViewById(R.id.bt_back);
		backButton.setOnClickListener(clickListener);
	
		monthText = (TextView) findViewById(R.id.txt_month_choose);
		monthText.setOnClickListener(clickListener);
		monthText.setText(selectedYear+"年"+selectedMonth+"月");
		lastMonthButton = (ImageButton) findViewById(R.id.bt_last_month);
		lastMonthButton.setOnClickListener(clickListener);
		nextMonthButton = (ImageButton) findViewById(R.id.bt_next_month);
		nextMonthButton.setOnClickListener(clickListener);
		used3gText = (TextView) findViewById(R.id.month_3g_used);
	    used3gText.setText(total3g);
		usedWifiText = (TextView) findViewById(R.id.month_wifi_used);
		usedWifiText.setText(totalWifi);
		noDataText = (TextView) findViewById(R.id.traffic_nodata);
		trafficList = (ListView) findViewById(R.id.traffic_list);
		errorFrame = (RelativeLayout) findViewById(R.id.frame_error);
		refreshButton = (Button) findViewById(R.id.bt_refresh);
		refreshButton.setOnClickListener(clickListener);
		progressFrame = (RelativeLayout) rootView.findViewById(R.id.frame_progress);
		
		// The first load starts as soon as the views are bound, and its result arrives later
		// through the handler.
		loadTraffic();
		super.onCreate(savedInstanceState);
	}
	@Override
    protected void onPause() {
    	super.onPause();
    }
	
	@Override
	protected void onResume() {
	    // updateViews re-applies any data that is already loaded when the screen returns to the
	    // foreground.
	    TitleSkin.applySkin(rootView, context);
	    updateViews();
		super.onResume();
	}

	/**
	 * Holds the activity only through a WeakReference, so a message delivered after the activity
	 * is gone is dropped instead of touching its views.
	 */
	static class TrafficHandler extends Handler {
		WeakReference<TrafficDetail> detailRef;

		public TrafficHandler(TrafficDetail refActivity) {
			detailRef = new WeakReference<TrafficDetail>(refActivity);

		}

		@Override
		public void handleMessage(Message msg) {
			TrafficDetail detail = detailRef.get();
			if (detail != null) {
				// Every handled message ends the loading state first, whatever its code.
				detail.progressFrame.setVisibility(View.GONE);
				switch (msg.what) {
				case 0:// 加载成功
					detail.errorFrame.setVisibility(View.GONE);
					TrafficInfo trafficInfo  = (TrafficInfo)msg.obj;
					// Reverses the detail list in place inside the received TrafficInfo before it
					// is stored and shown.
					Collections.reverse(trafficInfo.getTrafficDetail());//对list进行倒序
					detail.trafficInfo = trafficInfo;//倒序之后的流量信息
                    detail.updateViews();
					break;
				case 4:// 加载失败
					// A failure leaves the earlier trafficInfo and the views as they were and only
					// adds the error frame and a toast.
					detail.errorFrame.setVisibility(View.VISIBLE);
					new ToastHelper(detail).showToast("获取数据失败");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}
