/*
 * Converts between the window's 0.0-1.0 brightness attribute and whole numbers from 0 to 255, and
 * falls back to the system setting when the window has no value of its own.
 */
package com.pridelix.easyvideo.android.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Brightness of the player's window on the 0-255 scale of its seek bars.
 */
public class ScreenBrightness {

	/** The window's own brightness if set, else the system setting. */
	public static int getBrightness(Activity activity) {
		float own = activity.getWindow().getAttributes().screenBrightness;
		// A negative value (the platform default is -1) means the window follows the system, so
		// the system value is read instead; for example, 0.5 gives 127.
		if (own >= 0) {
			return (int) (own * 255);
		}
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** Sets this window's brightness only; the system setting is left alone. */
	public static void setBrightness(Activity activity, int brightness) {
		// Clamped first, so 300 becomes 255 and -5 becomes 0, which keeps the attribute within
		// 0.0-1.0.
		brightness = Math.max(0, Math.min(255, brightness));
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(lp);
	}
}
