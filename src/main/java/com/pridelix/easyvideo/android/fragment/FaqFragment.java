/*
 * Inflates the frame_faq layout with the shared title skin, and its back button returns to
 * settings by handing MenuActivity a new SettingFragment.
 */
package com.pridelix.easyvideo.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.views.TitleSkin;

public class FaqFragment extends Fragment {

	private MenuActivity menuActivity;
	private ImageButton backButton;
	private Context context;

	public FaqFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater factory, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because the back button's listener runs later and needs the activity
		// that was current at view creation.
		menuActivity = (MenuActivity) getActivity();
		context = getActivity();
		View view = factory.inflate(R.layout.frame_faq, null);
		backButton = (ImageButton) view.findViewById(R.id.bt_back);
		TitleSkin.applySkin(view, context);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new SettingFragment is built on every press, so no settings state is carried
				// over from before.
				Fragment fragment = new SettingFragment();
				menuActivity.showFragment(fragment);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
