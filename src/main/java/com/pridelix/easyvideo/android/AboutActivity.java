/*
 * Shows the app's version name after a "V" and sends the back button to exitApp. The inflated root
 * view is kept so that TitleSkin can restyle the title on every resume, including returns from
 * other screens.
 */
package com.pridelix.easyvideo.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.views.TitleSkin;

/**
 * 关于: the app's name and version, with a back button.
 */
public class AboutActivity extends BaseActivity {
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by hand so that the root view is at hand for TitleSkin in
		// onResume.
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_about, null);
		setContentView(rootView);
		((TextView) findViewById(R.id.version_name)).setText("V" + MobileOS.getVersionName(this));
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitApp();
			}
		});
	}

	@Override
	protected void onResume() {
		TitleSkin.applySkin(rootView, this);
		super.onResume();
	}
}
