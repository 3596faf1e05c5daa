package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.app.ShareApplication;
import com.quametor.shj.view.RoundImageView;
import com.obrera.xianshi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.utils.PerfHelper;

public class RePwdActivity extends BaseActivity {
	RoundImageView roundView;
	View loading;
	View login_info_content;
	TextView user_name;
	TextView user_pwd;
	View login_btn;
	ActionBar ab;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repwd);
		roundView = (RoundImageView) findViewById(R.id.init_logo);
		login_info_content = findViewById(R.id.login_info_content);
		loading = findViewById(R.id.loading);
		
		user_name = (TextView) findViewById(R.id.user_name);
		user_pwd = (TextView) findViewById(R.id.user_pwd);
		loading.setVisibility(View.GONE);
		login_btn=findViewById(R.id.login_btn);
		configActionBar();
	}
	@SuppressLint("NewApi")
	public void configActionBar() {
		if(getSupportActionBar()!=null){
		getSupportActionBar().show();
		ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_action_bar_bg));
		ab.setTitle("个人资料");
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.init_back_in,
					R.anim.init_back_out);
			break;
		}
		return true;
	}
	/**
	 * Refreshes on every resume rather than once in onCreate, so the view follows the current
	 * stored values each time the activity returns to the foreground.
	 */
	protected void onResume() {
		super.onResume();
		user_name.setText(PerfHelper.getStringData("login_user_name_key"));
		initPhoto();
	};
	/**
	 * Background bitmap, decoded once and kept; only its width and height are used, as the target
	 * size for every avatar thumbnail.
	 */
	Bitmap src;
	public void initPhoto() {
		String name = PerfHelper.getStringData("login_user_name_key");
		if(src==null){
			src=BitmapFactory.decodeResource(getResources(), R.drawable.avatarbackground);
		}
		// An empty stored name is treated as logged out, so the launcher icon is shown instead of
		// a user image.
		if (name.equals("")) {
			Bitmap bit = BitmapFactory.decodeResource(getResources(), com.quametor.controll.R.drawable.ic_launcher);
			// Thumbnail size is the background size minus ShareApplication.dip2px(13) in each
			// dimension, so the avatar stays smaller than the background by the same margin.
			bit=ThumbnailUtils.extractThumbnail(bit, src.getWidth()-ShareApplication.dip2px(13), src.getHeight()-ShareApplication.dip2px(13));
			roundView.setImageBitmap(bit);
		} else {
			// Starts the analytics page timer only when a name is stored.
			MobclickAgent.onPageStart("personal_center");
			String image = PerfHelper.getStringData("login_user_email_key");
			// A remote URL goes through the shared image loader with memory and disk caching and
			// EXIF-aware decoding; any other string is treated as a local file path.
			if (image.startsWith("http://")) {
				if(!"".equals(image)){
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar).cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true).build();
				// The avatar placeholder shows while loading; only onLoadingComplete acts,
				// cropping the loaded bitmap to the same thumbnail size as the other branches.
				FrameActivity.getImageLoader().displayImage(image, roundView, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Bitmap bit_ = ThumbnailUtils.extractThumbnail(loadedImage, src.getWidth()-ShareApplication.dip2px(13), src.getHeight()-ShareApplication.dip2px(13));
						roundView.setImageBitmap(bit_);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
				}
			} else {
				// An empty string skips the local decode and leaves the view as it was.
				if(!"".equals(image)){
				Bitmap bit = BitmapFactory.decodeFile(image);
				bit=ThumbnailUtils.extractThumbnail(bit, src.getWidth()-ShareApplication.dip2px(13), src.getHeight()-ShareApplication.dip2px(13));
				roundView.setImageBitmap(bit);
				}
			}
		}
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.user_name:
			Intent intent = new Intent();
			intent.setClass(this, UserNameUpdateActivity.class);
			startActivity(intent);
			overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			break;
		case R.id.user_pwd:
			Intent intent1 = new Intent();
			intent1.setClass(this, UserPwdUpdateActivity.class);
			startActivity(intent1);
			overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			break;
		// Logout: the cleared name makes the next initPhoto call show the launcher icon.
		case R.id.login_btn://退出
			PerfHelper.setInfo("login_user_phone_key", "");
			PerfHelper.setInfo("login_user_name_key", "");
			PerfHelper.setInfo("login_user_id_key", "");
			// Both caches are emptied so avatars loaded before logout are not reused from cache.
			FrameActivity.getImageLoader().clearMemoryCache();
			FrameActivity.getImageLoader().clearDiskCache();
			finish();
			overridePendingTransition(R.anim.init_back_in,
					R.anim.init_back_out);
			break;
		case R.id.user_address:
			Intent address = new Intent();
			address.setClass(this, MyAddressListActivity.class);
			startActivity(address);
			overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the back animation, then still passes the key event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.init_back_in,
					R.anim.init_back_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
