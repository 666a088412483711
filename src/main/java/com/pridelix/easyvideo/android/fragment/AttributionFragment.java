/*
 * Lets the user confirm or change a carrier and a region, and shows the next-step frame only when
 * that pair is allowed. onResume and the refresh button start an AttributionLoadTask, which
 * reports back through AttributionHandler. A what of 0 stores the carrier map, the region map and
 * the allowed codes, fills both labels from the IP lookup keys and checks the pair. A what of 4
 * shows the error frame. The two selection dialogs then change ispKey or provinceKey, rebuild the
 * code, write it to the activity's attributionCode and check it again.
 */
package com.pridelix.easyvideo.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.Attribution;
import com.pridelix.easyvideo.android.http.IpQueryResult;
import com.pridelix.easyvideo.android.task.AttributionLoadTask;
import com.pridelix.easyvideo.android.views.SelectionDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 归属地选择
 */
public class AttributionFragment extends Fragment {

	// 第一层框图
	private RelativeLayout nextFrame; // 正确开通页面
	private LinearLayout tipFrame;  // 开通页面提示语
	private TextView operatorName; // 运营商名称
	private TextView locationName; // 地址名称
	private RelativeLayout operatorFrame; // 框图， 用于选择运营商
	private RelativeLayout locationFrame; // 框图，用于选择地址
	private Button nextButton; // 下一步按钮框

	private View progressView; // 进度条
	private LinearLayout errorFrame; // 错误提示框
	private Button refreshButton; // 刷新按钮
	
	private Attribution attribution; // 存储第一步需要的信息
	private IpQueryResult ipQueryResult; // 存储第一步需要的信息
	private HashMap<String, String> ispMap;
	private HashMap<String, String> provinceMap;
	/**
	 * Codes are made of a province key, an underscore and a carrier key; a pair counts as allowed
	 * only if its code appears here exactly.
	 */
	private String[] attributionCodes;
	/**
	 * These hold the current carrier and region keys, first from the lookup and then from the
	 * dialogs. The dialogs open only once the maps are set, and the same message that sets the
	 * maps also sets these keys.
	 */
	String ispKey;
	String provinceKey;
	BusinessActivity activity;
	AttributionHandler handler;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity=(BusinessActivity)getActivity();
		// The handler keeps only a weak reference to the activity, so a message that arrives after
		// the activity is collected is dropped.
		handler=new AttributionHandler(activity);
		View view = inflater.inflate(R.layout.frame_practice, null);
		nextFrame=(RelativeLayout)view.findViewById(R.id.frame_next);
		tipFrame=(LinearLayout)view.findViewById(R.id.frame_tip);
		operatorName=(TextView)view.findViewById(R.id.oper_name);
		locationName=(TextView)view.findViewById(R.id.location_name);
		operatorFrame=(RelativeLayout)view.findViewById(R.id.frame_oper);
		locationFrame=(RelativeLayout)view.findViewById(R.id.frame_location);
		nextButton=(Button)view.findViewById(R.id.bt_next);
		nextButton.setOnClickListener(clickListener);
		operatorFrame.setOnClickListener(clickListener);
		locationFrame.setOnClickListener(clickListener);
		progressView=view.findViewById(R.id.frame_progress);
		TextView setNetworkTextView = (TextView)view.findViewById(R.id.text_setnetwork);
		setNetworkTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
		setNetworkTextView.setOnClickListener(clickListener);
		refreshButton=(Button)view.findViewById(R.id.bt_refresh);
		refreshButton.setOnClickListener(clickListener);
		errorFrame = (LinearLayout)view.findViewById(R.id.frame_error);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.updateNetworkLayout(errorFrame);
		// Loading starts again on every resume, so coming back to this fragment fetches the data
		// again.
		new AttributionLoadTask(activity,handler).execute(new Void[0]);
	}
	
	class AttributionHandler extends Handler {
		WeakReference<Activity> activityRef;
		
		public AttributionHandler(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Without a live activity the message is ignored and no view is touched.
			Activity mActivity = activityRef.get();
			if(mActivity==null){
				return;
			}
			// The progress view is hidden for every message, including what values that have no
			// case below.
			progressView.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 0:
				errorFrame.setVisibility(View.GONE);
				attribution = (Attribution) msg.obj;
				// This local shadows the field, but both come from the same Attribution, so the
				// labels and the stored keys agree.
				IpQueryResult ipQueryResult = attribution.getIpQueryResult();
				ispMap = attribution.getIsps();
				provinceMap = attribution.getProvinces();
				attributionCodes = attribution.getAttributionCodes();
				AttributionFragment.this.ipQueryResult = attribution.getIpQueryResult();
				String ispKey = ipQueryResult.getIspKey();
				String provinceKey = ipQueryResult.getProvinceKey();
				
				operatorName.setText(ispMap.get(ispKey));
				locationName.setText(provinceMap.get(provinceKey));
				AttributionFragment.this.ispKey=AttributionFragment.this.ipQueryResult.getIspKey();
				AttributionFragment.this.provinceKey=AttributionFragment.this.ipQueryResult.getProvinceKey();
				// Example: provinceKey "11" and ispKey "2" give "11_2", which the activity keeps
				// as attributionCode.
				String cod_ = AttributionFragment.this.provinceKey + "_" + AttributionFragment.this.ispKey;
				activity.attributionCode=cod_;
				// Each code that does not match hides the next frame and shows the tip; a match
				// shows the next frame and stops the loop. If attributionCodes is empty, neither
				// frame changes.
				for (String code : attributionCodes) {
					if (code.equals(cod_)) {
						nextFrame.setVisibility(View.VISIBLE);
						tipFrame.setVisibility(View.GONE);
						break;
					}
					nextFrame.setVisibility(View.GONE);
					tipFrame.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				// Only the error frame is shown; the stored data and the labels stay as they were.
				errorFrame.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_setnetwork: // 设置网络
				activity.gotoNetwork();
				break;
			case R.id.bt_refresh: // 刷新数据
				// The progress view is shown only here; the handler hides it when the task reports
				// back.
				progressView.setVisibility(View.VISIBLE);
				new AttributionLoadTask(activity,handler).execute(new Void[0]);
				break;
			case R.id.frame_oper: {
				if (ispMap != null && ispMap.size() > 0) {

					String items[] = new String[ispMap.size()];
					// keyList fixes one order of the map's keys, so items[i] and keyList.get(i)
					// describe the same carrier, and the dialog's index which maps back to a key.
					final List<String> keyList = new ArrayList<String>(ispMap.keySet());
					int sel=0;
					for (int i = 0; i < ispMap.size(); i++) {
						items[i] = ispMap.get(keyList.get(i).toString());
						// This preselects the current carrier; if the key is absent, the first
						// item stays selected.
						if(ispKey.equals(keyList.get(i).toString())){
							sel=i;
						}
					}
					new SelectionDialog.Builder(activity).setTitle(" 运营商")
					.setActionText("取消").setItems(items, sel, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Only the carrier key changes; the region key is kept, and the same
							// match loop decides which frame shows.
							ispKey=keyList.get(which).toString();
							String cod_ = provinceKey + "_" + ispKey;
							activity.attributionCode=cod_;
							for (String code : attributionCodes) {
								if (code.equals(cod_)) {
									nextFrame.setVisibility(View.VISIBLE);
									tipFrame.setVisibility(View.GONE);
									break;
								}
								nextFrame.setVisibility(View.GONE);
								tipFrame.setVisibility(View.VISIBLE);
							}
							operatorName.setText(items[which]);
							dialog.dismiss();
						}})
					.show();
				}
			}
				break;
			case R.id.frame_location: {
				if (provinceMap != null && provinceMap.size() > 0) {

					String items[] = new String[provinceMap.size()];
					final List<String> keyList = new ArrayList<String>(provinceMap.keySet());
					int sel=0;
					for (int i = 0; i < provinceMap.size(); i++) {
						items[i] = provinceMap.get(keyList.get(i).toString());
						if(provinceKey.equals(keyList.get(i).toString())){
							sel=i;
						}
					}
					new SelectionDialog.Builder(activity).setTitle(" 归属地")
					.setActionText("取消").setItems(items, sel, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Like the carrier dialog, only the region key changes here, and the
							// code is rebuilt with the current carrier key.
							provinceKey=keyList.get(which).toString();
							String cod_ = provinceKey + "_" + ispKey;
							activity.attributionCode=cod_;
							for (String code : attributionCodes) {
								if (code.equals(cod_)) {
									nextFrame.setVisibility(View.VISIBLE);
									tipFrame.setVisibility(View.GONE);
									break;
								}
								nextFrame.setVisibility(View.GONE);
								tipFrame.setVisibility(View.VISIBLE);
							}
							locationName.setText(items[which]);
							dialog.dismiss();
						}})
						.show();
				}
			}
				break;
			case R.id.bt_next:
				// The activity moves on to step 1; its attributionCode already holds the last code
				// built in this fragment.
				activity.showStep(1);
				break;
			}
		}
	};


}
