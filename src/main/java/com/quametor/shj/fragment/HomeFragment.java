/*
 * Shows a paged list of dated events for the city id kept in preferences, fetched by date from a
 * web endpoint and cached in a local database. getDataFromNet builds a request string from
 * old_date, the city id, count and the next page number, parses the reply with parseJson, caches
 * the JSON under that string, then moves old_date to the day parseJson computed. getDataFromDB
 * rebuilds the same key from its own cursor, old_date_db, to read cached JSON. parseJson flattens
 * each day's events into Listitems and marks the first event of a day as type "1". Hold.fillData
 * shows the day header for type "1" rows and hides it for type "2". initData and reFlush clear
 * old_date so paging restarts from today.
 */
package com.quametor.shj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quametor.app.ShareApplication;
import com.quametor.basefragment.LoadMoreListFragment;
import com.quametor.entity.Data;
import com.quametor.entity.Listitem;
import com.quametor.loadimage.Utils;
import com.quametor.shj.ui.ArticleActivity;
import com.quametor.shj.ui.FrameActivity;
import com.obrera.xianshi.R;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.utils.DBHelper;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends LoadMoreListFragment<Listitem> {

	/**
	 * Only type and partType reach the new fragment; the index and pager arguments are not used.
	 */
	public static HomeFragment newInstance(String type, String partType, int i,
			ViewPager mpager) {
		HomeFragment tf = new HomeFragment();
		tf.initType(type, partType);
		return tf;
	}


	/**
	 * City id used by the last network request; getDataFromNet compares it with the stored
	 * preference to detect a city change, and it survives recreation through CITY_KEY.
	 */
	public String city = "";
	int start = 1;

	@Override
	public void findView() {
		super.findView();
		// With both flags true, image loading pauses while the list is scrolled and while it is
		// flung.
		mListview.setOnScrollListener(new PauseOnScrollListener(FrameActivity
				.getImageLoader(), true, true));
		mListview.setDividerHeight(0);
		mListview.setBackgroundColor(Color.parseColor("#ebf4f9"));
	}

	public static String CITY_KEY = "city_key";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
			Bundle savedInstanceState) {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(CITY_KEY)) {
			city = savedInstanceState.getString(CITY_KEY);
		}

		// Sizes scale with screen width; on a 1080 px screen w = 216, h = 199 and h_h = 648, so
		// the row image is full width and 60% of the width tall.
		int sw = getResources().getDisplayMetrics().widthPixels;
		int w = sw * 128 / 640;
		int h = sw * 118 / 640;
		int h_h = sw * 192 / 320;
		lp_header_icon = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, h_h);

		lp_item_icon = new LinearLayout.LayoutParams(w, h);
		lp_header_icon_time = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only rows after the first use this margin; fillData gives row 0 the margin-free
		// lp_header_icon_time_.
		lp_header_icon_time.topMargin = ShareApplication.dip2px(8);
		lp_header_icon_time_ = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Hold reads these layout params when rows are bound, so they are built here before the
		// base view is created.
		return super.onCreateView(inflater, vgroup, savedInstanceState);

	};


	public void initnodatadefault() {
		// Sets the icon and text of the empty-state view.
		ImageView default_icon = (ImageView) nodatadefault
				.findViewById(com.quametor.controll.R.id.nodatadefault_icon);
		TextView default_text = (TextView) nodatadefault
				.findViewById(com.quametor.controll.R.id.nodatadefault_txt);
		default_icon.setImageResource(com.quametor.controll.R.drawable.ic_launcher);
		default_text.setText("数据正在添加中...");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Restored in onCreateView when the bundle holds CITY_KEY.
		outState.putString(CITY_KEY, city);
		super.onSaveInstanceState(outState);
	}


	@Override
	public void initData() {
		
		nodatadefault.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		// a reload starts again from today
		old_date = "";
		// Existing rows and the footer are dropped before the base reload, so pages from the
		// previous load do not stay on screen.
		if ( mlistAdapter != null && mlistAdapter.datas != null) {
		mListview.removeFooter();
		mlistAdapter.datas.clear();
		mlistAdapter.notifyDataSetChanged();
		} 
		 super.initData();

	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		Intent intent = new Intent();
		intent.setClass(mContext, ArticleActivity.class);
		// The item's isad flag travels under the "mPartType" extra, and the fragment's own
		// mPartType travels as the title.
		intent.putExtra("item", item);
		intent.putExtra("mPartType", item.isad);
		intent.putExtra("title", mPartType);
		startActivity(intent);
		((Activity) mContext).overridePendingTransition(com.quametor.controll.R.anim.init_in,
				com.quametor.controll.R.anim.init_out);
		return true;
	}

	@Override
	public void reFlush() {
		// a refresh starts again from today
		old_date = "";
		super.reFlush();
		
	}

	public int getRandom() {
		int min = 0;
		int max = 6;

		// nextInt(6) gives 0 to 5, and % 7 leaves that unchanged, so the result is 0 to 5; for
		// example 5 % 7 + 0 = 5.
		return random.nextInt(max) % (max - min + 1) + min;
	}

	@SuppressLint("NewApi")
	@Override
	public View getListItemview(View view, Listitem item, int position) {
		Hold hold;
		// Holder pattern: one Hold per inflated row, kept in the view tag and reused when the row
		// is recycled.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_home, null);
			hold = new Hold();
			hold.findView(view);
			view.setTag(hold);
		} else {
			hold = (Hold) view.getTag();
		}
		hold.fillData(item, position);
		return view;
	}

	class Hold {
		TextView listitem_head_title, listitem_head_date_, listitem_head_week,
				listitem_head_mouth, listitem_item_title;
		View line, head_time;
		ImageView listitem_item_icon;
		TextView listitem_item_address;

		public void findView(View view) {
			listitem_item_title = (TextView) view
					.findViewById(R.id.listitem_item_title);
			listitem_item_icon = (ImageView) view
					.findViewById(R.id.listitem_item_icon);
			listitem_item_address = (TextView) view
					.findViewById(R.id.listitem_item_address);

			head_time = view.findViewById(R.id.head_time);
			// Every row's image uses the full-width header size, whether or not the row shows a
			// day header.
			listitem_item_icon.setLayoutParams(lp_header_icon);
			listitem_head_title = (TextView) view
					.findViewById(R.id.listitem_head_title);
			listitem_head_date_ = (TextView) view
					.findViewById(R.id.listitem_head_date_);
			listitem_head_week = (TextView) view
					.findViewById(R.id.listitem_head_week);
			listitem_head_mouth = (TextView) view
					.findViewById(R.id.listitem_head_mouth);
			line = view.findViewById(R.id.listitem_item_line);
		}

		public void fillData(Listitem item, int index) {

			// type "1" is the first event of a day and shows the day header
			if ("1".equals(item.list_type)) {
				listitem_item_title.setText(item.title);
				listitem_head_title.setText(item.other);
				head_time.setVisibility(View.VISIBLE);
				// Only the very first row gets the params without a top margin, so later day
				// headers sit 8dp below the row above.
				if (index > 0)
					head_time.setLayoutParams(lp_header_icon_time);
				else
					head_time.setLayoutParams(lp_header_icon_time_);
				listitem_item_address.setText(item.other1.trim());
				try {
					// author holds the day's yyyy-MM-dd string from parseJson; it is split into
					// day number, weekday and month, and the literal character is stripped from
					// the weekday name. If parsing fails, the trace is printed and a recycled row
					// keeps its previous date texts.
					Date date = sdf.parse(item.author);
					listitem_head_date_.setText(sdf_2.format(date));
					listitem_head_week.setText(sdf_3.format(date).replace("周",
							""));
					listitem_head_mouth.setText(sdf_1.format(date));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The image URL is kept in the tag, so a recycled row showing the same URL does
				// not request the image again; an event without images shows the placeholder.
				if (!"".equals(item.icon)) {
					if (listitem_item_icon.getTag() == null
							|| !listitem_item_icon.getTag().toString()
									.equals(item.icon)) {
						FrameActivity.imageLoader(listitem_item_icon, item.icon);
						listitem_item_icon.setTag(item.icon);
					}
				} else {
					FrameActivity.getImageLoader().cancelDisplayTask(listitem_item_icon);
					listitem_item_icon.setImageResource(R.drawable.default_icon);
					listitem_item_icon.setTag(null);
				}

				line.setVisibility(View.GONE);
			} else if ("2".equals(item.list_type)) {
				listitem_item_title.setText(item.title);
				listitem_item_address.setText(item.other1);
				head_time.setVisibility(View.GONE);

				if (!"".equals(item.icon)) {
					if (listitem_item_icon.getTag() == null
							|| !listitem_item_icon.getTag().toString()
									.equals(item.icon)) {
						FrameActivity.imageLoader(listitem_item_icon, item.icon);
						listitem_item_icon.setTag(item.icon);
					}
				} else {
					FrameActivity.getImageLoader().cancelDisplayTask(listitem_item_icon);
					listitem_item_icon.setImageResource(R.drawable.default_icon);
					listitem_item_icon.setTag(null);
				}
				line.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Seven background drawables.
	 */
	public int[] index_bg = new int[] { R.drawable.index_bg_2,
			R.drawable.index_bg_3, R.drawable.index_bg_4, R.drawable.index_bg_5,
			R.drawable.index_bg_6, R.drawable.index_bg_7, R.drawable.index_bg_8 };

	Random random = new Random();

	@Override
	public void update() {
		super.update();
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();

		// A code of 0 shows a toast and returns a Data
		// whose list and date parseJson never set.
		JSONObject jsonobj = new JSONObject(json);
		// A reply without "code" is parsed as a list.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			if (code == 0) {
				Utils.showToast("没有相关活动信息");
				return data;
			}
		}
		// Expects "list" to hold days, each with daytitle, date and an events array; a missing key
		// throws, and the exception leaves this method.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		List<Listitem> events = new ArrayList<Listitem>();
		// Assigned only inside the event loop, so it ends as the date of the last day that had at
		// least one event.
		String date = "";
		for (int i = 0; i < count; i++) {
			JSONObject event_obj = jsonay.getJSONObject(i);
			// Reset for each day, so exactly the first event of every day gets list_type "1".
			boolean isfirst = false;
			JSONArray evnets = event_obj.getJSONArray("events");
			int evnets_count = evnets.length();
			for (int j = 0; j < evnets_count; j++) {
				JSONObject obj = evnets.getJSONObject(j);
				Listitem item = new Listitem();
				item.other = event_obj.getString("daytitle");
				item.other1 = obj.getString("address");
				date = event_obj.getString("date");
				item.author = date;
				item.title = obj.getString("title");
				// The raw event JSON is kept in des.
				item.des = obj.toString();
				item.nid = obj.getString("id");
				JSONArray imgs = obj.getJSONArray("imgs");
				// An event with an empty imgs array gets no icon assigned here.
				if (imgs.length() > 0)
					item.icon = imgs.getString(0);
				if (!isfirst) {
					isfirst = true;
					item.list_type = "1";
				} else
					item.list_type = "2";
				item.getMark();
				events.add(item);
			}

		}
		data.list = events;
		// the day before the last listed date is used for the next request
		if (!"".equals(date)) {
			Date date1 = sdf.parse(date);
			// Date normalises the day field, so subtracting one from the first of a month gives
			// the last day of the previous month.
			date1.setDate(date1.getDate() - 1);
			data.date = sdf.format(date1);
		}
		return data;
	}

	public static boolean isNumber(String line) {
		// matches() takes the whole string, so "ab1" returns false.
		Pattern p = Pattern.compile("[0-9]+");
		Matcher m = p.matcher(line);
		return m.matches();
	}

	@Override
	public void initListFragment(LayoutInflater inflater) {
		// Scaled from the stored phone width against 480: a width of 1080 gives 222 by 198.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 99 / 480;
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 88 / 480;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		// Views and listeners are set up before initData starts the first load.
		findView();
		addListener();
		mFooter_limit = 1;
		initData();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume, so the analytics page covers the time the fragment
		// is resumed.
		MobclickAgent.onPageEnd(mPartType);
	}

	@Override
	public void onResume() {
		super.onResume();
			MobclickAgent.onPageStart(mPartType);
	}


	RelativeLayout.LayoutParams lp_header_icon;
	LinearLayout.LayoutParams lp_item_icon;
	LinearLayout.LayoutParams lp_header_icon_time;
	LinearLayout.LayoutParams lp_header_icon_time_;


	int current_index;
	int h;
	/**
	 * yyyy-MM-dd is the format of the request date, the cache key and the Listitem author field.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdf_1 = new SimpleDateFormat("M月");
	SimpleDateFormat sdf_2 = new SimpleDateFormat("dd");
	SimpleDateFormat sdf_3 = new SimpleDateFormat("E");
	Date d = new Date();
	Date ed = new Date();

	@Override
	public View getListHeadview(Listitem item) {
		return headview;
	}

	View headview;

	/**
	 * Date of the next network request; "" means start from today.
	 */
	public String old_date = "";

	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int count, boolean isfirst, String parttype) throws Exception {
		Data parts = null;
		// favourites come from the local database
		if (oldtype.startsWith("FAV_TAG")) {
			ArrayList<Listitem> al = DBHelper
					.getDBHelper()
					.select("listitemfa", Listitem.class, "show_type='0'", 0,
							100000);
			parts = new Data();
			if (al != null) {
				parts.list = al;
			}
		} else {

			// Restarts from today when no date is held yet or when the city preference differs
			// from the city of the last request.
			if ("".equals(old_date) || old_date == null
					|| !PerfHelper.getStringData("param_city_id").equals(city))
				old_date = sdf.format(new Date());
			String cityid = PerfHelper.getStringData("param_city_id");
			city = cityid;
			// The same string is the query tail and the cache key; with city id 5, count 20 and
			// mPage 0 it is "<date>&cityid=5&order=1&new=1&offset=20&page=1".
			String type = old_date + "&cityid=" + cityid
					+ "&order=1&new=1&offset=" + count + "&page=" + (mPage + 1);
			String json = MySSLSocketFactory
					.getinfo_Get("http://api.eventsapp.example/api/dateapi/?date="
							+ type);
			// Every ASCII single quote is replaced before the text is parsed and stored.
			json = json.replaceAll("'", "‘");
					parts = parseJson(json);
	
			
				// Only non-empty results are cached; on the first page, rows of listinfo whose
				// listtype equals this key are deleted before the insert.
				if (parts != null && parts.list != null && parts.list.size() > 0) {
				if (isfirst)
					DBHelper.getDBHelper().delete("listinfo", "listtype=?",
							new String[] { type });
				DBHelper.getDBHelper().insert(type, json, type);
			}
			// Advances paging to the date parseJson computed, the day before the last listed date;
			// past the last day it stays, so asking again gives no more days.
			if (parts.date != null)
				old_date = parts.date;
		}

		return parts;
	}

	/**
	 * A separate cursor for cache reads, so reading the cache does not move network paging.
	 */
	String old_date_db = "";

	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype)
			throws Exception {
		Data data = null;

		if (!oldtype.startsWith("FAV_TAG")) {
			if ("".equals(old_date_db) || old_date_db == null)
				old_date_db = sdf.format(new Date());
			String cityid = PerfHelper.getStringData("param_city_id");

			// Built the same way as in getDataFromNet, so a cache hit needs the same date, city,
			// count and page.
			String type = old_date_db + "&cityid=" + cityid
					+ "&order=1&new=1&offset=" + count + "&page=" + (mPage + 1);
			String json = DBHelper.getDBHelper().select("listinfo", "infos",
					"url=?", new String[] { type });

			// A stored "null" string counts as no cache entry.
			if (json != null && !"".equals(json) && !"null".equals(json)) {
				data = parseJson(json);
				// If the cached reply had code 0, data.date is null, and the next call starts
				// again from today through the null check.
				old_date_db = data.date;
			}
		}
		return data;
	}

}
