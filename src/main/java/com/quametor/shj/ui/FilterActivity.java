/*
 * Filter screen with a single-choice city checkbox set, category checkboxes built from getParts, a
 * 0 to 2000 price bar mirrored into two labels, and a gallery of the numbers 1 to 10. Choice state
 * is held in old_cb for the city, chiose_xq_box for checked categories and selected for the
 * gallery position. things keeps the city and category state in step with taps. The confirm menu
 * item turns the state into a params string returned with result code 100001.
 */
package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.app.ShareApplication;
import com.quametor.entity.part;
import com.quametor.shj.view.RangeSeekBar;
import com.quametor.shj.view.TextGroup_subscriptionView;
import com.obrera.xianshi.R;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends BaseActivity {

	/**
	 * Every category box built by initXq, checked or not; chiose_xq_box holds only the checked
	 * ones.
	 */
	ArrayList<CheckBox> views = new ArrayList<CheckBox>();

	ActionBar ab;

	CheckBox old_cb;

	public static final String FILTER_SELECT_PARAM_KEY = "filter_select_city_key";

	TextView filter_min;

	TextView filter_max;

	List<CheckBox> chiose_xq_box;

	/**
	 * Gallery position to highlight. It starts at 0, so number 1 is colored when the gallery first
	 * draws.
	 */
	int selected;

	/**
	 * The gallery label colored last, reset when another item is selected.
	 */
	TextView oldView;

	Gallery filter_gallery;

	Gallery.LayoutParams glp;

	TextGroup_subscriptionView subscription_items_content;
	
	int [] ids = {R.id.filter_radio_bj,R.id.filter_radio_cd,R.id.filter_radio_sh};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null) {
			getSupportActionBar().show();
		}

		setContentView(R.layout.activity_filter);

		initXq();
		initPrice();
		initGallery();
		configActionBar();
		
		filter_max = (TextView) findViewById(R.id.filter_max);
		filter_min = (TextView) findViewById(R.id.filter_min);
	}

	@SuppressLint("NewApi")
	public void configActionBar() {

		// The title labels the up action, which closes the screen without a result.
		ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_action_bar_bg));
		ab.setTitle("取消");
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.init_up, R.anim.init_back_down);
				break;
			default:
				break;
		}

		// The confirm item is matched by its title. Only the city choice adds to params, as
		// "cityid=" and the checked box's city id. The result uses code 100001, and the screen
		// stays open.
		if ("确定".equals(item.getTitle())) {
			Intent intent = new Intent();
			String params = "";
			if (old_cb != null && old_cb.isChecked()) {
				params += "cityid=" + old_cb.getTag() + "&";
			}
			
			for (CheckBox checkBox : chiose_xq_box) {
				
			}
			intent.putExtra("params", params);
			setResult(100001, intent);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added by title only, and onOptionsItemSelected recognizes it by that same
		// string, so both must change together.
		menu.add("确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	public void initGallery() {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.filter_numberpeople);
		// Item width is two thirds of the drawable's pixel width with integer division. For
		// example, a width of 100 gives 100 / 3 = 33, times 2 = 66.
		glp = new Gallery.LayoutParams(bm.getWidth() / 3 * 2, Gallery.LayoutParams.WRAP_CONTENT);
		filter_gallery = (Gallery) findViewById(R.id.filter_gallery);
		filter_gallery.setAdapter(new GalleryAdapter());
		filter_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Recolors the old label, colors the new one and stores the position, so getView
				// colors the same item if the gallery rebuilds views.
				TextView tv = (TextView) view;

				if (oldView != null) {
					oldView.setTextColor(getResources().getColor(R.color.filter_radio_btn));
				}
				tv.setTextColor(getResources().getColor(R.color.price_color));
				oldView = tv;

				selected = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always ten items, labelled position plus one, from 1 to 10.
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call, and convertView is not reused.
			TextView tv = new TextView(FilterActivity.this);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(glp);
			if (selected == position) {
				tv.setTextColor(getResources().getColor(R.color.price_color));
			}
			else {
				tv.setTextColor(getResources().getColor(R.color.filter_radio_btn));
			}
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so getDimension's pixel value is used as is.
			tv.setTextSize(0, getResources().getDimension(R.dimen.text_size_20));
			tv.setText((position + 1) + "");
			return tv;
		}
	}

	public void initXq() {

		subscription_items_content = (TextGroup_subscriptionView) findViewById(R.id.subscription_items_content);

		List<part> parts = getParts();

		chiose_xq_box = new ArrayList<CheckBox>();

		int count = parts.size();

		// Fits three boxes per row: screen width minus 30dp and two view margins, divided by 3.
		// For example, 1080 px minus 90 px minus 2 × 15 px gives 960 / 3 = 320 px per box.
		int w = (getResources().getDisplayMetrics().widthPixels - ShareApplication.dip2px(30) - subscription_items_content.VIEW_MARGIN * 2) / 3;

		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int j = 0; j < count; j++) {
			final part p = parts.get(j);
			View content = LayoutInflater.from(this).inflate(R.layout.listitem_filter_xq, null);
			CheckBox tv = (CheckBox) content.findViewById(R.id.listitem_filter_xq);
			tv.setText(p.part_name);
			tv.setTag(p.part_sa);
			// The tag holds part_sa, and the text holds part_name.
			views.add(tv);
			tv.setLayoutParams(vlp);
			subscription_items_content.addView(content);
		}
	}

	public void initPrice() {
		// Create RangeSeekBar as Integer range between 0 and 2000
		RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(0, 2000, this);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				// Both labels show the bar's current ends as plain integers.
				filter_min.setText(minValue.toString());
				filter_max.setText(maxValue.toString());
			}
		});

		// Add to layout
		ViewGroup layout = (ViewGroup) findViewById(R.id.filter_seek_bar);
		layout.addView(seekBar);
	}

	/**
	 * Four fixed parts, always in this order. The first uses "home" as both its part_sa and its
	 * part_type.
	 */
	public List<part> getParts() {

		List<part> parts = new ArrayList<part>();
		part home = null;
		home = new part();
		home.part_sa = "home";
		home.part_name = "精选";
		home.part_type = "home";

		parts.add(0, home);

		home = new part();
		home.part_sa = "1";
		home.part_name = "会议";
		home.part_type = "meeting";
		parts.add(1, home);

		home = new part();
		home.part_sa = "5";
		home.part_name = "发现";
		home.part_type = "exhibition";
		parts.add(2, home);

		home = new part();
		home.part_sa = "3";
		home.part_name = "个人中心";
		home.part_type = "persion";
		parts.add(3, home);
		return parts;
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
			case R.id.filter_radio_bj:
			case R.id.filter_radio_sh:
			case R.id.filter_radio_cd:
				// Single choice among cities. A tap has already toggled the box, so its state
				// stands; a tap on another box unchecks the city chosen before.
				if (old_cb != null && old_cb != view) {
					old_cb.setChecked(false);
				}
				// old_cb is stored even when the tap unchecked it, which is why confirm also tests
				// isChecked.
				old_cb = (CheckBox) view;
				
				break;
			case R.id.listitem_filter_xq:

				// A tap has already toggled the box: the handler mirrors its new state in
				// chiose_xq_box, unchecked boxes are removed, checked ones added.
				CheckBox cb = (CheckBox) view;
				if (!cb.isChecked()) {
					chiose_xq_box.remove(cb);
					cb.setChecked(false);
				}
				else {
					chiose_xq_box.add(cb);
					cb.setChecked(true);
				}
				break;
			default:
				break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back closes with the slide-down animation, is consumed, and sets no result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.init_up, R.anim.init_back_down);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
