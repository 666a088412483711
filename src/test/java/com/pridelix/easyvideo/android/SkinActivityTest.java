/*
 * Opens SkinActivity, taps its colour buttons and image frames, and checks the SkinId preference
 * and the title's background resource after each tap. Colours sit in a RadioGroup while images are
 * separate frames, so picking an image leaves no radio checked. The last step sets SkinFlag and
 * SkinCode in preferences, after which the title shows the carrier skin while SkinId still records
 * the new pick.
 */
package com.pridelix.easyvideo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioGroup;

import com.pridelix.easyvideo.android.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The skin picker: the choice is stored and TitleSkin paints the title with it, unless the server's skin is on. */
@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

	private static int background(View view) {
		// Reads which resource the background drawable was made from, so colours and images both
		// compare by resource id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void pickColourThenBackgroundImage() {
		SkinActivity skin = Robolectric.buildActivity(SkinActivity.class).setup().get();
		RadioGroup colours = (RadioGroup) skin.findViewById(R.id.radio_group);
		View title = skin.findViewById(R.id.title);
		// With no earlier choice, blue is the checked colour.
		assertEquals(R.id.skin_blue, colours.getCheckedRadioButtonId());

		skin.findViewById(R.id.skin_green).performClick();
		// Green is stored as SkinId 1 and applied to the title at once.
		assertEquals(1, PrefsUtils.getInt("SkinId", skin, -1));
		assertEquals(R.color.title_bg_green, background(title));

		// an image clears the colour
		skin.findViewById(R.id.frame_star).performClick();
		// The star image is stored as SkinId 6.
		assertEquals(6, PrefsUtils.getInt("SkinId", skin, -1));
		assertEquals(-1, colours.getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, skin.findViewById(R.id.choose_star).getVisibility());
		assertEquals(R.drawable.title_star, background(title));

		// the carrier's skin of the server config goes before the choice
		PrefsUtils.putInt("SkinFlag", 1, skin);
		PrefsUtils.putString("SkinCode", "skin_0431_01", skin);
		skin.findViewById(R.id.skin_red).performClick();
		// Red is stored as 4, yet with SkinFlag 1 and a SkinCode set the title takes the carrier
		// skin instead.
		assertEquals(4, PrefsUtils.getInt("SkinId", skin, -1));
		assertEquals(R.drawable.title_skin_jllt, background(title));
	}
}
