/*
 * Stores the running instance in share during onCreate and hands the cache directory and screen
 * width to FileUtils and PerfHelper. dip2px, getVersionCode and getVersion all go through share,
 * so they work only after onCreate.
 */
package com.quametor.app;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.utils.FileUtils;
import com.utils.PerfHelper;

/**
 * The application: share is the running instance, for code that has no Context at hand.
 */
public class ShareApplication extends Application {
	public static ShareApplication share;

	@Override
	public void onCreate() {
		super.onCreate();
		share = this;
		FileUtils.sdPath = getCacheDir().getAbsolutePath();
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, getResources().getDisplayMetrics().widthPixels);
	}

	public static int dip2px(float dpValue) {
		// The added 0.5 rounds to nearest: 10 dp at density 1.5 gives 15.5, which the cast turns
		// into 15.
		return (int) (dpValue * share.getResources().getDisplayMetrics().density + 0.5f);
	}

	static PackageInfo packageInfo() {
		try {
			return share.getPackageManager().getPackageInfo(share.getPackageName(), 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getVersionCode() {
		return packageInfo().versionCode;
	}

	public static String getVersion() {
		return packageInfo().versionName;
	}
}
