/*
 * Shows search results from a server as a recycled list of rows with title, address and image, and
 * opens an article screen when a row is tapped. getDataFromNet builds the request from mOldtype
 * plus offset and next page, fetches JSON, lets parseJson turn its "list" array into Listitem
 * objects, and passes non-empty results to the database helper; a type starting with FAV_TAG reads
 * saved favourites from the database instead. initListFragment loads at once unless the type is
 * "search", in which case loading waits for initData(String). The city string survives recreation
 * through the saved-state bundle under CITY_KEY.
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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quametor.basefragment.LoadMoreListFragment;
import com.quametor.controll.R;
import com.quametor.entity.Data;
import com.quametor.entity.Listitem;
import com.quametor.loadimage.Utils;
import com.quametor.shj.ui.ArticleActivity;
import com.quametor.shj.ui.FrameActivity;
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

/**
 * 搜索结果列表 Fragment
 */
public class SearchFragment extends LoadMoreListFragment<Listitem> {

	/**
	 * Bundle key written in onSaveInstanceState and read back in onCreateView.
	 */
	public static String CITY_KEY = "city_key";
	
	/**
	 * parseJson calls loadFail when the server response reports an error.
	 */
	public interface OnLoadListener {
		/**
		 * 加载成功
		 *
		 */
		public void loadSuccess();
		/**
		 * 加载失败
		 */
		public void loadFail();
	}
	
	
	/**
	 * May stay null; parseJson checks it before calling.
	 */
	public OnLoadListener loadListener;

	/** 城市名称 **/
	public String city = "";
	int start = 1;

	/**
	 * 得到SearchFragment的一个新的实例
	 */
	public static SearchFragment newInstance(String type, String partType,
											 int current_index, ViewPager mpager) {
		// Only type and partType reach the new fragment, through initType.
		SearchFragment tf = new SearchFragment();
		tf.initType(type, partType);
		return tf;
	}

	@Override
	public void findView() {
		super.findView();
		// Pauses image loading while the list scrolls or flings, so rows are not fetching images
		// mid-scroll.
		mListview.setOnScrollListener(new PauseOnScrollListener(FrameActivity
				.getImageLoader(), true, true));
		mListview.setDividerHeight(0);
		// 设置listview的背景颜色
		mListview.setBackgroundColor(Color.parseColor("#ebf4f9"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
			Bundle savedInstanceState) {
		// A bundle is only present when the fragment is rebuilt after its state was saved, so city
		// keeps its default otherwise.
		if (savedInstanceState != null) {// “内存重启”时调用
			// 获取“内存重启”时保存的索引下标
			if (savedInstanceState.containsKey(CITY_KEY)) {
				city = savedInstanceState.getString(CITY_KEY);
			}
		}

		// Row height scales with screen width: on a 720 px wide screen h_h = 720*192/320 = 432 px;
		// Hold.findView applies it to every inflated row.
		int sw = getResources().getDisplayMetrics().widthPixels;
		int i = sw * 128 / 640;
		int h_w = sw * 118 / 640;
		int h_h = sw * 192 / 320;
		lp_header_icon = new AbsListView.LayoutParams(
				android.widget.AbsListView.LayoutParams.MATCH_PARENT, h_h);

		return super.onCreateView(inflater, vgroup, savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(CITY_KEY, city);
		super.onSaveInstanceState(outState);
	}

	/**
	 * mOldtype becomes the keyword text that getDataFromNet appends to the request, so setting it
	 * before initData makes the reload use the new query.
	 */
	public void initData(String type) {
		this.mOldtype = type;// 设置区分不同类型的标记

		initData();
	}

	@Override
	public void initData() {
		// Old rows are cleared before super.initData starts the new load, so results of the
		// previous query do not mix with the new ones.
		nodatadefault.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		// 如果改变参数加载数据的时候则把listview中以前的数据给移除掉从服务器重新加载数据
		if (mlistAdapter != null && mlistAdapter.datas != null) {
			mListview.removeFooter();// 移除Footer View
			mlistAdapter.datas.clear();
			mlistAdapter.notifyDataSetChanged();
			// 要注意的是，这里只是将list中的数据清空了，并没有真正的将adapter清空
		}
		super.initData();
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		Intent intent = new Intent();
		// The item's isad goes under "mPartType" and the fragment's mPartType under "title".
		intent.setClass(mContext, ArticleActivity.class);// 跳转到某一个文章的联系界面
		intent.putExtra("item", item);
		intent.putExtra("mPartType", item.isad);
		intent.putExtra("title", mPartType);// 把文章类型也传过去
		startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.init_in,
				R.anim.init_out);
		return true;
	}

	@Override
	public void reFlush() {
		super.reFlush();
	}

	Random random = new Random();
	Date d = new Date();
	Date ed = new Date();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdf_1 = new SimpleDateFormat("MM月");
	SimpleDateFormat sdf_2 = new SimpleDateFormat("dd");

	View headview;

	// 获取一个随机数 表示图片
	public int getRandom() {
		int min = 0;
		int max = 6;
		// nextInt(6) gives 0 to 5; the modulo by 7 and adding 0 leave it unchanged, so the result
		// is 0 to 5.
		return random.nextInt(max) % (max - min + 1) + min;
	}

	AbsListView.LayoutParams lp_header_icon;
	int current_index;

	@SuppressLint("NewApi")
	@Override
	public View getListItemview(View view, final Listitem item, final int position) {
		Hold hold;
		// Holder pattern: views are looked up once per inflated row and reused through the tag on
		// recycled rows.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					com.obrera.xianshi.R.layout.listitem_shake, null);

			hold = new Hold();

			hold.findView(view);

			view.setTag(hold);

		} else {
			hold = (Hold) view.getTag();

		}
		// Runs for new and recycled rows alike, so every field must be reset here for the current
		// item.
		hold.fillData(item);

		return view;
	}

	@Override
	public void update() {
		super.update();
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A code of 0 or a missing list reports failure and returns a Data with no list; without a
		// code field, a missing list makes getJSONArray throw JSONException.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");
			// 这里做一个程度的简单判断
			if (code == 0 || !jsonobj.has("list")) {
				// 请求出错
				if (loadListener != null) {
					loadListener.loadFail();
				}
				Utils.showToast("没有相关活动信息");
				return data;
			}
		}

		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		List<Listitem> parts = new ArrayList<Listitem>();
		for (int i = 0; i < count; i++) {
			Listitem p = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// Each element needs id, title, address, imgs and price, or getString/getJSONArray
			// throws; des keeps the whole element as JSON text and author holds the price.
			p.nid = obj.getString("id");
			p.title = obj.getString("title");
			p.des = obj.toString();
			p.other = obj.getString("address");
			JSONArray imgs = obj.getJSONArray("imgs");
			if (imgs.length() > 0) {
				// Only the first image is used; with an empty imgs array icon keeps its default
				// value.
				p.icon = imgs.getString(0);
			}
			p.author = obj.getString("price");
			p.getMark();
			parts.add(p);
		}
		data.list = parts;
		return data;
	}

	/**
	 * matches() takes the whole string, so "abc1" is false and "" is false.
	 */
	public static boolean isNumber(String line) {
		Pattern p = Pattern.compile("[0-9]+");
		Matcher m = p.matcher(line);
		return m.matches();
	}

	class Hold {
		ImageView listitem_item_icon;
		TextView listitem_item_title;
		TextView listitem_item_address;

		public void findView(View view) {
			listitem_item_title = (TextView) view
					.findViewById(com.obrera.xianshi.R.id.listitem_item_title);

			listitem_item_icon = (ImageView) view
					.findViewById(com.obrera.xianshi.R.id.listitem_item_icon);
			listitem_item_address = (TextView) view
					.findViewById(com.obrera.xianshi.R.id.listitem_item_address);

			// Uses lp_header_icon built in onCreateView, so rows must be inflated after that
			// method has run.
			view.setLayoutParams(lp_header_icon);

		}

		public void fillData(Listitem item) {
			listitem_item_title.setText(item.title);
			listitem_item_address.setText(item.other);
			// The icon's tag records the URL last requested for that view, so a recycled row
			// showing the same URL is not loaded again.
			if (!"".equals(item.icon)) {
				if (listitem_item_icon.getTag() == null
						|| !listitem_item_icon.getTag().toString()
								.equals(item.icon)) {
					FrameActivity
							.imageLoader(listitem_item_icon, item.icon);
					listitem_item_icon.setTag(item.icon);
				}
			} else {
				// Cancels any load still pending for this recycled view so another item's image
				// cannot land on it, then clears the tag so the next non-empty icon will load.
				FrameActivity.getImageLoader().cancelDisplayTask(listitem_item_icon);
				listitem_item_icon.setImageResource(com.obrera.xianshi.R.drawable.default_icon);
				listitem_item_icon.setTag(null);
			}
		}
	}

	int h;

	@Override
	public void initListFragment(LayoutInflater inflater) {// 初始化listFragment
		// Icon size scales from the stored phone width: 480 gives 99×88, 720 gives 148×132 after
		// integer division.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 99 / 480;
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 88 / 480;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		findView();
		addListener();
		// For "search" nothing is requested until a keyword arrives through initData(String).
		if (!"search".equals(mOldtype)) {
			initData();
		} else {
			mLoading.setVisibility(View.GONE);
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd(mPartType);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart(mPartType);
	}

	@Override
	public View getListHeadview(Listitem item) {
		return headview;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
							   boolean isfirst, String parttype) throws Exception {
		String type;
		Data parts;
		//先处理下这里的本地收藏数据

		if (oldtype.startsWith("FAV_TAG")) {
			// 收藏
			ArrayList al = DBHelper.getDBHelper().select(
					"listitemfa", Listitem.class, "show_type='0'", 0, 100000);

			parts = new Data();
			if (al != null) {
				parts.list = al;
			}
			return parts;
		} else {
			// 其他，从网络加载解析
			type = this.mOldtype + "&offset=" + count + "&page=" + (mPage + 1);

			// ASCII apostrophes are replaced by a typographic quote before the text is parsed and
			// stored.
			String json = MySSLSocketFactory
					.getinfo_Get("http://life.obrera.com/api/searchkey/?keywords=" + type)
					.replaceAll("'", "‘");

			parts = parseJson(json);

			// Only non-empty results are passed on; for the first page earlier listinfo rows with
			// this oldtype are deleted before insert receives the request string, raw JSON and
			// oldtype.
			if (parts != null && parts.list != null && parts.list.size() > 0) {
				if (isfirst) {
					DBHelper.getDBHelper().delete("listinfo",
							"listtype=?", new String[] { oldtype });
				}
				DBHelper.getDBHelper().insert(type, json, oldtype);
			}

			return parts;
		}
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count,
			String parttype) throws Exception {
		return null;

	}
}
