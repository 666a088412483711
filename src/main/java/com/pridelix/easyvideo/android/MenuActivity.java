/*
 * Hosts the main screen as a sliding-menu activity: content fragments are swapped into one frame
 * while a menu fragment sits in the other, and startup network work is driven through a message
 * handler. At creation it shows cached or bundled channel data, then starts the attribution-code
 * task and a carrier check. Background tasks report back as messages to ActivityHandler, which
 * applies proxy configuration, refreshes fragments and chains further tasks. The back key and the
 * fragment helpers keep contentFragment in step with what is shown, so back navigation, skinning
 * and state saving act on the right fragment.
 */
package com.pridelix.easyvideo.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.pridelix.easyvideo.android.fragment.ErrorFrameFragment;
import com.pridelix.easyvideo.android.fragment.FaqFragment;
import com.pridelix.easyvideo.android.fragment.HomeFragment;
import com.pridelix.easyvideo.android.fragment.MenuFragment;
import com.pridelix.easyvideo.android.fragment.SettingFragment;
import com.pridelix.easyvideo.android.fragment.ToastHelper;
import com.pridelix.easyvideo.android.http.CarrierCheck;
import com.pridelix.easyvideo.android.http.ChannelInfo;
import com.pridelix.easyvideo.android.http.MainInfo;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.PhoneNumber;
import com.pridelix.easyvideo.android.http.SlideInfo;
import com.pridelix.easyvideo.android.monitor.NetworkStateNotifier;
import com.pridelix.easyvideo.android.monitor.NetworkStateObserver;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.pridelix.easyvideo.android.task.BusinessAdsTask;
import com.pridelix.easyvideo.android.task.CarrierCheckTask;
import com.pridelix.easyvideo.android.task.CarrierResultTask;
import com.pridelix.easyvideo.android.task.MainInfoTask;
import com.pridelix.easyvideo.android.task.PhoneNumberTask;
import com.pridelix.easyvideo.android.task.SplashImageTask;
import com.pridelix.easyvideo.android.task.UpdateCheckTask;
import com.pridelix.easyvideo.android.utils.ActivityStack;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.LogUtils;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.ExitDialog;
import com.pridelix.easyvideo.android.views.LoginDialog;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.TitleSkin;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.List;

public class MenuActivity extends SlidingFragmentActivity {

	/**
	 * Set to the newest instance in onCreate; used there to store the slide and channel lists.
	 */
	private static MenuActivity instance;
	public ActivityHandler handler;
	private Context context;
	/**
	 * Tracks the fragment currently in frame_content. onKeyDown picks its back behaviour from this
	 * type and onResume reads its view, so it must be non-null once onCreate has run.
	 */
	private Fragment contentFragment;
	public List<ChannelInfo> channelInfos = null;
	public List<SlideInfo> slideInfos = null;
	public MainInfo mainInfo;
	public CarrierCheck carrierCheck = null;
	public SlidingMenu slidingMenu;
	ToastHelper toastHelper;
	public boolean pending = false;

	// control flags
	private boolean phoneNumberFetched = false;
	private boolean sendCarrierCheckMsg = false;
	public boolean mainInfoLoaded = false;
	private boolean showSettingRequested = false;
	/**
	 * Guards against stacking exit dialogs; cleared by the dialog's confirm, cancel and
	 * cancel-listener paths.
	 */
	private boolean dialogShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.logVerbose("tag", "MenuActivity onCreate.");
		super.onCreate(savedInstanceState);
		if (!MobileOS.isIcsOrNewer()) {
			// The theme must be set before setContentView below for it to take effect.
			setTheme(R.style.Theme_Sherlock_NoActionBar);
		}
		ActivityStack.getInstance().pushActivity(this);
		instance = this;
		context = this;
		// Created before any task starts, because every task is given this handler to post its
		// result to.
		handler = new ActivityHandler(this);
		// Updated before setBehindOffset below reads ScreenMetrics.screenWidth.
		ScreenMetrics.updateScreenMetrics(this);

		// slidingMenu
		slidingMenu = getSlidingMenu();
		toastHelper = new ToastHelper(this);

		setContentView(R.layout.frame_content);
		// When the layout has no menu frame of its own, the menu goes into the sliding menu's
		// behind view and can be opened by swiping anywhere on screen.
		if (findViewById(R.id.frame_menu) == null) {
			setBehindContentView(R.layout.frame_menu);
			slidingMenu.setSlidingEnabled(true);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}

		// Restores the fragment saved under "mContent" by onSaveInstanceState; a fresh start falls
		// back to HomeFragment.
		if (savedInstanceState != null) {
			contentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		if (contentFragment == null) {
			contentFragment = new HomeFragment();
		}
		// commitAllowingStateLoss avoids the exception a plain commit throws if state was already
		// saved.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frame_content, contentFragment).commitAllowingStateLoss();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frame_menu, new MenuFragment())
				.commitAllowingStateLoss();
		// Leaves a quarter of the screen showing when the menu is open, e.g. 270 px on a 1080 px
		// wide screen.
		slidingMenu.setBehindOffset(ScreenMetrics.screenWidth / 4);
		slidingMenu.setShadowWidth(10);
		slidingMenu.setBehindScrollScale(0.25f);
		slidingMenu.setFadeDegree(0.25f);

		// load main info
		String cachedInfo = PrefsUtils.getString("MainInfo", context, "");
		// With no cached JSON in prefs, the bundled asset main.txt is read line by line, a newline
		// after each. On an IOException cachedInfo stays empty and no mainInfo is built.
		if (TextUtils.isEmpty(cachedInfo)) {
			StringBuffer result = new StringBuffer();
			String strLine = null;
			BufferedReader bufferedReader = null;
			try {
				InputStream inputstream = this.getResources().getAssets()
						.open("main.txt");
				bufferedReader = new BufferedReader(new InputStreamReader(
						inputstream));
				while (true) {
					strLine = bufferedReader.readLine();

					if (strLine == null) {
						bufferedReader.close();
						cachedInfo = result.toString();
						break;
					}
					result.append(strLine).append("\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(cachedInfo)) {
			// Data from prefs or the asset is marked as cache, so the carrier-check result and the
			// network observer later fetch fresh data. If parsing fails the pref is blanked, so
			// the next start falls back to the asset.
			mainInfo = JsonUtils.parseObject(cachedInfo,  MainInfo.class);
			if (mainInfo != null) {
				mainInfo.setCache(true);
				instance.slideInfos = mainInfo.getSlideInfo();
				instance.channelInfos = mainInfo.getChannelInfo();
			} else {
				PrefsUtils.putString("MainInfo", "", context);
			}
		}

		// 取号
		fetchAttributionCode();
		// 网络检测
		runCarrierCheck();

		// sendCarrierCheckMsg is only read later, in onStart; showSetting replaces the home
		// fragment just committed with SettingFragment.
		Intent intent = getIntent();
		sendCarrierCheckMsg = intent.getBooleanExtra("SendCarrierCheckMsg", false);
		showSettingRequested = intent.getBooleanExtra("showSetting", false);
		if (showSettingRequested) {
			showFragment(new SettingFragment());
		}
	}

	private void postInstallApk() {
		// Defers the install to the handler's queue, so it runs after the current message
		// finishes.
		handler.post(new Runnable() {
			@Override
			public void run() {
				installApk();
			}
		});

	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The package lies in the private files; the installer may read it through the provider,
		// or before Android 7, which takes no content URI, as a readable file
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The package is always expected at this fixed name in the app's files directory.
		File apkFile = new File(getFilesDir(), "easy_video.apk");
		apkFile.setReadable(true, false);
		// The authority is the package name plus ".fileprovider", and it must match the
		// FileProvider the package declares or getUriForFile fails.
		i.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile) : Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	public void fetchAttributionCode() {
		LogUtils.logVerbose("tag", "MenuActivity 取号");
		// Passes the stored code (null if none) to PhoneNumberTask; the outcome comes back as
		// message 13 or 14.
		String cachedPhoneNumber = PrefsUtils.getString("AttributionCode", context, null);
		PhoneNumberTask task = new PhoneNumberTask(context, handler, cachedPhoneNumber);
		task.execute(new Void[0]);
	}

	public void showFragment(Fragment fragment) {
		// Recorded before committing, so a back press right after already sees the new fragment
		// type.
		this.contentFragment = fragment;
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(R.id.frame_content, fragment)
				.commitAllowingStateLoss();

		// Closes the sliding menu 50 ms after the replace has been queued.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				slidingMenu.showContent();
			}
		}, 50);

	}

	public void showFragmentWithArgs(Fragment fragment, Bundle args) {
		this.contentFragment = fragment;
		// Arguments must be set before the fragment is attached; Android rejects setArguments on a
		// fragment that is already added.
		this.contentFragment.setArguments(args);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.frame_content, fragment).commitAllowingStateLoss();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				slidingMenu.showContent();
			}
		}, 50);
	}

	public void openMovieDetail(MovieInfo movieInfo) {
		Intent intent = new Intent(this, NewMovieDetail.class);
		// MovieInfo must be Serializable or Parcelable for putExtra to accept it.
		intent.putExtra("movieInfo", movieInfo);
		startActivity(intent);
	}

	/**
	 * trigger a check task
	 */
	public void runCarrierCheck() {
		// The task's result arrives as message 11 in ActivityHandler.
		LogUtils.logVerbose("tag", "MenuActivity do carrier check");
		CarrierCheckTask task = new CarrierCheckTask(context, handler);
		task.execute(new Void[0]);
	}

	public void toggleMenu() {
		// Re-fetches the sliding menu in case it is called while the field is still unset.
		if (slidingMenu == null) {
			slidingMenu = getSlidingMenu();
		}
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			slidingMenu.showMenu();
		}
	}

	public void exitApp() {
		// Order matters: the proxy stops first, then the application unregisters its receiver and
		// closes the database, the activity stack is cleared, and finally the process exits.
		ProxyUtil.stopProxy();
		MyApplication app = (MyApplication)getApplication();
		app.cleanup();
		clearActivityRecords();
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. On the home or error screen it opens the exit dialog, or closes
		// the menu if it is open; from FAQ it goes to settings; from any other screen it goes
		// home.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (contentFragment instanceof HomeFragment
					|| contentFragment instanceof ErrorFrameFragment) {
				// With the menu open, back replaces the content with a new HomeFragment, and
				// showFragment then closes the menu.
				if (!slidingMenu.isMenuShowing()) {
					if (!dialogShowing) {
						dialogShowing = true;
						Dialog exitDlg = exitDialogListener.createDialog(context);
						exitDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialogShowing = false;
							}
						});
						exitDlg.show();
					}
				} else if (contentFragment instanceof FaqFragment) {
					showFragment(new SettingFragment());
				} else {
					showFragment(new HomeFragment());
				}
				handled = true;
			} else if (contentFragment instanceof FaqFragment) {
				showFragment(new SettingFragment());
				handled = true;
			} else {
				showFragment(new HomeFragment());
				handled = true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				toggle();
		}

		return super.onOptionsItemSelected(item);
	}

	public void openSearch() {
		Intent intent = new Intent(context, SearchActivity.class);
		startActivity(intent);
	}

	@Override
	public void finishActivity(int requestCode) {
		// Delegates to ActivityStack instead of the platform's request-code based finish.
		ActivityStack.getInstance().finishTop(requestCode);
	}

	/**
	 * Runs task results on the thread that created it; the activity is read through a weak
	 * reference, and a message is dropped once the activity is gone.
	 */
	class ActivityHandler extends Handler {
		WeakReference<MenuActivity> activityRef;

		public ActivityHandler(MenuActivity activity) {
			activityRef = new WeakReference<MenuActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MenuActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case 11: { // carrier check result
					// Proxy configuration is applied first, so the update, main-info and ads
					// requests that follow use it. The update check and main info load only run
					// when arg1 is not 1 and the data is missing or cached.
					boolean useNewWay = (msg.arg1 == 1);
					activity.carrierCheck = (CarrierCheck) msg.obj;
					ProxyUtil.applyConfig(MenuActivity.this, activity.carrierCheck);
					// 皮肤
					TitleSkin.applySkin(contentFragment.getView(), context);
					// 刷新菜单
					MenuFragment menuFrag = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.frame_menu);
					if (menuFrag != null) {
						menuFrag.updateLoginStatus();
					}
					// 通知SettingFragment 刷新
					if (contentFragment != null && contentFragment instanceof SettingFragment) {
						((SettingFragment) contentFragment).refreshLoginState();
					}
					if (useNewWay == false) {
						// 如果没有主界面信息，或者是缓存的，则尝试检查升级和加载主界面信息
						if (mainInfo == null || mainInfo.isCache()) {
							UpdateCheckTask taskUpdate = new UpdateCheckTask(MenuActivity.this, handler, false);
							taskUpdate.execute(new Void[0]);
							MainInfoTask taskMainInfo = new MainInfoTask(context, handler);
							taskMainInfo.execute(new Void[0]);
						}
					}

					// After the result is processed, login dialogs are shown with (true, false);
					// message 5 uses (false, true) instead.
					new CarrierResultTask(activity, activity.carrierCheck).process();

					new LoginDialog(activity, activity.carrierCheck).checkAndShowDialogs(true,
							false);
					break;
				}
				case 0: // main info loaded
					// A message without a MainInfo keeps the old data but still marks loading done
					// and refreshes the fragments.
					if (msg.obj instanceof MainInfo) {
						mainInfo = (MainInfo) msg.obj;
						activity.slideInfos = mainInfo.getSlideInfo();
						activity.channelInfos = mainInfo.getChannelInfo();
					}
					mainInfoLoaded = true;
					activity.refreshFragments();

					// 请求启动图片
					new SplashImageTask(context).execute(new Void[0]);

					// 加载广告列表
					if (activity.carrierCheck != null) {
						new BusinessAdsTask(context, activity.carrierCheck.getAttributionCode(),
								activity.carrierCheck.getStatus(), handler).execute(new Void[0]);
					}
					break;
				case 4:
					activity.refreshFragments();
					break;
				case 5:
					if (activity.carrierCheck != null) {
						// 显示登录和查看流量
						new LoginDialog(activity, activity.carrierCheck).checkAndShowDialogs(false,
								true);
					}
					break;
				case 9: // install the downloaded apk
					postInstallApk();
					break;
				case 13:
				case 14: // phone number query finished
					// Both outcomes count as fetched; only a non-null result saves the number.
					// Either way a new carrier check then runs with the extra true argument.
					phoneNumberFetched = true;
					if (msg.obj != null) {
						LogUtils.logVerbose("tag", "MenuActivity 取号成功，保存手机号码");
						PrefsUtils.putString("PhoneNumber", ((PhoneNumber) msg.obj).getPhoneNumber(), context);
					}
					CarrierCheckTask carrTask = new CarrierCheckTask(MenuActivity.this.context, handler, true);
					carrTask.execute(new Void[0]);
					break;
				case 12:
					activity.refreshFragments();
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Calls onResume directly on both fragments so they re-read the activity's lists and flags;
	 * this is not a lifecycle transition.
	 */
	public void refreshFragments() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
		if (fragment != null) {
			fragment.onResume();
		}
		Fragment menu = getSupportFragmentManager().findFragmentById(R.id.frame_menu);
		if (menu != null) {
			menu.onResume();
		}
	}

	public void fetchMainInfoIfNeeded() {
		// Starts a carrier check rather than MainInfoTask; the main info then loads from message
		// 11 when arg1 is not 1.
		if (mainInfo == null || mainInfo.isCache()) {
			CarrierCheckTask task = new CarrierCheckTask(context, handler);
			task.execute(new Void[0]);
		}
	}

	/**
	 * The View parameter suits use as an XML onClick handler.
	 */
	public void gotoNetwork(View view) {
		MobileOS.openSettings(context);
	}


	public void loadMainInfo() {
		MainInfoTask task = new MainInfoTask(context, handler);
		task.execute(new Void[0]);
	}

	public void clearActivityRecords() {
		ActivityStack.getInstance().finishLast();
	}


	/**
	 * Both outcomes clear dialogShowing, so the next back press can show the dialog again.
	 */
	ExitDialog exitDialogListener = new ExitDialog() {
		@Override
		public void onConfirm() {
			dialogShowing = false;
			exitApp();
		}

		@Override
		public void onCancel() {
			dialogShowing = false;
		}
	};

	/**
	 * Registered in onResume and removed in onPause, so it reacts only while this activity is in
	 * front. Any type other than -1 reloads main info when it is missing or still the cached copy.
	 */
	private NetworkStateObserver networkObserver = new NetworkStateObserver() {
		@Override
		public void update(int networkType) {
			if (networkType != -1) { // 网络可用
				if (mainInfo == null || mainInfo.isCache()) {
					LogUtils.logVerbose("tag", "mainInfo is null or cached, load main info....");
					MainInfoTask task = new MainInfoTask(context, handler);
					task.execute(new Void[0]);
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.logVerbose("tag", "MenuActivity onPause.");
		NetworkStateNotifier.getInstance().deleteObserver(networkObserver);

		// MobClick
		MobclickAgent.onPause(this);

		// Clears the shared context only if it still refers to this activity.
		MyApplication.clearActiveContext(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.logVerbose("tag", "MenuActivity onResume.");
		// Reapplies the skin to the current content view each time the screen returns.
		TitleSkin.applySkin(contentFragment.getView(), context);
		NetworkStateNotifier.getInstance().replaceObserver(networkObserver);

		// MobClick
		MobclickAgent.onResume(this);

		MyApplication.setActiveContext(this);

		// A pending check flag set elsewhere is turned into message 5, which shows the login
		// dialogs.
		if (MyApplication.isSendingCheckMsg()) {
			Message msg = Message.obtain();
			msg.what = 5;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.clearActiveContext(this);
	}

	@Override
	protected void onStart() {
		LogUtils.logVerbose("tag", "MenuActivity::OnStart()!");
		// Allows at most three extra checks per counter reset: counts 0, 1 and 2 pass, then the
		// counter reaches 3 and the check stops.
		if (phoneNumberFetched && (sendCarrierCheckMsg || MyApplication.isCheckFlagSet()) && MyApplication.getCheckCounter() < 3) {
			MyApplication.incrementCheckCounter();
			LogUtils.logVerbose("tag", "sendCheckMsgTimes = " + MyApplication.getCheckCounter());
			// 网络检测
			runCarrierCheck();
		}
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current content fragment under "mContent", the key onCreate restores from.
		if (contentFragment == null) {
			contentFragment = getSupportFragmentManager().getFragment(outState,
					"mContent");
		}
		getSupportFragmentManager().putFragment(outState, "mContent",
				contentFragment);
	}
}
