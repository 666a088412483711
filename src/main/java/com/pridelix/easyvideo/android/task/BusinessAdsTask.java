/*
 * Fetches the business-ad banner list for an attribution code and downloads each banner that is
 * newer than the stored version and suited to the user type, recording what was installed in
 * preferences. fetchBanners posts the request, parses a BannerImageInfo array and calls
 * updateBannerIfNewer for each entry. deliverResult then sends message 5 only if every entry was
 * installed. Each banner is written to a temp file under files/ads/ and replaces the final image
 * only after its download succeeds.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.MyApplication;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.BannerImageInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.PrefsUtils;

import java.io.File;
import java.util.List;

public class BusinessAdsTask extends AsyncTaskBase {
	private Context context;
	private String attributionCode;
	private String adsDir;
	private int userType;
	private Handler handler;

	public BusinessAdsTask(Context context, String attributionCode,
	                       int userType, Handler handler) {
		this.context = context;
		this.attributionCode = attributionCode;
		this.adsDir = this.context.getFilesDir() + "/ads/";
		this.userType = userType;
		this.handler = handler;
	}

	/**
	 * Returns true only when the banner was downloaded and renamed into place. A null banner, an
	 * older or equal version, or a user-type mismatch returns false.
	 */
	private boolean updateBannerIfNewer(BannerImageInfo banner) {
		boolean result = false;
		if (banner != null) {
			String bannerName = "business_ads.jpg" + attributionCode;
			String tmpBannerName = "business_ads.tmp" + attributionCode;
			// The stored version wins, and the resource value is the fallback on first run. A
			// non-numeric resource string would throw from Integer.valueOf.
			int version = PrefsUtils.getInt("BusinessDialogVersion", context,
					-1);
			if (version == -1) {
				String string = context.getResources().getString(
						R.string.business_ads_image_versionId);
				if (!TextUtils.isEmpty(string)) {
					version = Integer.valueOf(string);
				}
			}
			// The stored version is updated after each install, so banners only install when their
			// versions rise through the list. With a stored version of 3, versions [4, 6] both
			// install, while [6, 4] installs only the first.
			if (version < banner.getVersionNum()) {
				int banneruserType = banner.getUserType();
				// A banner user type of 2 matches any user; otherwise it must equal this task's
				// userType.
				if ((banneruserType == 2) || (banneruserType == userType)) {
					File bannerFile = new File(adsDir, tmpBannerName);
					if (HttpUtils.downloadFile(banner.getPicurl(), bannerFile)) {
						File picFile = new File(adsDir, bannerName);
						if (picFile.exists()) {
							picFile.delete();
						}
						// The old image is removed before the rename, and the preferences change
						// only once the rename reports success.
						result = bannerFile.renameTo(picFile);
						if (result) {
							PrefsUtils.putInt("BusinessDialogVersion",
									banner.getVersionNum(), context);
							PrefsUtils.putBoolean("BusinessDialogShowButton",banner.getShowButton()==1, context);
							PrefsUtils.putBoolean("PopBusinessDialog", false,context);
							if("0771_01".equals(attributionCode)){
								PrefsUtils.putBoolean("OverwriteDialogGXU", true, context);
							}
							MyApplication.setSendingCheckMsg(true);
						}
					}
				}
			}
		}
		return result;
	}

	protected Boolean fetchBanners(Void... params) {
		boolean success = false;
		int sum = 0;
		String body = "";
		if (!TextUtils.isEmpty(attributionCode)) {
			body = "attributionCode=" + attributionCode;
		}
		String result = HttpUtils.buildUrl(context, body,
				R.string.get_business_ads);
		if (!TextUtils.isEmpty(result)) {
			List<BannerImageInfo> bannerList = JsonUtils.parseArray(result,
					BannerImageInfo.class);
			for (BannerImageInfo banner : bannerList) {
				if (updateBannerIfNewer(banner)) {
					sum++;
				}
			}
			// An empty list gives 0 == 0 and counts as success.
			if (sum == bannerList.size()) {
				success = true;
			} else {
				success = false;
			}
		}
		return success;
	}

	protected void deliverResult(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			Message message = Message.obtain();
			message.what = 5;
			handler.sendMessage(message);
		}
		context = null;
		handler = null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchBanners((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Boolean) result);
	}
}
