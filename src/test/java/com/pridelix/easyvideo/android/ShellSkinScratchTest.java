package com.pridelix.easyvideo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pridelix.easyvideo.android.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShellSkinScratchTest {
	@Test
	public void skin() {
		PrefsUtils.putInt("SkinId", 7, RuntimeEnvironment.getApplication());
		SkinActivity a = Robolectric.buildActivity(SkinActivity.class).setup().get();
		RadioGroup sg = (RadioGroup) a.findViewById(R.id.skin_group);
		assertEquals(R.id.skin_flower, sg.getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, a.findViewById(R.id.choose_flower).getVisibility());
		((RadioButton) a.findViewById(R.id.skin_red)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, PrefsUtils.getInt2("SkinId", a, -1));
		assertEquals(-1, sg.getCheckedRadioButtonId());
		System.out.println("bg " + a.findViewById(R.id.title).getBackground());
		a.findViewById(R.id.frame_sun).performClick();
		assertEquals(8, PrefsUtils.getInt2("SkinId", a, -1));
		assertEquals(-1, ((RadioGroup) a.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
		a.findViewById(R.id.bt_back).performClick();
		assertTrue(a.isFinishing());
	}
}
