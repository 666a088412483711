/*
 * Builds the side menu: fixed entries for home, live and rank, one entry for each channel held by
 * MenuActivity, and header views that open SettingFragment, MyCollectFragment, HistoryFragment and
 * BookFragment. Every click ends in showFragment, which hands a new fragment to MenuActivity,
 * except the title, which starts BusinessActivity for a result. onResume rebuilds both lists
 * through refreshMenu. refreshMenu ends with updateLoginStatus, so the title icon and the loggedIn
 * flag follow the activity's carrierCheck status on each resume.
 */
package com.pridelix.easyvideo.android.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.AppConfig;
import com.pridelix.easyvideo.android.http.ChannelInfo;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

public class MenuFragment extends Fragment {
	private MenuActivity menuActivity;
	private View titleView; // 主菜单的标题
	private ImageView menuTitleIcon; // 主菜单的标题图标
	
	private LinearLayout mainList;
	private LinearLayout menuList;
	/**
	 * menuTitles and menuIcons are parallel arrays. The icon id also serves as the view tag that
	 * picks the fragment on click, so a new entry needs a matching branch in that click handler.
	 */
	private String[] menuTitles = {"主页","直播","排行"};
	private int[] menuIcons = {R.drawable.menu_icon_home,R.drawable.menu_icon_live,R.drawable.menu_icon_rank};
	/**
	 * A channel id minus this base gives the index into channelIcons.
	 */
	private final int channelIdBase = 10002; // 频道ID基数
	private final int defaultIcon = R.drawable.menu_icon_default;
	/**
	 * Index 0 is the default icon, so a channel whose id equals the base also gets it.
	 */
	private int[] channelIcons = {defaultIcon, R.drawable.menu_icon_tv,
						R.drawable.menu_icon_comic, R.drawable.menu_icon_entertainment,
						R.drawable.menu_icon_show, R.drawable.menu_icon_news,
						R.drawable.menu_icon_music, R.drawable.menu_icon_documentary,
						R.drawable.menu_icon_open, R.drawable.menu_icon_sport,
						};
	/**
	 * Only updateLoginStatus sets this flag, and it decides which extras the title click sends.
	 */
	private boolean loggedIn = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		menuActivity = (MenuActivity) getActivity();
		View view = inflater.inflate(R.layout.frame_menu_list, null);
		
		mainList = (LinearLayout)view.findViewById(R.id.main_list);//主页、直播、排行
		menuList = (LinearLayout)view.findViewById(R.id.menu_list);
		// 标题菜单
		titleView = view.findViewById(R.id.title);
		titleView.setOnClickListener(menuClickListener);
		menuTitleIcon = (ImageView)view.findViewById(R.id.menu_title_icon);
		// 设置按钮
		ImageButton settingButton = (ImageButton) view.findViewById(R.id.setting_button);
		settingButton.setOnClickListener(menuClickListener);
		// 收藏
		RelativeLayout collectView = (RelativeLayout) view.findViewById(R.id.menu_collect);
		collectView.setOnClickListener(menuClickListener);
		// 历史
		RelativeLayout historyView = (RelativeLayout) view.findViewById(R.id.menu_history);
		historyView.setOnClickListener(menuClickListener);
		RelativeLayout bookView = (RelativeLayout) view.findViewById(R.id.menu_book);
		bookView.setOnClickListener(menuClickListener);
		return view;
	}

	private void showFragment(Fragment fragment){
		// Does nothing when the fragment is detached or hosted by another activity.
		if(getActivity()!=null&&getActivity() instanceof MenuActivity){
			((MenuActivity)getActivity()).showFragment(fragment);
		}
	}
	
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title:
				// 账号管理
				Intent intent = new Intent(menuActivity, BusinessActivity.class);
				// When logged in, the intent carries type login plus the phone number and
				// attribution code from carrierCheck; otherwise it carries only type logout.
				if(loggedIn) {
					intent.putExtra("type", "login");
					intent.putExtra("PhoneNumber", menuActivity.carrierCheck.getPhoneNumber());
					intent.putExtra("AttributionCode", menuActivity.carrierCheck.getAttributionCode());
				} else {
					intent.putExtra("type", "logout");
				}
				// The call is made on the activity, so the result for request code 1 goes to the
				// activity's onActivityResult.
				getActivity().startActivityForResult(intent, 1);// 用此方法打开，在提供的接口关闭时才会实现回调
				break;
			case R.id.setting_button:
				SettingFragment settingFragment = new SettingFragment();
				showFragment(settingFragment);
				break;
			case R.id.menu_collect:
				MyCollectFragment mycollectFragment = new MyCollectFragment();
				if(mycollectFragment != null){
					showFragment(mycollectFragment);
				}
				break;
			case R.id.menu_history:
				HistoryFragment historyFragment = new HistoryFragment();
				if(historyFragment != null){
					showFragment(historyFragment);
				}
				break;
			case R.id.menu_book:
				BookFragment bookFragment = new BookFragment();
				if(bookFragment != null){
					showFragment(bookFragment);
				}
				break;
			}
		}
	};
	
	/**
	 * 刷新菜单
	 */
	private void refreshMenu() {
		// Live is shown unless the preference is stored as false, because the default is true.
		boolean liveSupported = PrefsUtils.getBoolean("IsLiveSupported", menuActivity, true);
		
		LayoutInflater inflater = LayoutInflater.from(menuActivity);
		// The list is emptied before it is filled, so entries do not pile up across resumes.
		mainList.removeAllViews();
		for(int i =0;i<menuTitles.length;i++){
			//控制直播
			if(menuIcons[i]== R.drawable.menu_icon_live){
				// Skipping by index keeps the remaining titles and icons paired, since both arrays
				// are read at the same i.
				if(menuIcons[i]== R.drawable.menu_icon_live && !liveSupported){
					continue;
				}
			}
			View view = inflater.inflate(R.layout.adapter_menu_list, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.channel_image);
			TextView textView = (TextView) view.findViewById(R.id.channel_type);
			imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), menuIcons[i]));
			textView.setText(menuTitles[i]);
			// Only the live entry gets an extra drawable to the right of its text, placed 5 dp
			// from it.
			if(menuTitles[i].equals("直播")){
				textView.setCompoundDrawablePadding(MobileOS.dip2px(menuActivity, 5));
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null, menuActivity.getResources().getDrawable(R.drawable.menu_icon_new), null);
			}
			view.setTag(menuIcons[i]);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag is the icon resource id set above; an id with no branch leaves
					// fragment null, and the click does nothing.
					int tag = (Integer)view.getTag();
					Fragment fragment = null;
					if (tag == R.drawable.menu_icon_home) {
						fragment = new HomeFragment();
					} else if (tag == R.drawable.menu_icon_rank) {
						fragment = new RankFragment();
					} else if(tag == R.drawable.menu_icon_live){
						fragment = new LiveHomeFragment();
					}
					if (fragment != null) {
						showFragment(fragment);
					}
				}
			});
			mainList.addView(view);
		}
		//频道分类
		if (menuActivity.channelInfos != null) {
			menuList.removeAllViews();
			for (int i = 0; i < menuActivity.channelInfos.size(); i++) {
				View view = inflater.inflate(R.layout.adapter_menu_list, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.channel_image);
				TextView textView = (TextView) view.findViewById(R.id.channel_type);
				ChannelInfo info = menuActivity.channelInfos.get(i);
				textView.setText(info.getChannelName());
				
				int id = info.getId();
				// Example: id 10005 gives index 3, the entertainment icon; ids from 10012 upward
				// fall back to the default icon.
				int iconIndex = id - channelIdBase;
				if(iconIndex<channelIcons.length){
					imageView.setImageResource(channelIcons[iconIndex]);
				} else {
					imageView.setImageResource(defaultIcon);
				}
				// The tag is the list position, and the click looks it up again in channelInfos,
				// so it opens whatever channel sits at that position at click time.
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int position = (Integer) view.getTag();
						Fragment fragment = createChannelFragment(position);
						if (fragment != null) {
							showFragment(fragment);
						}
					}
				});
				menuList.addView(view);
			}
		}
		
		updateLoginStatus();
	}

	/**
	 * Builds a ChannelFragment whose arguments carry the channel id and name, with
	 * isSubscriptionsInfo set to false; position must be a valid index into channelInfos.
	 */
	public Fragment createChannelFragment(int position) {
		ChannelInfo channelInfo = menuActivity.channelInfos.get(position);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSubscriptionsInfo",false);
		bundle.putInt("channelId", channelInfo.getId());
		bundle.putString("channelName", channelInfo.getChannelName());
		ChannelFragment fragment = new ChannelFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override 
	public void onResume() {
		// The menu is rebuilt before super.onResume, so the lists and the login icon match the
		// activity's state on every return.
		refreshMenu();
		super.onResume();
	}

	public void updateLoginStatus() {
		// Without a carrierCheck nothing changes, and loggedIn keeps its previous value.
		if (menuActivity.carrierCheck != null) {
			if (menuActivity.carrierCheck.getStatus() == 1) {
				loggedIn = true;
				AppConfig config = menuActivity.carrierCheck.getConfig();
				// Status 1 counts as logged in. The exclude-4g icon is used only when a config
				// exists and getSupport4gOrderFreeFlow returns false; otherwise the plain on icon
				// is used.
				if (config != null && !config.getSupport4gOrderFreeFlow()) {
					menuTitleIcon.setImageResource(R.drawable.menu_icon_exclude_4g_on);
				} else {
					menuTitleIcon.setImageResource(R.drawable.menu_icon_on);
				}
			} else {
				loggedIn = false;
				menuTitleIcon.setImageResource(R.drawable.menu_icon_off);
			}
		}
	}
	
	/**
	 * Behaves like the channel entries' click handler, for an AdapterView whose positions match
	 * channelInfos.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Fragment fragment = createChannelFragment(position);
			if (fragment != null) {
				showFragment(fragment);
			}
		}

	};

}
