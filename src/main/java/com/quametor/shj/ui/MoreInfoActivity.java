package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.app.ShareApplication;
import com.quametor.entity.part;
import com.quametor.shj.view.PagerSlidingTabStripWeb;
import com.obrera.xianshi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "NewApi" })
public class MoreInfoActivity extends BaseActivity {

	public int mCurrentSelect;
	String json;
	Context mContext;
	ActionBar ab;
	private GestureDetector gestureDetector;
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			// 保证滑动方向更倾向于水平滑动（横向滑动）
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float x_limit = dm.widthPixels / 10;
			float y_limit = dm.heightPixels / 10;
			float x_abs = Math.abs(x);
			float y_abs = Math.abs(y);

			if ((x_abs >= y_abs)) {
				if ((x > x_limit || x < -x_limit)) {
					if (x > 0) {// 从左往右滑动
						// 只有在第一页时才允许滑动关闭页面
						if (pager.getCurrentItem() == 0) {
							finish();
							overridePendingTransition(R.anim.init_back_in,
									R.anim.init_back_out);
						}
					}
				}
			}
			return true;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("mCurrentSelect_key")) {
				mCurrentSelect = savedInstanceState.getInt("mCurrentSelect_key");
			}
		}
		setContentView(R.layout.fragment_web);
		json = getIntent().getStringExtra("data");
		initFragment();
		gestureDetector = new GestureDetector(this, onGestureListener);
		configActionBar();
	}
	@SuppressLint("NewApi")
	public void configActionBar() {
		ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.color_action_bar_bg));
		ab.setTitle("活动详情");
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.init_back_in,
					R.anim.init_back_out);
			break;

		default:
			break;
		}
		return true;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	public List<part> parseJson(String json) {
		ArrayList<part> parts = new ArrayList<part>();
		try {
			JSONArray ja = new JSONArray(json);
			int count = ja.length();
			for (int i = 0; i < count; i++) {
				part p = new part();
				JSONObject obj = ja.getJSONObject(i);
				p.part_name = obj.getString("title");
				p.part_updatetime = obj.getString("des");
				parts.add(p);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parts;
	}
	private PagerSlidingTabStripWeb tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mCurrentSelect_key", pager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}
	public void initFragment() {
		// 自动关联指定ID的滑动TAB标
		tabs = (PagerSlidingTabStripWeb) findViewById(R.id.tabs);
		// 设置TAB是均分还是自动伸展
		tabs.setShouldExpand(true);
		// 设置TAB的指示条（那个横线）的高度
		tabs.setIndicatorHeight(ShareApplication.dip2px(2.5f));
		// 自动关联指定ID的滑动TAB页面ID
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setId(hashCode());
		// 设置滑动TAB控件的指示条（横线）的颜色
		tabs.setIndicatorColor(getResources().getColor(R.color.price_color));
		// 定义滑动TAB控件的文字颜色
		tabs.setTextColor(Color.parseColor("#252525"));
		// 定义滑动TAB控件的文字大小
		tabs.setTextSize((int) getResources().getDimension(R.dimen.text_size_18));
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		// 设置ViewPager中的子页面间距为0
		pager.setPageMargin(0);
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		// 设置显示的默认页面
		pager.setCurrentItem(mCurrentSelect);
	}
	public class MyPagerAdapter extends FragmentPagerAdapter {
		List<part> parts;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			parts = parseJson(json);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return parts.get(position).part_name;
		}

		public long getItemId(int position) {
			return parts.get(position).hashCode();
		}

		@Override
		public int getCount() {
			return parts.size();
		}

		@Override
		public Fragment getItem(int position) {

			Bundle bu = new Bundle();
			bu.putString("des", parts.get(position).part_updatetime);
			ItemsFragment item = new ItemsFragment();
			item.setArguments(bu);
			return item;
		}
	}
	public static class ItemsFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.listitem_moreinfo, null);
			TextView tv = (TextView) view.findViewById(R.id.des);
			tv.setText(Html.fromHtml(getArguments().getString("des")));
			return view;
		}
	}
	// 点击事件
	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
			break;

		default:
			break;
		}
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
