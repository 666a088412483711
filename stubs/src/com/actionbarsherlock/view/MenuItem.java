// Stand-in for ActionBarSherlock's com.actionbarsherlock.view.MenuItem, only as far as SlidingFragmentActivity's
// Sherlock-flavoured onOptionsItemSelected needs it (MenuActivity reads getItemId).
package com.actionbarsherlock.view;

public interface MenuItem {
	int getItemId();
}
