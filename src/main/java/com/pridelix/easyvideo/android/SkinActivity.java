/*
 * Lets the user pick a colour theme or a background picture, stores the choice as the "SkinId"
 * preference and redraws the title through TitleSkin. The two RadioGroups act as one selection:
 * checking a button in one group clears the other. The typeChecking and skinChecking flags stop
 * the cleared group's listener from clearing back. Theme buttons store 0 to 4; background buttons
 * store 5 to 10 and show a tick image on the chosen picture. onCreate restores the saved choice by
 * checking the matching button, which runs these same listeners.
 */
package com.pridelix.easyvideo.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.TitleSkin;

public class SkinActivity extends BaseActivity {

	private View rootView;
	private Context context;
	private ImageButton backButton;
	// 主题类型
	private RadioGroup typeGroup;
	private RadioButton blueButton;
	private RadioButton greenButton;
	private RadioButton brownButton;
	private RadioButton purpleButton;
	private RadioButton redButton;
	// 背景图片
	private RadioGroup skinGroup;
	private ImageView chinaImage;
	private ImageView starImage;
	private ImageView flowerImage;
	private ImageView sunImage;
	private ImageView lifeImage;
	private ImageView scienceImage;

	/**
	 * Each flag is true only while its own listener runs. clearCheck on the other group fires that
	 * group's listener from inside this one, and the flag tells it not to clear the group that
	 * started the change.
	 */
	private boolean typeChecking = false;
	private boolean skinChecking = false;

	/**
	 * 返回
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回按钮
			case R.id.bt_back:
				exitApp();
				break;
			}
		}
	};

	/**
	 * 切换类型
	 */
	RadioGroup.OnCheckedChangeListener typeCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Trace: a theme is chosen while a background is checked. skinGroup.clearCheck() fires
			// skinCheckListener with -1, which sees typeChecking true, leaves the theme group
			// alone, matches no case and only hides the ticks.
			typeChecking = true;
			// 清除背景选择状态
			if (skinGroup.getCheckedRadioButtonId() != -1 && !skinChecking) {
				skinGroup.clearCheck();
			}
			// A -1 from clearCheck matches no case, so SkinId is not overwritten when this group
			// is only being cleared.
			switch (checkedId) {
			case R.id.skin_blue:
				PrefsUtils.putInt("SkinId", 0, context);
				break;
			case R.id.skin_green:
				PrefsUtils.putInt("SkinId", 1, context);
				break;
			case R.id.skin_brown:
				PrefsUtils.putInt("SkinId", 2, context);
				break;
			case R.id.skin_purple:
				PrefsUtils.putInt("SkinId", 3, context);
				break;
			case R.id.skin_red:
				PrefsUtils.putInt("SkinId", 4, context);
				break;
			}
			typeChecking = false;
			TitleSkin.applySkin(rootView, context);
		}
	};

	/**
	 * 切换背景
	 */
	RadioGroup.OnCheckedChangeListener skinCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			skinChecking = true;
			// 清除类型选择状态
			if (typeGroup.getCheckedRadioButtonId() != -1 && !typeChecking) {
				typeGroup.clearCheck();
			}
			// 清除背景选中提示
			chinaImage.setVisibility(View.GONE);
			starImage.setVisibility(View.GONE);
			flowerImage.setVisibility(View.GONE);
			sunImage.setVisibility(View.GONE);
			lifeImage.setVisibility(View.GONE);
			scienceImage.setVisibility(View.GONE);
			switch (checkedId) {
			case R.id.skin_china:
				PrefsUtils.putInt("SkinId", 5, context);
				chinaImage.setVisibility(View.VISIBLE);
				break;
			case R.id.skin_star:
				PrefsUtils.putInt("SkinId", 6, context);
				starImage.setVisibility(View.VISIBLE);
				break;
			case R.id.skin_flower:
				PrefsUtils.putInt("SkinId", 7, context);
				flowerImage.setVisibility(View.VISIBLE);
				break;
			case R.id.skin_sun:
				PrefsUtils.putInt("SkinId", 8, context);
				sunImage.setVisibility(View.VISIBLE);
				break;
			case R.id.skin_life:
				PrefsUtils.putInt("SkinId", 9, context);
				lifeImage.setVisibility(View.VISIBLE);
				break;
			case R.id.skin_scienze:
				PrefsUtils.putInt("SkinId", 10, context);
				scienceImage.setVisibility(View.VISIBLE);
				break;
			}
			skinChecking = false;
			TitleSkin.applySkin(rootView, context);
		}
	};

	/**
	 * 选取背景
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		// Tapping a background frame checks its radio button, which hands the work to
		// skinCheckListener.
		switch (view.getId()) {
		case R.id.frame_china:
			skinGroup.check(R.id.skin_china);
			break;
		case R.id.frame_star:
			skinGroup.check(R.id.skin_star);
			break;
		case R.id.frame_flower:
			skinGroup.check(R.id.skin_flower);
			break;
		case R.id.frame_sun:
			skinGroup.check(R.id.skin_sun);
			break;
		case R.id.frame_life:
			skinGroup.check(R.id.skin_life);
			break;
		case R.id.frame_scienze:
			skinGroup.check(R.id.skin_scienze);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 获得上下文
		context = this;
		// 初始化界面
		rootView = LayoutInflater.from(context).inflate(R.layout.activity_skin,
				null);
		setContentView(rootView);

		// 初始化对像
		backButton = (ImageButton) findViewById(R.id.bt_back);
		// 类型
		typeGroup = (RadioGroup) findViewById(R.id.radio_group);
		typeGroup.setOnCheckedChangeListener(typeCheckListener);
		blueButton = (RadioButton) findViewById(R.id.skin_blue);
		greenButton = (RadioButton) findViewById(R.id.skin_green);
		brownButton = (RadioButton) findViewById(R.id.skin_brown);
		purpleButton = (RadioButton) findViewById(R.id.skin_purple);
		redButton = (RadioButton) findViewById(R.id.skin_red);
		// 背景图
		skinGroup = (RadioGroup) findViewById(R.id.skin_group);
		skinGroup.setOnCheckedChangeListener(skinCheckListener);
		chinaImage = (ImageView) findViewById(R.id.choose_china);
		starImage = (ImageView) findViewById(R.id.choose_star);
		flowerImage = (ImageView) findViewById(R.id.choose_flower);
		sunImage = (ImageView) findViewById(R.id.choose_sun);
		lifeImage = (ImageView) findViewById(R.id.choose_life);
		scienceImage = (ImageView) findViewById(R.id.choose_scienze);

		// 动态生成间距
		RadioGroup.LayoutParams tLayoutParams = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		// Splits the width left over after 280 dp of buttons into six gaps; a 1080 px screen at
		// density 3 gives (1080 - 840) / 6 = 40 px per left margin. One LayoutParams object is
		// shared by all five buttons.
		tLayoutParams.leftMargin = (int) ((ScreenMetrics.screenWidth - 280.0F
				* ScreenMetrics.screenDensity) / 6.0F);
		blueButton.setLayoutParams(tLayoutParams);
		greenButton.setLayoutParams(tLayoutParams);
		brownButton.setLayoutParams(tLayoutParams);
		purpleButton.setLayoutParams(tLayoutParams);
		redButton.setLayoutParams(tLayoutParams);

		// 初始化主题类型
		int skinId = TitleSkin.getSkinId(context);
		// The stored id is compared with the resource id of the first background button: ids from
		// that one upward go to the background group, smaller ones to the theme group.
		if (skinId >= R.id.skin_china) {
			// Both listeners are already attached, so this check rewrites SkinId and applies the
			// skin just as a user tap would.
			skinGroup.check(skinId);
		} else {
			typeGroup.check(skinId);
		}

		// 绑定点击事件
		backButton.setOnClickListener(backClickListener);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reapplies the skin every time the screen comes back to the front.
	 */
	@Override
	protected void onResume() {
		// 应用皮肤
		TitleSkin.applySkin(rootView, context);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
