package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.shj.fragment.MapFragment;
import com.obrera.xianshi.R;
import com.umeng.analytics.MobclickAgent;

public class MapActivity extends BaseActivity {
	Fragment frag;
	ActionBar ab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment findresult = getSupportFragmentManager().findFragmentByTag("sub");
		MobclickAgent.openActivityDurationTrack(false);
		if (null != findresult) {
			frag = findresult;
			fragmentTransaction.attach(findresult);
			fragmentTransaction.commitAllowingStateLoss();
		} else {
			Bundle bu = new Bundle();
			bu.putString("text", getIntent().getStringExtra("text"));
			bu.putString("city", getIntent().getStringExtra("city"));
			frag = new MapFragment();
			frag.setArguments(bu);
			fragmentTransaction.add(R.id.content_frame, frag, "sub");
			fragmentTransaction.commitAllowingStateLoss();
		}
		configActionBar("地理信息");
	}

	@SuppressLint("NewApi")
	public void configActionBar(String title) {
		if (getSupportActionBar()!=null) {
			getSupportActionBar().show();
			ab = getSupportActionBar();
			ab.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.color_action_bar_bg));
			ab.setTitle(title);
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
		}
	}

	// ActionBar返回键监听
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
			break;

		default:
			break;
		}
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void things(View view) {
		
	}
	
	// 手机返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
