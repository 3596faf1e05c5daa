/*
 * Only one progress dialog is tracked, in the static dialog: showProcessDialog closes an open one
 * before showing its own, and dismissProcessDialog closes and forgets it. Because every call is
 * posted, calls from different threads take effect in the order they were posted.
 */
package com.quametor.loadimage;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quametor.app.ShareApplication;

/**
 * Toasts and the progress dialog for any thread: each call is posted to the main thread through mainHandler.
 */
public class Utils {
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	static ProgressDialog dialog;

	public static void showToast(final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The application context lets a toast show after the calling activity has closed.
				Toast.makeText(ShareApplication.share, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showProcessDialog(final Context context, final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = ProgressDialog.show(context, null, text);
			}
		});
	}

	public static void dismissProcessDialog() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
			}
		});
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, such as in airplane mode, gives false.
		return info != null && info.isConnected();
	}
}
