/*
 * Hosts one list fragment in R.id.content_frame: a favourites topic list when the launching
 * intent's "type" extra is "fav", and the order list otherwise. The fragment is tagged "sub", so a
 * recreated activity finds and reattaches it instead of adding a second copy. On resume, a stored
 * "zf_success" value of "success" makes the order list reload its data once, and the value is then
 * cleared. The action bar home button and the back key both finish with the same exit animation.
 */
package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.shj.fragment.OrderListFragment;
import com.quametor.shj.fragment.Topic_List_SingleListFragment;
import com.obrera.xianshi.R;
import com.umeng.analytics.MobclickAgent;
import com.utils.PerfHelper;

public class OrdersActivity extends BaseActivity{
	public static final String PARAM_TIME="param_time";
	ActionBar ab;
	/**
	 * The fragment on screen, either reattached or newly created; onResume checks its type.
	 */
	Fragment frag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Non-null only when the fragment manager already holds a fragment tagged "sub", for
		// example after the activity is recreated.
		Fragment findresult=getSupportFragmentManager().findFragmentByTag("sub");
		MobclickAgent.openActivityDurationTrack(false);
		if(findresult!=null){
			frag=findresult;
			fragmentTransaction.attach(findresult);
			fragmentTransaction.commitAllowingStateLoss();
		}else{
			// Only the exact string "fav" selects the favourites list; a missing extra or any
			// other value gives the order list.
			if("fav".equals(getIntent().getStringExtra("type"))){
				String show_type = "0";
				configActionBar("收藏");
				frag = Topic_List_SingleListFragment.newInstance("FAV_TAG" + show_type, "FAV_TAG" + show_type);
			}else{
				configActionBar("订单");
				frag = OrderListFragment.newInstance("order", "订单列表");
			}
			fragmentTransaction.add(R.id.content_frame, frag,"sub");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@SuppressLint("NewApi")
	public void configActionBar(String tab_name) {
		if(getSupportActionBar()!=null){
		getSupportActionBar().show();
		ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_action_bar_bg));
		ab.setTitle(tab_name);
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
	protected void onResume() {
		// The flag is cleared right after the reload, so a later resume does not reload again;
		// when frag is the favourites list, the check is skipped.
		if(frag instanceof OrderListFragment && "success".equals(PerfHelper.getStringData("zf_success"))){
			((OrderListFragment)frag).initData();
			PerfHelper.setInfo("zf_success","");
		}
		super.onResume();
	};
	@Override
	public void things(View view) {
		switch (view.getId()) {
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
