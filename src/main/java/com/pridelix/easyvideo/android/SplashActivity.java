/*
 * Shows a splash picture for one second, then either a five-page animated guide on first use or
 * goes straight to MenuActivity. onCreate posts showGuideOrMenu on a Handler, and onDestroy
 * cancels that post. On first use the guide is built with indicator dots, the pager's adapter and
 * page listener, and a touch listener that treats a leftward swipe on the last page like the start
 * button. Both ways out of the guide go through enterMenu, which clears the "first_use" flag so
 * later launches skip the guide. Page animations run from instantiateItem for page 0 and from
 * onPageSelected for each later selection.
 */
package com.pridelix.easyvideo.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridelix.easyvideo.android.task.StorageCheckTask;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

import java.io.File;

/**
 * 引导和闪屏界面
 * 
 */
public class SplashActivity extends FragmentActivity {

	private ViewPager guidePager;
	private LinearLayout pageIndicator;
	private ImageView splashImage;
	/**
	 * Set by onPageSelected; a leftward swipe leaves the guide only while this is true.
	 */
	boolean lastPage = false;
	/**
	 * True from building the guide until the first animation runs, so page 0 animates when it is
	 * first created.
	 */
	boolean guideShown = false;
	private Handler handler = new Handler();
	
	int touchDownX;
	int touchDownY;

	/**
	 * 引导适配器
	 */
	PagerAdapter guideAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Matches the five indicator dots built in showGuideOrMenu, because onPageSelected
			// finds the last page from the dot count.
			return 5;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;
			if (position == 0) {
				view = LayoutInflater.from(SplashActivity.this).inflate(
						R.layout.view1, null);
				if (guideShown) {
					showPageAnimation(position, view);
				}
			} else if (position == 1) {
				view = LayoutInflater.from(SplashActivity.this).inflate(
						R.layout.view2, null);
			} else if (position == 2) {
				view = LayoutInflater.from(SplashActivity.this).inflate(
						R.layout.view3, null);
			} else if (position == 3) {
				view = LayoutInflater.from(SplashActivity.this).inflate(
						R.layout.view4, null);
			} else if (position == 4) {
				view = LayoutInflater.from(SplashActivity.this).inflate(
						R.layout.view, null);
				Button button = (Button) view.findViewById(R.id.start);
				button.setOnClickListener(startClickListener);
			}
			// The page index becomes the view id so showPageAnimation can find a page through
			// guidePager.findViewById.
			view.setId(position);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	};

	/**
	 * 进入引导页主界面
	 */
	View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			enterMenu();
		}
	};
	
	/**
	 * 页卡进入动画
	 * @param pageIndex
	 */
	private void showPageAnimation(int pageIndex, View pageView) {
		// Cleared on every call, so page 0 animates from instantiateItem only the first time;
		// later visits animate through onPageSelected.
		guideShown = false;
		
		View view = null;
		if (pageView != null) {
			view = pageView;
		} else {
			// With no pageView given, the page is looked up by the id set in instantiateItem; a
			// page that is not attached gives null and no animation.
			view = guidePager.findViewById(pageIndex);
		}
		
		if (view != null) {
			if (pageIndex == 0) {
				ImageView old = (ImageView) view.findViewById(R.id.guide_time_2);
				ImageView now = (ImageView) view.findViewById(R.id.guide_time_0);
				ImageView sea = (ImageView) view.findViewById(R.id.guide_time_1);
				ImageView people = (ImageView) view.findViewById(R.id.guide_time_5);
				
				old.startAnimation(AnimationUtils.loadAnimation(this, R.anim.guide_translate_2));
				now.startAnimation(AnimationUtils.loadAnimation(this, R.anim.guide_translate_0));
				sea.startAnimation(AnimationUtils.loadAnimation(this, R.anim.guide_translate_1));
				people.startAnimation(AnimationUtils.loadAnimation(this, R.anim.guide_translate_5));
			} else if (pageIndex == 1) {
				ImageView rocket = (ImageView) view.findViewById(R.id.rocket);
				rocket.startAnimation(AnimationUtils.loadAnimation(this, R.anim.guide_alpha_translate));
			} else if (pageIndex == 2) {
				// 旋转
				ImageView rotate = (ImageView) view.findViewById(R.id.guide_rotate);
				rotate.startAnimation(AnimationUtils.loadAnimation(this, R.anim.guide_rotate));
			} else if (pageIndex == 3) {
				ImageView balloon = (ImageView) view.findViewById(R.id.guide_balloon);
				balloon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.guide_alpha_translate));
			} else if (pageIndex == 4) {
				ImageView open = (ImageView) view.findViewById(R.id.guide_open);
				open.startAnimation(AnimationUtils.loadAnimation(this, R.anim.guide_alpha_open));
			}
		}
	}

	/**
	 * 进入首页
	 */
	private void enterMenu() {
		// 修改首次使用标记
		PrefsUtils.putBoolean("first_use", false, this);
		// first_use was written false just before, so the next launch goes straight to
		// MenuActivity; finish ends the splash so Back does not return to it.
		startActivity(new Intent(SplashActivity.this, MenuActivity.class));
		finish();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		guidePager = (ViewPager) findViewById(R.id.viewpager);
		pageIndicator = (LinearLayout) findViewById(R.id.frame_pages);
		
		guidePager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				
				int offsetX = 0;
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = (int) event.getRawX();
					touchDownY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// Only an up event sets the offset; every other event leaves it at 0, which
					// never passes the threshold.
					offsetX = (int) event.getRawX() - touchDownX;
					break;
				}
				
				// A leftward drag of more than 10 px on the last page opens the menu: down at 500
				// and up at 420 gives -80. Returning true consumes that up event.
				if (lastPage && offsetX < -10) {
					// 进入首页
					enterMenu();
					result = true;
				}
				
				return result;
			}
		});
	}

	/**
	 * 首次使用显示引导，否则进入首页
	 */
	public void showGuideOrMenu() {
		// A missing preference counts as first use.
		boolean isFristUse = PrefsUtils.getBoolean("first_use", this, true);

		// Written on every launch, not only the first.
		PrefsUtils.putBoolean("IsLowMobile", MobileOS.isLowEndDevice(this), this);

		if (isFristUse) {
			// 1.初始化引导布局
			initViews();
			// 2.启动后台任务
			new StorageCheckTask(this).execute(new Void[0]);
			
			// 3.定义页卡指示器图片
			for (int i = 0; i < 5; i++) {
				// The first dot starts highlighted to match page 0; the others get a 10 px left
				// gap.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ImageView imageView = new ImageView(SplashActivity.this);
				if (i == 0) {
					imageView.setBackgroundResource(R.drawable.guide_page_on);
				} else {
					lp.leftMargin = 10;
					imageView.setBackgroundResource(R.drawable.guide_page);
				}
				pageIndicator.addView(imageView, lp);
			}
			
			// 4.设置当前正在展示引导
			guideShown = true;
			// 5.引导适配器
			guidePager.setAdapter(guideAdapter);
			guidePager.setOnPageChangeListener(new GuidePageListener());
			guidePager.setVisibility(View.VISIBLE);
		} else {
			// 进入首页
			startActivity(new Intent(SplashActivity.this, MenuActivity.class));
			finish();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化布局
		setContentView(R.layout.activity_splash);
		
		// 初始化闪屏控件
		splashImage = (ImageView) findViewById(R.id.iv_splash);
		
		// A missing or undecodable splash.jpg leaves the layout's own image in place.
		File file = new File(getFilesDir(), "splash.jpg");
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				splashImage.setImageBitmap(bitmap);
			}
		}
		
		// The guide or the menu appears 1000 ms after creation.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showGuideOrMenu();
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// left during the splash: open nothing
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// 暂停时间戳
		MyApplication.setTimestamp(System.currentTimeMillis());
	}

	@Override
	protected void onResume() {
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

	public class GuidePageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// 显示引导动画
			showPageAnimation(position, null);
			// 是否到最后一页
			lastPage = position == pageIndicator.getChildCount() - 1;
			// 改变圆点
			if (position < pageIndicator.getChildCount()) {
				// Only the current dot and its two neighbours are updated, which covers a move of
				// one page in either direction.
				pageIndicator.getChildAt(position)
						.setBackgroundResource(R.drawable.guide_page_on);
				if (position - 1 >= 0) {
					pageIndicator.getChildAt(position - 1)
							.setBackgroundResource(R.drawable.guide_page);
				}
				if (position < pageIndicator.getChildCount() - 1)
					pageIndicator.getChildAt(position + 1)
							.setBackgroundResource(R.drawable.guide_page);
			}
		}
	}
}
