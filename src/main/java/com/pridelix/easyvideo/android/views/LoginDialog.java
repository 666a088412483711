/*
 * Decides whether and when to pop up a business ad dialog, using an attribution code and status
 * taken from a CarrierCheck or, when none is given, from saved preferences. checkAndShowDialogs
 * has two paths. The timed path handles code 0771_01 and reposts itself through the shared static
 * handler until 30 s have passed since MyApplication's timestamp. The other path shows a dialog
 * after 0 or 3000 ms. Both paths show only while MyApplication's active context is a MenuActivity,
 * then set the PopBusinessDialog preference and clear the active context. The inner
 * BusinessAdDialog lays out its image and buttons by mode, and its clicks write
 * ShowBusinessDialogNextTime, which the other path reads on later calls.
 */
package com.pridelix.easyvideo.android.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridelix.easyvideo.android.BusinessActivity;
import com.pridelix.easyvideo.android.MenuActivity;
import com.pridelix.easyvideo.android.MyApplication;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.fragment.ChannelFragment;
import com.pridelix.easyvideo.android.fragment.HomeFragment;
import com.pridelix.easyvideo.android.fragment.RankFragment;
import com.pridelix.easyvideo.android.http.CarrierCheck;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoginDialog {
	
	/**
	 * Held weakly so this object does not keep the context alive; get() returns null once the
	 * context is collected.
	 */
	private WeakReference<Context> contextRef;
	/**
	 * When null, the attribution code, status and phone number are read from saved preferences
	 * instead.
	 */
	private CarrierCheck carrierCheck;
	
	public LoginDialog(Context context , CarrierCheck carrierCheck){
		contextRef = new WeakReference<Context>(context);
		this.carrierCheck = carrierCheck;
	}
	
	/**
	 * checkAfter30s selects the timed path for code 0771_01. showDialogNow matters only on the
	 * other path, where false delays the dialog by 3000 ms. Nothing happens when the attribution
	 * code is null or empty.
	 */
	public void checkAndShowDialogs(boolean checkAfter30s ,final boolean showDialogNow){
		
		final Context context = contextRef.get();
		String AttributionCode = null;
		int status = 0;
		
		if(carrierCheck == null){
			AttributionCode = PrefsUtils.getString("AttributionCode", context , null);
			status = PrefsUtils.getInt("Status", context , 0);
		}else{
			AttributionCode = carrierCheck.getAttributionCode();
			status = carrierCheck.getStatus();
		}
		
		long current = System.currentTimeMillis();
		long durationInMilliseconds = MyApplication.getTimestamp();
		// Milliseconds since the application timestamp; because of abs, a timestamp in the future
		// also counts by its distance.
		final long diff = Math.abs(current - durationInMilliseconds);
		
		if(!TextUtils.isEmpty(AttributionCode)){
			boolean overWrite = PrefsUtils.getBoolean("OverwriteDialogGXU", context , false);
			
			if(checkAfter30s){
				// Requires code 0771_01, ignoring case and surrounding spaces, no overwrite flag,
				// no earlier popup, and status 0.
				if(AttributionCode.trim().equalsIgnoreCase("0771_01") && !overWrite
						&& !PrefsUtils.getBoolean("PopBusinessDialog",context,false) && status == 0){
					if(diff >= 30000){
						Context activeContext = MyApplication.getActiveContext();
						// If the wait is over but the user is not on a MenuActivity showing a
						// home, channel or rank fragment, nothing is shown and nothing is
						// rescheduled, so a later call has to try again.
						if(activeContext != null && activeContext instanceof MenuActivity){
							Fragment fragment = MyApplication.getActiveFragment();
							if(fragment instanceof HomeFragment
									|| fragment instanceof ChannelFragment
									|| fragment instanceof RankFragment){
								BusinessAdDialog dialog = new BusinessAdDialog(activeContext, AttributionCode.trim(), BusinessAdDialog.MODE_ONLY_BUTTON);
								dialog.setShowNeutral(false);
								dialog.setShowPositive(true);
								dialog.setPositiveBg(R.drawable.rounded_left_right_bottom_blue);
								dialog.show();
								// Recording the popup makes the PopBusinessDialog check fail on
								// later calls. Clearing the active context and fragment stops them
								// being reused by a later check.
								PrefsUtils.putBoolean("PopBusinessDialog",true,context);
								MyApplication.setActiveContext(null);
								MyApplication.setActiveFragment(null);
								MyApplication.setSendingCheckMsg(false);
							}
						}
					}else{
						// Example: a timestamp set 12,000 ms ago gives diff 12000, so this reruns
						// after 18,000 ms, which is 30 s after the timestamp, with showDialogNow
						// false.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								checkAndShowDialogs(true, false);
							}
						}, 30000 - diff);
					}
				}
			}else{
				boolean showAds = PrefsUtils.getBoolean("ShowBusinessAds", context , false);
				// && binds tighter than ||, so this holds for code 0431_01, for 0771_01 only with
				// the overwrite flag, or whenever ShowBusinessAds is set. It then also needs
				// either no recorded popup or a request to show it next time.
				if(("0431_01".equals(AttributionCode.trim()) || "0771_01".equals(AttributionCode.trim()) && overWrite || showAds)
						&& (!PrefsUtils.getBoolean("PopBusinessDialog",context,false)
						|| PrefsUtils.getBoolean("ShowBusinessDialogNextTime",context,false))){
					long delayMillis = 0;
					if(!showDialogNow){
						delayMillis = 3000;
					}
					// Copied into a final local so the delayed runnable can read it.
					final String code = AttributionCode;
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Defaults to true, which gives the tip plus neutral and positive
							// buttons; false shows the tip alone.
							boolean showButton = PrefsUtils.getBoolean("BusinessDialogShowButton", context , true);
							// The active context is read when the runnable runs, after the delay,
							// so the dialog attaches to whichever MenuActivity is active then. If
							// none is active, nothing is shown and PopBusinessDialog stays unset.
							Context context2 = MyApplication.getActiveContext();
							if(context2 != null && context2 instanceof MenuActivity){
								BusinessAdDialog dialog = null;
								if(showButton){
									dialog = new BusinessAdDialog(context2, code.trim(), BusinessAdDialog.MODE_TIP_AND_BUTTON);
									dialog.setShowNeutral(true);
									dialog.setShowPositive(true);
								}
								else{
									dialog = new BusinessAdDialog(context2, code.trim(), BusinessAdDialog.MODE_ONLY_TIP);
								}
								// Code 0431_01 switches the buttons and divider to the red
								// backgrounds.
								if("0431_01".equals(code.trim())){
									dialog.setPositiveBg(R.drawable.rounded_right_bottom_red);
									dialog.setNeutralBg(R.drawable.rounded_left_bottom_red);
									dialog.setDividerBg(R.drawable.business_ads_divider_red);
								}
								dialog.show();
								MyApplication.setActiveContext(null);
								MyApplication.setSendingCheckMsg(false);
								PrefsUtils.putBoolean("PopBusinessDialog",true,context);
							}
						}
					},delayMillis);
				}
			}
			
		}
	}
	
	
	/**
	 * Shared by all instances and bound to the Looper of the thread that initializes the class;
	 * every delayed check runs there. handleMessage adds nothing to the default.
	 */
	private static Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	
	
	
	
	/**
	 * Non-cancelable ad dialog. MODE_ONLY_TIP hides the whole button row, MODE_ONLY_BUTTON shows
	 * the buttons without the divider, and MODE_TIP_AND_BUTTON shows the buttons with the divider.
	 */
	class BusinessAdDialog extends Dialog {

		public static final int MODE_ONLY_TIP = 0;
		public static final int MODE_ONLY_BUTTON = 1;
		public static final int MODE_TIP_AND_BUTTON = 2;
		ImageView background;
		ImageButton negativeButton;
		Button neutralButton;
		Button positiveButton;
		View divider;
		
		/**
		 * A value of 0 keeps the background from the layout, because onCreate applies only
		 * non-zero ids.
		 */
		int positiveBg;
		int neutralBg;
		int dividerBg;
		
		/**
		 * A null value keeps the layout's button text.
		 */
		String positiveText;
		String neutralText;
		
		/**
		 * Both buttons stay hidden unless the caller turns them on before show.
		 */
		boolean showPositive = false;
		boolean showNeutral = false;
		
		int mode;
		
		
		String adsDir;
		/**
		 * Negative clears ShowBusinessDialogNextTime, and neutral sets it so the non-timed path
		 * may show the dialog again. Positive opens BusinessActivity and clears the flag. Every
		 * click dismisses the dialog.
		 */
		public View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.btn_negative:
					
					PrefsUtils.putBoolean("ShowBusinessDialogNextTime" ,false,context);
					break;
				case R.id.btn_netural:
					PrefsUtils.putBoolean("ShowBusinessDialogNextTime",true,context);
					break;
				case R.id.btn_positive:
					
					Intent intent = new Intent(context, BusinessActivity.class);
					int status = 0;
					String phoneNum = "";
					String code = "";
					if(carrierCheck == null){
						status = PrefsUtils.getInt("Status", context, 0);
						phoneNum = PrefsUtils.getString("PhoneNumber", context, "");
						code = PrefsUtils.getString("AttributionCode", context, "");
					}else{
						status = carrierCheck.getStatus();
						phoneNum = carrierCheck.getPhoneNumber();
						code = carrierCheck.getAttributionCode();
					}
					// Status 1 sends type login with the phone number and code; any other status
					// sends only type logout.
					if (status == 1) {
						intent.putExtra("type", "login");
						intent.putExtra("PhoneNumber", phoneNum);
						intent.putExtra("AttributionCode", code);
					} else {
						intent.putExtra("type", "logout");
					}
					context.startActivity(intent);
					PrefsUtils.putBoolean("ShowBusinessDialogNextTime",false,context);
					break;
				}
				dismiss();
			}
		};

		private Context context;
		private String areaCode;
		
		/**
		 * Not cancelable, so the back key does not close it. areaCode picks the background, and ad
		 * images are looked up in ads/ under the app's files directory.
		 */
		public BusinessAdDialog(Context context , String areaCode , int mode) {
			super(context, R.style.dialog_1);
			this.context = context;
			this.areaCode = areaCode;
			this.setCancelable(false);
			this.mode = mode;
			
			adsDir = this.context.getFilesDir() + "/ads/";
			
		}
		
		/**
		 * These setters take effect only before the first show, because onCreate reads the fields
		 * once.
		 */
		public void setPositiveBg(int positiveBg) {
			this.positiveBg = positiveBg;
		}

		public void setShowPositive(boolean showPositive) {
			this.showPositive = showPositive;
		}

		public void setShowNeutral(boolean showNeutral) {
			this.showNeutral = showNeutral;
		}

		public void setNeutralBg(int neutralBg) {
			this.neutralBg = neutralBg;
		}

		public void setDividerBg(int dividerBg) {
			this.dividerBg = dividerBg;
		}

		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Bundled images per area code; any other code gets the default image.
			this.setContentView(R.layout.business_reminder_dialog_layout);
			
			int bgadsRes = R.drawable.business_ads_default;
			
			if("0771_01".equals(this.areaCode)){
				bgadsRes =  R.drawable.business_ads_guangxi_unicom;
			}
			else if ("0431_01".equals(this.areaCode)){
				bgadsRes = R.drawable.business_ads_jilin_unicom;
			}
			
			background = (ImageView)this.findViewById(R.id.iv_bg);
			
			Bitmap bitmap = null;
			// The file name is business_ads.jpg with the area code appended, e.g.
			// business_ads.jpg0771_01. A missing or undecodable file falls back to the bundled
			// image.
			File localFile = new File(adsDir,"business_ads.jpg" + this.areaCode);
			if(localFile.exists()){
				bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
			}
			if(bitmap != null){
				// Sized to 90% of the screen width with a 0.53 height ratio; with screenWidth 1080
				// that is 972 by 515 pixels. The bundled image keeps the layout's size.
				ViewGroup.LayoutParams lp = background.getLayoutParams();
				lp.width = (int)(ScreenMetrics.screenWidth * 0.9);
				lp.height = (int)(lp.width * 0.53);
				background.setLayoutParams(lp);
				BitmapDrawable drawable =new BitmapDrawable(context.getResources(),bitmap);
				background.setBackgroundDrawable(drawable);
			}
			else{
				background.setBackgroundResource(bgadsRes);
			}

			negativeButton = (ImageButton)this.findViewById(R.id.btn_negative);
			

			neutralButton = (Button)this.findViewById(R.id.btn_netural);
			
			positiveButton = (Button)this.findViewById(R.id.btn_positive);
			
			divider = this.findViewById(R.id.divider);
			
			LinearLayout btnsLayout = (LinearLayout)this.findViewById(R.id.buttons_layout);
			
			// The close button gets the listener in every mode.
			negativeButton.setOnClickListener(clickListener);
			
			// In tip-only mode the whole row is hidden, so showPositive and showNeutral have no
			// effect.
			if(mode == MODE_ONLY_TIP){
				btnsLayout.setVisibility(View.GONE);
			}
			else{
				btnsLayout.setVisibility(View.VISIBLE);
				if(mode == MODE_ONLY_BUTTON){
					divider.setVisibility(View.GONE);
				}
				else{
					divider.setVisibility(View.VISIBLE);
					if(dividerBg != 0)divider.setBackgroundResource(dividerBg);
				}
				
				if(showPositive){
					positiveButton.setVisibility(View.VISIBLE);
					positiveButton.setOnClickListener(clickListener);
					if(positiveBg != 0)positiveButton.setBackgroundResource(positiveBg);
					if(positiveText != null)positiveButton.setText(positiveText);
				}
				else{
					positiveButton.setVisibility(View.GONE);
				}
				
				if(showNeutral){
					neutralButton.setVisibility(View.VISIBLE);
					neutralButton.setOnClickListener(clickListener);
					if(neutralBg != 0)neutralButton.setBackgroundResource(neutralBg);
					if(neutralText != null)neutralButton.setText(neutralText);
				}
				else{
					neutralButton.setVisibility(View.GONE);
				}
			}
	

		
		}

	}
}
