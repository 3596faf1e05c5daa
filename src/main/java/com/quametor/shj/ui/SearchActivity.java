/*
 * Runs a keyword search screen: the user either types keywords into find_text or toggles preset
 * tag views, and the result is handed to a SearchFragment hosted in R.id.search_content. onCreate
 * attaches the fragment and wires find_text's listeners, then initView builds the tag groups from
 * getData and inflates them into search_item_content. Tapping a tag toggles it in the shared texts
 * list through things(). A search from the keyboard, the find_cancle button or the click listener
 * builds an encoded "words&city=ids" string, logs it as a Umeng event, hides the tag panel and
 * calls frag.initData with that string.
 */
package com.quametor.shj.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quametor.app.ShareApplication;
import com.quametor.entity.Data;
import com.quametor.entity.part;
import com.quametor.loadimage.Utils;
import com.quametor.shj.fragment.SearchFragment;
import com.quametor.shj.view.TextGroup_subscriptionView;
import com.obrera.xianshi.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends BaseActivity implements
		SearchFragment.OnLoadListener {

	/**
	 * Tag panel; it is shown when find_text is tapped or gains focus, and hidden whenever a search
	 * starts.
	 */
	LinearLayout search_keywords_content;
	/**
	 * Container that receives one inflated group view per Info built by initView.
	 */
	LinearLayout search_item_content;
	/**
	 * Tag TextViews currently selected, in tap order; things() adds and removes them, and both
	 * tag-based search builders read them.
	 */
	ArrayList<TextView> texts;

	/**
	 * Builds the same query string as the find_cancle case in things(), except that the fallback
	 * keyword comes from the clicked view's tag instead of find_text.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Used only when no tag is selected; otherwise it is overwritten by the joined tag
			// words.
			String text = view.getTag().toString();

			String city = "";
			String words = "";
			if (texts.size() > 0) {
				// City tags become city ids; the other tags are joined as keywords
				for (int i = 0; i < texts.size(); i++) {
					TextView tv = texts.get(i);
					String old_select = tv.getText().toString();
					if (old_select.equals("上海")) {
						city += "99,";
					} else if (old_select.equals("北京")) {
						city += "101,";
					} else if (old_select.equals("成都")) {
						city += "54,";
					} else {
						words += old_select + ",";
					}
				}
				// Both strings end with a comma, so one character is cut. Example: selecting a
				// non-city tag A, then the Shanghai and Beijing tags gives city "99,101" and words
				// "A".
				if (!"".equals(city)) {
					city = city.substring(0, city.length() - 1);
				}
				if (!"".equals(words)) {
					words = words
							.substring(0, words.length() - 1);
				}
				// The box shows the unencoded words, so the user sees the tags as the query.
				find_text.setText(words);

				try {
					words = URLEncoder.encode(words, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Continuing the example, text becomes the UTF-8 URL-encoded form of "A" followed
				// by "&city=99,101"; the city ids are appended unencoded.
				text = words + "&city=" + city;
			} else {
				if (text.equals("")) {
					Utils.showToast("关键字不能为空");
					return;
				} else {
					find_text.setText(text);

					try {
						text = URLEncoder.encode(text, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					text = text + "&city=" + city;
				}
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("keywords", text);
			MobclickAgent.onEvent(SearchActivity.this,
					"event_search_keywords", map);
			search_keywords_content.setVisibility(View.GONE);
			frag.initData(text);
		}
	};
	
	/**
	 * One tag group: a title and its tags, stored in Data.list and cast back in initView.
	 */
	public class Info {
		public String name;
		ArrayList<part> parts;
	}

	TextView find_text;

	SearchFragment frag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		find_text = (TextView) findViewById(R.id.find_text);

		search_item_content = (LinearLayout) findViewById(R.id.search_item_content);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// After recreation the fragment manager may already hold the fragment under tag "sub";
		// reusing it avoids adding a second copy.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				"sub");

		if (findresult != null) {
			frag = (SearchFragment) findresult;
			fragmentTransaction.attach(findresult);
			fragmentTransaction.commitAllowingStateLoss();
		} else {
			frag = SearchFragment.newInstance("search", "search_type", 0,
					null);
			fragmentTransaction.add(R.id.search_content, frag, "sub");
			fragmentTransaction.commitAllowingStateLoss();
		}

		// Registers this activity for the fragment's loadSuccess and loadFail callbacks.
		frag.loadListener = this;
		find_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// && binds tighter than ||, so this fires on the IME search action, or on a
				// non-null Enter key-down event; returning true consumes the event.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| event != null
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					result = true;

					String text = find_text.getText().toString();
					if (text.equals("")) {
						Utils.showToast("关键字不能为空");
					} else {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("keywords", text);
						MobclickAgent.onEvent(SearchActivity.this,
								"event_search_keywords", map);
						search_keywords_content.setVisibility(View.GONE);
						try {
							// This path sends only the typed text with an empty city list;
							// selected tags are ignored here.
							frag.initData(URLEncoder.encode(
									find_text.getText().toString(),
									"utf-8") + "&city=");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return result;
			}
		});

		find_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				search_keywords_content.setVisibility(View.VISIBLE);
			}
		});
		
		find_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					search_keywords_content.setVisibility(View.VISIBLE);
				
			}
		});

		// Listeners above read this field only when they fire, so assigning it after wiring them
		// works as long as no event arrives during onCreate.
		search_keywords_content = (LinearLayout) findViewById(R.id.search_keywords_content);
		
		initView();
	}

	/**
	 * Resets the selection list, then for each group inflates a titled row and fills its
	 * TextGroup_subscriptionView with one item view per tag, all sharing one width.
	 */
	public void initView() {
		texts = new ArrayList<TextView>();
		Data data = getData();
		
		for(int i=0; i<data.list.size(); i++){
			Info info = (Info) data.list.get(i);
			
			LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listitem_subscription, null);
			TextView title = (TextView) item.findViewById(R.id.subscription_items_title);
			title.setText("「 "+info.name+" 」");
			TextGroup_subscriptionView tgv = (TextGroup_subscriptionView) item.findViewById(R.id.subscription_items_content);

			ArrayList<part> parts = info.parts;
			int count = parts.size();
			part p = null;

			// Three items per row
			final int wid = (getResources().getDisplayMetrics().widthPixels - ShareApplication.dip2px(3.0F) - 2 * tgv.VIEW_MARGIN) / 3; 
			FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(wid, FrameLayout.LayoutParams.WRAP_CONTENT);
			
			for (int j = 0; j < count; j++) {
				p = parts.get(j);
				View content = LayoutInflater.from(this).inflate(R.layout.listitem_subscription_item, null);
				TextView tv = (TextView) content.findViewById(R.id.subscription_item);
				content.findViewById(R.id.subscription_item_selected_flag);
				tv.setText(p.part_name);
				// An empty tag marks the tag as unselected; things() switches it to "1" when
				// selected.
				tv.setTag("");
				tv.setLayoutParams(vlp);
				tgv.addView(content);
			}

			search_item_content.addView(item);
		}
	}
	
	/**
	 * Builds three fixed groups locally: two of nine tags and one of three city tags. part_sa is
	 * set on each part but not read in this file.
	 */
	public Data getData(){
		Data data = new Data();
		
		Info info = new Info();
		ArrayList<part> parts = new ArrayList<part>();
		info.name = "闲时光";
		info.parts = parts;
		
		part p = new part();
		p.part_name = "社交";
		p.part_sa = 7+"";
		info.parts.add(p);
		
		part p1 = new part();
		p1.part_name = "手作";
		p1.part_sa = 13+"";
		info.parts.add(p1);
		
		part p2 = new part();
		p2.part_name = "运动";
		p2.part_sa = 14+"";
		info.parts.add(p2);
		
		part p3 = new part();
		p3.part_name = "料理";
		p3.part_sa = 18+"";
		info.parts.add(p3);
		
		part p4 = new part();
		p4.part_name = "亲子体验";
		p4.part_sa = 8+"";
		info.parts.add(p4);
		
		part p5 = new part();
		p5.part_name = "赏味";
		p5.part_sa = 9+"";
		info.parts.add(p5);
		
		part p6 = new part();
		p6.part_name = "冒险";
		p6.part_sa = 10+"";
		info.parts.add(p6);
		
		part p7 = new part();
		p7.part_name = "学习";
		p7.part_sa = 10+"";
		info.parts.add(p7);
		
		part p8 = new part();
		p8.part_name = "精心";
		p8.part_sa = 10+"";
		info.parts.add(p8);
		
		data.list.add(info);
		
		info = new Info();
		parts = new ArrayList<part>();
		info.name = "闲格调";
		info.parts = parts;
		
		p = new part();
		p.part_name = "酷炫";
		p.part_sa = 7+"";
		info.parts.add(p);
		
		p1 = new part();
		p1.part_name = "惬意";
		p1.part_sa = 13+"";
		info.parts.add(p1);
		
		p2 = new part();
		p2.part_name = "雅韵";
		p2.part_sa = 14+"";
		info.parts.add(p2);
		
		p3 = new part();
		p3.part_name = "勇敢";
		p3.part_sa = 18+"";
		info.parts.add(p3);
		
		p4 = new part();
		p4.part_name = "纯质";
		p4.part_sa = 8+"";
		info.parts.add(p4);
		
		p5 = new part();
		p5.part_name = "温润";
		p5.part_sa = 9+"";
		info.parts.add(p5);
		
		p6 = new part();
		p6.part_name = "幸福";
		p6.part_sa = 10+"";
		info.parts.add(p6);
		
		p7 = new part();
		p7.part_name = "有趣";
		p7.part_sa = 10+"";
		info.parts.add(p7);
		
		p8 = new part();
		p8.part_name = "乐活";
		p8.part_sa = 10+"";
		info.parts.add(p8);
		
		data.list.add(info);
		
		info = new Info();
		parts = new ArrayList<part>();
		// These city names must match the strings compared in the search builders; a name that
		// does not match is sent as a keyword instead of a city id.
		info.name = "闲城市";
		info.parts = parts;
		
		p = new part();
		p.part_name = "北京";
		p.part_sa = 7+"";
		info.parts.add(p);
		
		p1 = new part();
		p1.part_name = "上海";
		p1.part_sa = 13+"";
		info.parts.add(p1);
		
		p2 = new part();
		p2.part_name = "成都";
		p2.part_sa = 14+"";
		info.parts.add(p2);
		
		data.list.add(info);
		
		return data;
	}

	@Override
	public void things(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.init_up, R.anim.init_back_down);
			break;
		case R.id.subscription_item:			 
				// Toggles selection: an empty tag selects the view (white text on the checked
				// background, added to texts); any other tag deselects it and restores the grey
				// look.
				String str = v.getTag()+"";
				TextView text_view = (TextView) v;
				if ("".equals(str)) {
					text_view.setTag("1");
					text_view.setBackgroundResource(R.drawable.search_check_bg);
					text_view.setTextColor(Color.parseColor("#FFFFFF"));
					texts.add(text_view);
				} else {
					texts.remove(text_view);
					text_view.setTextColor(Color.parseColor("#676767"));
					text_view.setTag("");
					text_view.setBackgroundColor(Color.parseColor("#f9fdff"));
				}
			break;
		case R.id.find_cancle:
			// Typed text is the fallback used only when no tag is selected; with tags selected,
			// find_text is overwritten by the joined tag words.
			String text = find_text.getText().toString();

			String city = "";
			String words = "";
			if (texts.size() > 0) {
				// City tags become city ids; the other tags are joined as keywords
				for (int i = 0; i < texts.size(); i++) {
					TextView tv = texts.get(i);
					String old_select = tv.getText().toString();
					if (old_select.equals("上海")) {
						city += "99,";
					} else if (old_select.equals("北京")) {
						city += "101,";
					} else if (old_select.equals("成都")) {
						city += "54,";
					} else {
						words += old_select + ",";
					}
				}
				if (!"".equals(city)) {
					city = city.substring(0, city.length() - 1);
				}
				if (!"".equals(words)) {
					words = words
							.substring(0, words.length() - 1);
				}
				find_text.setText(words);

				try {
					words = URLEncoder.encode(words,
							"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				text = words + "&city=" + city;
			} else {
				if (text.equals("")) {
					Utils.showToast("关键字不能为空");
					return;
				} else {
					find_text.setText(text);

					try {
						text = URLEncoder.encode(text,
								"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					text = text + "&city=" + city;
				}
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("keywords", text);
			MobclickAgent.onEvent(this,
					"event_search_keywords", map);
			search_keywords_content.setVisibility(View.GONE);
			frag.initData(text);
			break;
		}
	}

	@Override
	protected void onPause() {
		// Hides the soft keyboard so it does not stay open when leaving this screen.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(find_text.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the closing animation matches the back button's.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.init_up, R.anim.init_back_down);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void loadSuccess() {

	}

	@Override
	public void loadFail() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
	}
}
