/*
 * Applies the saved skin and brand preferences from PrefsUtils to a title bar. applySkin first
 * updates the brand text and logo. It then picks the title background from a skin code when
 * SkinFlag is 1, or from the numeric SkinId otherwise.
 */
package com.pridelix.easyvideo.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

public class TitleSkin {

	/**
	 * 获取当前皮肤对应的资源ID
	 */
	public static int getSkinId(Context context) {
		int skinId = PrefsUtils.getInt("SkinId", context, 0);
		// Index 5 and above is offset from a second base constant minus 5, so 5 returns that
		// second base exactly, while 0 to 4 count up from the first base.
		if (skinId >= 5) {
			return skinId + 2131034293 - 5;
		} else {
			return skinId + 2131034269;
		}
	}

	public static void applySkin(View titleContainer, Context ctx) {
		if (titleContainer != null) {
			applyLogo(titleContainer, ctx);

			View title = titleContainer.findViewById(R.id.title);
			if (title != null) {
				// When SkinFlag is 1, only a matching SkinCode changes the background; otherwise
				// the existing background stays.
				if (PrefsUtils.getInt("SkinFlag", ctx, 0) == 1) {
					applySkinBackground(title, ctx);
				} else {
					// A SkinId outside 0 to 10 matches no case and leaves the background
					// unchanged.
					switch (PrefsUtils.getInt("SkinId", ctx, 0)) {
					case 0:
						title.setBackgroundResource(R.color.title_bg_blue);
						break;
					case 1:
						title.setBackgroundResource(R.color.title_bg_green);
						break;
					case 2:
						title.setBackgroundResource(R.color.title_bg_brown);
						break;
					case 3:
						title.setBackgroundResource(R.color.title_bg_purple);
						break;
					case 4:
						title.setBackgroundResource(R.color.title_bg_red);
						break;
					case 5:
						title.setBackgroundResource(R.drawable.title_china);
						break;
					case 6:
						title.setBackgroundResource(R.drawable.title_star);
						break;
					case 7:
						title.setBackgroundResource(R.drawable.title_flower);
						break;
					case 8:
						title.setBackgroundResource(R.drawable.title_sun);
						break;
					case 9:
						title.setBackgroundResource(R.drawable.title_life);
						break;
					case 10:
						title.setBackgroundResource(R.drawable.title_scienze);
						break;
					}
				}
			}
		}
	}

	/**
	 * 应用
	 */
	public static void applyLogo(View parent, Context ctx) {
		TextView titleForBrand = (TextView) parent.findViewById(R.id.home_title);
		if (titleForBrand != null) {
			String logoText = PrefsUtils.getString("LogoText", ctx, "极速随身看");
			// A stored empty string is not covered by the default argument, so the same fallback
			// text is applied here.
			if (TextUtils.isEmpty(logoText)) {
				logoText ="极速随身看";
			}

			String logoCode = PrefsUtils.getString("LogoCode", ctx, "");
			Drawable drawable = null;
			// drawable stays null for any other code, and passing null removes a left icon set
			// earlier.
			if (!TextUtils.isEmpty(logoCode)) {
				if (logoCode.equals("logo_0431_01")) {
					drawable = ctx.getResources().getDrawable(R.drawable.icon_unicom);
				}
			}

			titleForBrand.setText(logoText);
			titleForBrand.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}

	public static void applySkinBackground(View titleForSkin, Context ctx) {
		String currSkinCode = PrefsUtils.getString("SkinCode", ctx, "");
		String skinCode1 = "skin_0431_01";
		if (currSkinCode.equals(skinCode1)) {
			titleForSkin.setBackgroundResource(R.drawable.title_skin_jllt);
		}
	}
}
