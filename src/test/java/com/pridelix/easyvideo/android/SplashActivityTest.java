/*
 * Drives SplashActivity through its two start paths and checks where each one leads. On a first
 * launch, the five-page guide is shown and the "first_use" preference still reads true. Tapping
 * start on the last page opens MenuActivity, finishes the splash and stores false. When false is
 * already stored, the splash goes straight to the menu and hides the pager. Both tests wait
 * through the splash delay with launch().
 */
package com.pridelix.easyvideo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.pridelix.easyvideo.android.utils.PrefsUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start job: splash, first-use guide, then the menu. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Builds and resumes the activity, then advances the main looper's clock so that the delayed
	 * move past the splash image runs before any assertion.
	 */
	private SplashActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the splash image stays up for one second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return splash;
	}

	@Test
	public void firstLaunchShowsGuideAndStartEntersMenu() {
		SplashActivity splash = launch();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, ((LinearLayout) splash.findViewById(R.id.frame_pages)).getChildCount());
		assertTrue(PrefsUtils.getBoolean("first_use", splash, true));

		// Page index 4 is the last of the five guide pages, jumped to without animation. The idle
		// lets the pager lay out that page so its start button can be found.
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		pager.findViewById(R.id.start).performClick();

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertFalse(PrefsUtils.getBoolean("first_use", splash, true));
	}

	@Test
	public void laterLaunchGoesStraightToMenu() {
		// Stored before launch() so that the activity reads false as it starts.
		PrefsUtils.putBoolean("first_use", false, RuntimeEnvironment.getApplication());
		SplashActivity splash = launch();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(View.GONE, splash.findViewById(R.id.viewpager).getVisibility());
		assertTrue(splash.isFinishing());
	}
}
