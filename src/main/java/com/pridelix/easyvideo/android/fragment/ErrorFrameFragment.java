/*
 * Stands in for a page that failed to load, showing that page's title and a refresh button that
 * rebuilds it. The arguments bundle names the page in "name", and a channel page also carries
 * "channelName" and "channelId"; onCreateView reads these before any listener uses them. Refresh
 * asks MenuActivity to fetch its main info if needed, then hands it a new HomeFragment,
 * BookFragment, RankFragment or ChannelFragment. Each resume of a home error page also retries the
 * home page, unless the sliding menu is missing or open.
 */
package com.pridelix.easyvideo.android.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.ChannelInfo;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.TitleSkin;

public class ErrorFrameFragment extends Fragment {

	private TextView titleView;
	private ImageButton menuButton;
	private String pageName;
	private String channelName;
	private MenuActivity menuActivity;
	private Context context;
	private int channelId = 0;

	public ErrorFrameFragment() {
	}

	/**
	 * 如果当前是主页，则重新加载主页
	 */
	public void showHomeFragment() {
		// Leaves the error page in place while there is no sliding menu or the menu is showing, so
		// the page is not swapped behind the open menu.
		if (menuActivity.slidingMenu == null || menuActivity.slidingMenu.isMenuShowing() == true)
			return;
		Fragment fragment = null;
		// Only the home page reloads itself; any other page name leaves fragment null, so nothing
		// is shown.
		if (pageName.equals("主页"))
			fragment = new HomeFragment();
		if (fragment != null)
			menuActivity.showFragment(fragment);
	}

	private View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuActivity.fetchMainInfoIfNeeded();
			Fragment fragment = null;
			if (pageName.equals("主页")) {
				fragment = new HomeFragment();
			} else if (pageName.equals("订阅")) {
				fragment = new BookFragment();
			} else if (pageName.equals("排行")) {
				fragment = new RankFragment();
			} else if (pageName.equals("频道")) {
				ChannelInfo channelInfo = new ChannelInfo();
				channelInfo.setChannelName(channelName);
				channelInfo.setId(channelId);
				// A channel page is rebuilt from the saved id and name passed as arguments, and
				// the return skips the plain showFragment call below.
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSubscriptionsInfo", false);
				bundle.putInt("channelId", channelId);
				bundle.putString("channelName", channelName);
				Fragment channelFragment = new ChannelFragment();
				menuActivity.showFragmentWithArgs(channelFragment, bundle);
				return;
			}
			if (fragment != null)
				menuActivity.showFragment(fragment);
		}
	};

	@Override
	public View onCreateView(LayoutInflater factory, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() must hold "name". The channel fields are read only for the channel page,
		// so channelId stays 0 for the others.
		pageName = getArguments().getString("name");
		if (pageName.equals("频道")) {
			channelName = getArguments().getString("channelName");
			channelId = getArguments().getInt("channelId");
		}
		context = getActivity();
		menuActivity = (MenuActivity) getActivity();
		View view = factory.inflate(R.layout.frame_error, null);
		TitleSkin.applySkin(view, context);
		titleView = (TextView) view.findViewById(R.id.title_name);
		if (pageName.equals("主页")) {
			// The home title shows the stored logo text, falling back to the built-in text when
			// the stored value is empty.
			String logo = PrefsUtils.getString("LogoText", context, "极速随身看");
			if (TextUtils.isEmpty(logo)) {
				logo = "极速随身看";
			}
			String logoCode = PrefsUtils.getString("LogoCode", context, "");
			Drawable logoDrawable = null;
			if (TextUtils.isEmpty(logoCode)) {
				logoDrawable = null;
			} else if (logoCode.equals("logo_0431_01")) {
				logoDrawable = context.getResources().getDrawable(R.drawable.icon_unicom);
			}

			titleView.setText(logo);
			titleView.setCompoundDrawablesWithIntrinsicBounds(logoDrawable, null, null, null);
		} else {
			titleView.setText(pageName);
		}
		TextView settingNetwork = (TextView) view.findViewById(R.id.text_setnetwork);
		settingNetwork.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		Button refreshBT = (Button) view.findViewById(R.id.bt_refresh);
		menuButton = (ImageButton) view.findViewById(R.id.menu);
		refreshBT.setOnClickListener(refreshListener);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MenuActivity) getActivity()).toggleMenu();
			}
		});
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Each time a home error page resumes, it tries to replace itself with the real home page.
		showHomeFragment();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
