/*
 * Checks GestureUtils.isFlatSwipe on pairs of aspect ratios: near-equal pairs return false, and
 * clearly different pairs return true.
 */
package com.pridelix.easyvideo.android.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** isFlatSwipe, as the players compare the screen's and the video's aspect ratios with it. */
public class GestureUtilsTest {

	@Test
	public void valuesWithinOnePercentAreNotFlatOnEitherSide() {
		// 1.78 against 1.775 differs by 0.005, about 0.3 percent, so it is not flat; 1.33 and 2.35
		// differ from 1.78 by over 25 percent.
		assertFalse(GestureUtils.isFlatSwipe(1.78f, 1.775f));
		assertFalse(GestureUtils.isFlatSwipe(1.78f, 1.785f));
		assertTrue(GestureUtils.isFlatSwipe(1.78f, 1.33f));
		assertTrue(GestureUtils.isFlatSwipe(1.78f, 2.35f));
	}
}
