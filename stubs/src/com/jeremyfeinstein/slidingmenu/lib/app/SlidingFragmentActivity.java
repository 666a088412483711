// Stand-in for SlidingMenu's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu.lib.app, the
// ActionBarSherlock flavour), written from this app's calls: a support-v4 FragmentActivity whose window
// content is a SlidingMenu; setContentView fills the content side, setBehindContentView the menu side.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, slidingMenu.getContentHolder(), false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.getContentHolder().removeAllViews();
		slidingMenu.getContentHolder().addView(view, params);
	}

	public void setBehindContentView(int layoutResID) {
		ViewGroup holder = slidingMenu.getBehindHolder();
		holder.removeAllViews();
		holder.addView(LayoutInflater.from(this).inflate(layoutResID, holder, false));
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	/** ActionBarSherlock's item callback; there is no Sherlock action bar here, so nothing calls it but subclasses. */
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		return false;
	}
}
