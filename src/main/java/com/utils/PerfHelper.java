/*
 * Keeps the app's settings in the private SharedPreferences file "perf", reached through
 * ShareApplication.share on every call, so that field must be set before any getter or setter
 * runs. Each setter changes one key and calls commit(), which writes before returning, so the
 * value can be read as soon as the call ends.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quametor.app.ShareApplication;

/**
 * The app's settings, kept in SharedPreferences. Unset keys read as "", false or 0.
 */
public class PerfHelper {
	public static final String P_PHONE_W = "p_phone_w";

	static SharedPreferences perf() {
		return ShareApplication.share.getSharedPreferences("perf", Context.MODE_PRIVATE);
	}

	public static String getStringData(String key) {
		return perf().getString(key, "");
	}

	public static boolean getBooleanData(String key) {
		return perf().getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return perf().getInt(key, 0);
	}

	public static void setInfo(String key, String value) {
		perf().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		perf().edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		perf().edit().putInt(key, value).commit();
	}
}
