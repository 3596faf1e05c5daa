/*
 * Shows one page of a pager of event and theme lists, and in favorites mode the saved entries from
 * the local database. A load first builds a request path from the list mode, the saved city id,
 * the offset and the page. It then fetches the JSON, keeps a copy in the database keyed by that
 * path, and parses it into Listitem rows. getListItemview draws those rows, and getPrice turns a
 * price object into an underscore-joined text that the row view splits apart again. The city and
 * the pager index are shared between loading and state saving. A page that is not the one shown in
 * the pager skips network loading.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quametor.basefragment.LoadMoreListFragment;
import com.quametor.controll.R;
import com.quametor.entity.Data;
import com.quametor.entity.Listitem;
import com.quametor.entity.part;
import com.quametor.loadimage.Utils;
import com.quametor.shj.ui.ArticleActivity;
import com.quametor.shj.ui.FrameActivity;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.utils.DBHelper;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinglerListFragment extends LoadMoreListFragment<Listitem> {

	/**
	 * Returned as the list header by getListHeadview.
	 */
	View headview;
	ViewPager mpager;
	/**
	 * Position of this page in mpager; getDataFromNet compares it with the shown item.
	 */
	int current_index;
	/**
	 * City id used by the last network load; it survives recreation through CITY_KEY.
	 */
	public String city = "";
	/**
	 * Row image height set in findView, for example 450 on a screen 720 pixels wide (720 * 200 /
	 * 320).
	 */
	int h;
	FrameLayout.LayoutParams llp_rel;

	public static String CITY_KEY = "city_key";
	/**
	 * Reused for every row's start and end time, so binding a row creates no new Date objects.
	 */
	Date d = new Date();
	Date ed = new Date();
	SimpleDateFormat sdf = new SimpleDateFormat("MM月dd");
	SimpleDateFormat sdf_1 = new SimpleDateFormat("E HH:mm");

	/**
	 * Type and part type go to initType; pager and index decide whether this page may load from
	 * the network.
	 */
	public static SinglerListFragment newInstance(String type,String partType, int index,ViewPager pager) {
		SinglerListFragment tf = new SinglerListFragment();
		tf.initType(type,partType);
		tf.setIndex(pager,index);
		return tf;
	}

	LinearLayout.LayoutParams llp;

	public void setIndex(ViewPager pager, int index) {
		mpager = pager;
		current_index = index;
	}

	public void findView() {
		super.findView();

		// The width is the full screen width, because * 480 / 480 leaves it unchanged.
		int w = mContext.getResources().getDisplayMetrics().widthPixels * 480 / 480;
		h = mContext.getResources().getDisplayMetrics().widthPixels * 200 / 320;

		// llp is set here, so findView must run before any row is built, since Hold.findView
		// applies llp to the image.
		llp = new LinearLayout.LayoutParams(w, h);
		llp_rel = new FrameLayout.LayoutParams(w, h);

		if(mOldtype.startsWith("FAV_TAG")){
			mListview.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		// Pauses image loading while the list scrolls and while it flings.
		mListview.setOnScrollListener(new PauseOnScrollListener(FrameActivity.getImageLoader(), true, true));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup, Bundle savedInstanceState) {
		// Restores the city before the base class builds the view, which may start a load.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(CITY_KEY)) {
				city = savedInstanceState.getString(CITY_KEY);
			}
		}
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the city saved by the last network load so it can be restored in onCreateView.
		outState.putString(CITY_KEY, city);
		super.onSaveInstanceState(outState);
	}

	public void initData() {
		nodatadefault.setVisibility(View.GONE);


		  // Drops the footer and the old rows before reloading, so stale entries are not shown
		  // while the load runs.
		  if(mlistAdapter!=null&&mlistAdapter.datas!=null){
			  mListview.removeFooter();
			  mlistAdapter.datas.clear();
			  mlistAdapter.notifyDataSetChanged();
		  }

		super.initData();
	}

	public boolean dealClick(final Listitem item, final int position) {
		List datas = mlistAdapter.datas;

		Intent intent = new Intent();
		intent.setClass(mContext, ArticleActivity.class);
		// The item goes along whole; isad goes under "mPartType", which holds the theme number or
		// the event category from parseJson.
		intent.putExtra("item", item);
		intent.putExtra("mPartType", item.isad);
		if (mPartType.startsWith("FAV_TAG")) {
			intent.putExtra("title", "收藏");
		} else {
			intent.putExtra("title", mPartType);
		}
		startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.init_in, R.anim.init_out);

		return true;
	}

	@Override
	public void reFlush() {
		page_id = "";
		super.reFlush();
	}

	/**
	 * View holder kept in each row's tag, so recycled rows skip findViewById.
	 */
	class Hold {
		TextView title;
		TextView tag;
		ImageView img;
		TextView listitem_des;
		TextView price;
		TextView price_c;
		TextView price_h;
		TextView price_yj;
		public void findView(View v) {
			title = (TextView) v.findViewById(R.id.listitem_title);
			tag = (TextView) v.findViewById(com.obrera.xianshi.R.id.listitem_tag);
			listitem_des = (TextView) v.findViewById(R.id.listitem_des);
			price = (TextView) v.findViewById(com.obrera.xianshi.R.id.listitem_price_price);
			price_c = (TextView) v.findViewById(com.obrera.xianshi.R.id.listitem_price_price_c);
			price_h = (TextView) v.findViewById(com.obrera.xianshi.R.id.listitem_price_h);
			price_yj = (TextView) v.findViewById(com.obrera.xianshi.R.id.listitem_price_yj);
			img = (ImageView) v.findViewById(R.id.listitem_icon);
			img.setLayoutParams(llp);
		}
	}

	@SuppressLint("NewApi")
	public View getListItemview(View convertView, Listitem item, int index) {

		Hold hold = null;
		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(com.obrera.xianshi.R.layout.listitem_themeitem, null);
			hold = new Hold();
			hold.findView(convertView);
			convertView.setTag(hold);

		} else {
			hold = (Hold) convertView.getTag();
		}

		hold.title.setText(item.title);
		// For events, share_image holds the apptitle field from parseJson.
		hold.tag.setText(item.share_image);
		// the dates: the day and time of a one-day entry, else its first and last day
		String time = "";
		if (!"".equals(item.u_date)) {
			// Both values are in seconds and are turned into milliseconds; when u_date is not
			// empty, other2 must be numeric too, or parseLong throws.
			d.setTime(Long.parseLong(item.u_date) * 1000);
			ed.setTime(Long.parseLong(item.other2) * 1000);
			boolean oneDay = sdf.format(d).equals(sdf.format(ed)) && ed.getTime() - d.getTime() < 86400000;
			time = oneDay ? sdf.format(d) + " " + sdf_1.format(d) : sdf.format(d) + " 至 " + sdf.format(ed);
		}
		hold.listitem_des.setText(time);
		// author holds getPrice's text: currency_price_..., or a word such as 免费
		String[] price = item.author.split("_");
		// For "X_80", price_c shows "X" and price shows "80"; for a single word such as 免费,
		// price_c is blank and price shows the word.
		hold.price_c.setText(price.length > 1 ? price[0] : "");
		hold.price.setText(price[price.length > 1 ? 1 : 0]);

		// only reload the image when the view does not already show this icon
		if (!"".equals(item.icon)) {
			if (hold.img.getTag() == null || !hold.img.getTag().toString().equals(item.icon)) {
				FrameActivity.imageLoader(hold.img, item.icon);
			}

		} else {
			// Cancelling the pending load keeps a recycled row from later getting the image meant
			// for an earlier item.
			FrameActivity.getImageLoader().cancelDisplayTask(hold.img);
			hold.img.setImageResource(com.obrera.xianshi.R.drawable.default_icon);
		}

		return convertView;
	}

	public void update() {
		super.update();
	}

	@SuppressLint("NewApi")
	@Override
	public Data parseJson(String jsonone) throws Exception {

		JSONArray jsonay = null;
		Data _Part = new Data();
		JSONObject jsonobj = new JSONObject(jsonone);
		// A code of 0 shows a toast and returns the empty Data without reading "list"; any other
		// code, or no code, goes on to parse.
		if (jsonobj.has("code")) {

			int code = jsonobj.getInt("code");
			if(code==0){
				Utils.showToast("没有相关活动信息");
				return _Part;
			}

		}
		jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		List<Listitem> parts = new ArrayList<Listitem>();
		for (int i = 0; i < count; i++) {
			Listitem p = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// istheme picks the layout of the entry: 1 reads theme fields; any other value reads
			// the event fields, including the price, phone and share link.
			p.sugfrom = obj.getInt("istheme");

			if(p.sugfrom==1){
				p.nid = obj.getString("id");
				p.title = obj.getString("title");
				p.icon = obj.getString("img");
				p.u_date = obj.getString("startdate");
				p.other2 = obj.getString("enddate");
				p.isad = obj.getString("number");
				p.list_type = obj.getString("ispic");
				}else{
					p.nid = obj.getString("id");
					p.title = obj.getString("title");
					p.share_image = obj.getString("apptitle");
					// The whole event object is kept as text in des.
					p.des = obj.toString();
					p.other = obj.getString("city");
					p.icon = obj.getString("img");
					p.other3 = obj.getString("shareURL");
					// Marks the event with the list mode it came from.
					p.sa = mOldtype;

					p.isad = obj.getString("cat");

					p.author = getPrice(obj.getString("price"));


					p.list_type = obj.getString("price_currency");
					p.u_date= obj.getString("startdate");
					p.other2 = obj.getString("enddate");
					p.other1= obj.getString("phone");

				}

			p.getMark();

			parts.add(p);
		}

		_Part.list = parts;
		return _Part;
	}

	/**
	 * The pattern is compiled again on every call.
	 */
	public static boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher matcher = pattern.matcher(str);
		// matches() takes the whole string, so "a1" returns false. A null argument throws.
		return matcher.matches();
	}

	public void initListFragment(LayoutInflater inflater) {
		// The size is scaled from the stored phone width, for example 720 gives 148 by 132 (720 *
		// 99 / 480 and 720 * 88 / 480).
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 99 / 480;
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 88 / 480;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);

		findView();

		addListener();
		// Only favorites start loading here; other modes do not call initData from this method.
		if(mPartType.startsWith("FAV_TAG")){
			initData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Page timing uses mPartType as the page name, so onPause ends what onResume started.
	 */
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(mPartType);
	}

	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(mPartType);
	}

	@Override
	public View getListHeadview(Listitem p) {
		return headview;
	}

	public String page_id = "";
	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int offset, boolean reflush, String parttype) throws Exception {

		// pages that are not currently shown in the pager do not load
		if (mpager != null) {
			// Setting isNeedNoData with an empty Data is how this page reports a skipped load.
			if (current_index != mpager.getCurrentItem()) {
				isNeedNoData = true;
				return new Data();
			}
		}
		if(oldtype.startsWith("FAV_TAG")){
			// Favorites come only from the local table, reading rows with show_type '0' and at
			// most 100000 of them.
			ArrayList al = DBHelper.getDBHelper().select("listitemfa",Listitem.class,"show_type='0'",0,100000);
			Data d = new Data();
			if(al!=null){
				d.list = al;
			}
			return d;
		}

		String city = PerfHelper.getStringData("param_city_id");

		List<part> part = new ArrayList<part>();




		String realurl = "";
		// Example paths: mode "hot" with offset 0 and page 0 gives "hot/?offset=0&page=1"; another
		// plain mode gives mode/cityId/offset/page+1.
		if(mOldtype.startsWith("theme-")){
			realurl = mOldtype + "/?offset=" + offset + "&page=" + (page + 1);
		        }else if(mOldtype.equals("geteventsbyvenue")){
					realurl =  mOldtype + "/" + getArguments().getString("id") + "/?"+"offset=" + offset + "&page=" + (page + 1);
				}else if(mOldtype.equals("get_city_cat_event")){
					realurl = mOldtype+"/"+city+"/"+94+"/"+offset+"/"+(page+1);
				}else if(!mOldtype.equals("hot")&&!mOldtype.equals("free")){

					if(mOldtype.equals("user_select")){
						realurl = mOldtype + "/?select_cats=7&";
						realurl += "offset=" + offset + "&page=" + (page + 1);
					}else if(mOldtype.equals("theme")){
						realurl = mOldtype + "/?";
						realurl += "offset=" + offset + "&page=" + (page + 1);
					}else{
						realurl = mOldtype+"/"+city+"/"+offset+"/"+(page+1);
					}

		} else {
			realurl = mOldtype + "/?";
			realurl += "offset=" + offset + "&page=" + (page + 1);
		}


		Data p = null;
		// Kept so onSaveInstanceState can store the city used for this load.
		this.city = city;
		String jsonone = null;

						jsonone = MySSLSocketFactory.getinfo_Get("http://events.example/api/dateapi/?date="+realurl);
						// the city may have been changed while the request was running
						if (!city.equals(PerfHelper.getStringData("param_city_id"))) {
							isNeedNoData = true;
							p = new Data();
							return p;
						}

						// The stored copy also has its apostrophes replaced, so cached and fresh
						// text parse the same way.
						jsonone = jsonone.replaceAll("'", "‘");
						p = parseJson(jsonone);

						if (p != null && p.list != null && p.list.size() > 0) {
							// A refresh first removes every cached page for this mode and city
							// (listtype = mode + city), so only pages fetched afresh are kept.
							if (reflush) {
								DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[]{mOldtype + city});
							}
							DBHelper.getDBHelper().insert(realurl, jsonone, mOldtype + city);
						}

		return p;
	}

	/**
	 * If the query throws, the empty list made before it is returned.
	 */
	public List<part> getParts(String oldtype) {
		List<part> parts = new ArrayList<part>();
		try {
			parts = DBHelper.getDBHelper().select("part_list",part.class,"part_choise='1'",0,1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parts;
	}

	@SuppressLint("NewApi")
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		// Favorites have no cache here, so null is returned.
		if(oldtype.startsWith("FAV_TAG")){
			return null;
		}
		String city = PerfHelper.getStringData("param_city_id");
		String realurl = "";
		// Builds the same path as getDataFromNet with count in place of offset, so a cached page
		// is found only when count matches the offset used when it was fetched.
		if(mOldtype.startsWith("theme-")){
			realurl = mOldtype + "/?offset=" + count + "&page=" + (page + 1);
		        }else if(mOldtype.equals("geteventsbyvenue")){
					realurl =  mOldtype + "/" + getArguments().getString("id") + "/?"+"offset=" + count + "&page=" + (page + 1);
				}else if(mOldtype.equals("get_city_cat_event")){
					realurl = mOldtype+"/"+city+"/"+94+"/"+count+"/"+(page+1);
				}else if(!mOldtype.equals("hot")&&!mOldtype.equals("free")){

					if(mOldtype.equals("user_select")){
						realurl = mOldtype + "/?select_cats=7&";
						realurl += "offset=" + count + "&page=" + (page + 1);
					}else if(mOldtype.equals("theme")){
						realurl = mOldtype + "/?";
						realurl += "offset=" + count + "&page=" + (page + 1);
					}else{
						realurl = mOldtype+"/"+city+"/"+count+"/"+(page+1);
					}

		} else {
			realurl = mOldtype + "/?";
			realurl += "offset=" + count + "&page=" + (page + 1);
		}


		Data data = null;
		      String q = DBHelper.getDBHelper().select("listinfo","infos","url=?",new String[]{realurl});

		      // The literal text "null" is treated like a missing entry.
		      if (q != null && !"".equals(q)&&!"null".equals(q)) {
		    	  data = parseJson(q);
		      }
		return data;
	}

	/**
	 * Returns "currency_price", followed by "_original" when discounted and "_priceType" when the
	 * price type is not 0; the currency is the first character of price_currency.
	 */
	public static String getPrice(String s) {
		  DecimalFormat myformat = new DecimalFormat("#");
		  String price = "";
    	  try {
    		  JSONObject o = new JSONObject(s);
				if (o.getInt("type") == 0) {
					JSONArray a = o.getJSONArray("list");
					int count = a.length();
					double small = 0;
					JSONObject choise = null;
					// pick the entry with the lowest discounted price
					for(int i = 0;i<count;i++){
						JSONObject obj = a.getJSONObject(i);
						// The price is money times discount, so 100 at discount 0.8 gives 80.
						double m = obj.getDouble("money")*obj.getDouble("discount");
						// With entries 100 at 0.8 and 50 at 1, the values are 80 and 50, so the
						// second entry wins and gives "X_50".
						if(choise==null||small>m){
							small = m;
							choise = obj;
						}
					}
					// This compares the chosen entry's money text with "0", not its number value.
					if("0".equals(choise.getString("money")))return "免费";
					// The "#" pattern drops decimals, so 80.0 becomes "80".
					price = myformat.format(small);
					String currency = o.getString("price_currency").substring(0, 1);
					String price_yh = currency+"_"+price;
					// A discount below 1 adds the undiscounted money, so 100 at 0.8 gives
					// "X_80_100".
					if(choise.getDouble("discount")<1){
						price_yh = price_yh+"_"+choise.getString("money");
					}
					if(choise.getInt("price_type")!=0){
						price_yh = price_yh+"_"+ choise.getString("price_type");
					}
					return price_yh;
				}else if(o.getInt("type") == 1){
					return "免费";
				}else if(o.getInt("type") == 2){
					return "待定";
				}else if(o.getInt("type") == 3){
					return "收费";
				}
			 } catch (Exception e) {
				e.printStackTrace();
			}
		  return "";
	}
}
