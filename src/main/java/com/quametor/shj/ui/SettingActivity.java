/*
 * Settings screen that shows a titled action bar and routes taps on its rows to feedback, an
 * update check, the about page, or cache clearing. The update check and cache clearing run as
 * AsyncTasks whose constructors show a progress dialog, so they must be created on the UI thread.
 * CheckUpdate fetches version info, and onPostExecute picks a dialog from the JSON "code" and
 * "must" fields. DeleteFile removes cached files under FileUtils.sdPath and clears the image
 * loader's memory and disk caches.
 */
package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.app.ShareApplication;
import com.quametor.loadimage.Utils;
import com.obrera.xianshi.R;
import com.umeng.analytics.MobclickAgent;
import com.utils.FileUtils;
import com.utils.MySSLSocketFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	ActionBar ab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		configActionBar();
	}

	@SuppressLint("NewApi")
	public void configActionBar() {
		if (this.getSupportActionBar() != null) {
				this.getSupportActionBar().show();
				ab = this.getSupportActionBar();
				ab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.color_action_bar_bg));
				ab.setTitle("设置");

				ab.setHomeButtonEnabled(true);
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayShowHomeEnabled(false);
		}
	}

	/**
	 * Home closes the screen with the back animation; true is returned for every item, so each is
	 * treated as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
		}
		default:
			break;
		}
		return true;
	}

	@Override
	public void things(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
			break;
		case R.id.setting_part_1:
			Intent intent1 = new Intent();
			intent1.setClass(SettingActivity.this, FeedBackActivity.class);
			startActivity(intent1);
			SettingActivity.this.overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			MobclickAgent.onEvent(SettingActivity.this, "event_click_feedback");
			break;
		case R.id.setting_part_2:
		case R.id.setting_part_3:
			// Both rows start the same version check.
			new CheckUpdate().execute(new String[0]);
			break;
		case R.id.setting_part_4:
			Intent intent2 = new Intent();
			intent2.setClass(SettingActivity.this, AboutActivity.class);
			startActivity(intent2);
			SettingActivity.this.overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			MobclickAgent.onEvent(SettingActivity.this, "event_click_about");
			break;
		case R.id.setting_part_5:
			// Clearing starts only from the confirm button; cancel just closes the dialog.
			new AlertDialog.Builder(SettingActivity.this)
					.setTitle("清除缓存").setMessage("确定要清除所有缓存吗?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							new DeleteFile().execute(new String[0]);
						}
					}).show();
			break;
		}
	}

	public class DeleteFile extends AsyncTask<String, String, String> {
		/**
		 * The dialog shown here is dismissed in onPostExecute once deletion finishes.
		 */
		public DeleteFile() {
			Utils.showProcessDialog(SettingActivity.this, "正在删除缓存");
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Deletes files recursively, then clears the image loader's memory and disk caches.
			deleteFilesInfo(FileUtils.sdPath);
			FrameActivity.getImageLoader().clearMemoryCache();
			FrameActivity.getImageLoader().clearDiskCache();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Utils.dismissProcessDialog();
			super.onPostExecute(result);
		}
	}

	public class CheckUpdate extends AsyncTask<String, String, String> {

		public CheckUpdate() {
			Utils.showProcessDialog(SettingActivity.this, "正在检查最新版本...");
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Stays null if the request throws, which onPostExecute treats as no response.
			String result = null;
			try {
				result = MySSLSocketFactory.getinfo_Get("http://app.example/version/update/?platform=life_Android&version="
						+ ShareApplication.getVersion());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Utils.dismissProcessDialog();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// No response, e.g. when offline
			if (result == null) {
				super.onPostExecute(result);
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				// Any code other than 1 means no update, and only the up-to-date dialog is shown.
				if (obj.getInt("code") != 1) {
					obj.getJSONObject("data");
					new AlertDialog.Builder(SettingActivity.this)
							.setTitle("版本更新").setMessage("已经是最新版本")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
					return;
				}
				final JSONObject data = obj.getJSONObject("data");
				// When "must" is 1 the dialog has no cancel button, only upgrade; otherwise both
				// are offered. Upgrade opens the "url" value with ACTION_VIEW.
				if (data.getInt("must") == 1) {
					new AlertDialog.Builder(SettingActivity.this)
							.setTitle("版本更新")
							.setMessage(data.getString("update"))
							.setPositiveButton("升级", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									try {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri
												.parse(data.getString("url"));
										intent.setData(content_url);
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).show();
				} else {
					new AlertDialog.Builder(SettingActivity.this)
							.setTitle("版本更新")
							.setMessage(data.getString("update"))
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							})
							.setPositiveButton("升级", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									try {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri
												.parse(data.getString("url"));
										intent.setData(content_url);
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Walks the tree depth-first, deleting files but leaving directories in place; listFiles
	 * returns null for a path that is not a readable directory, which ends the walk there.
	 */
	public void deleteFilesInfo(String filePath) {
		File file = new File(filePath);

		if (file.listFiles() != null) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFilesInfo(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
		}
	}

	/**
	 * Back closes the screen with the back animation and still passes the event to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
