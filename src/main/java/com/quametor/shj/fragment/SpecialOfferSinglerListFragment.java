/*
 * Shows a paged list of priced offers for the city stored in preferences, each row with a title,
 * an address, an image and a price block. LoadMoreListFragment drives loading: getDataFromNet
 * fetches a page over HTTP, and parseJson turns it into Listitems whose author field keeps the raw
 * price JSON. Each non-empty page is cached in the database under its query string, and
 * getDataFromDB rebuilds that same string to read it back. Types starting with FAV_TAG skip the
 * network and read the local favourites table instead. getListItemview recycles rows through Hold,
 * which formats each price through getPrice.
 */
package com.quametor.shj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class SpecialOfferSinglerListFragment extends LoadMoreListFragment<Listitem>{
	/**
	 * Bundle key under which city survives recreation; onSaveInstanceState writes it and
	 * onCreateView reads it back.
	 */
	public static String CITY_KEY = "city_key";
	View headview;
	int current_index;
	ViewPager mpager;
	public SpecialOfferSinglerListFragment(){
	}
	/**
	 * Builds the fragment for one pager slot; getDataFromNet compares current_index with the
	 * pager's current item so that slots not on screen load nothing.
	 */
	public static SpecialOfferSinglerListFragment newInstance(String type,String partType,int current_index,ViewPager mpager){
		SpecialOfferSinglerListFragment tf = new SpecialOfferSinglerListFragment();
		tf.initType(type,partType);
		tf.setIndex(mpager,current_index);
		return tf;
	}
	public void setIndex(ViewPager mpager,int currnet_index){
		this.mpager = mpager;
		this.current_index = currnet_index;
	}
	RelativeLayout.LayoutParams  llp;
	FrameLayout.LayoutParams llp_rel;
	int h;
	@Override
	public void findView() {
		super.findView();
		// Rows span the full screen width, and their height is 192/320 of it: a 1080-pixel-wide
		// screen gives 1080 by 648.
		int w = mContext.getResources().getDisplayMetrics().widthPixels *  480 /480;
		h = mContext.getResources().getDisplayMetrics().widthPixels *  192 /320;
		llp = new RelativeLayout.LayoutParams(w, h);
		llp_rel= new FrameLayout.LayoutParams(w, h);
		if(mOldtype.startsWith("FAV_TAG")){
			mListview.setBackgroundColor(Color.parseColor("#ffffff"));
		} 

		// Image loading pauses during both scroll and fling, so fast scrolling does not start a
		// download for every row that passes.
		mListview.setOnScrollListener(new PauseOnScrollListener(FrameActivity.getImageLoader(),true,true));
		mListview.setDividerHeight(0);
		if(!mOldtype.startsWith("FAV_TAG"))
			mListview.setBackgroundColor(Color.parseColor("#ebf4f9"));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(CITY_KEY)) {
				city = savedInstanceState.getString(CITY_KEY);
			}
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(CITY_KEY, city);
		super.onSaveInstanceState(outState);
	}
	/**
	 * Clears the shown rows and the footer before the base reload, so the loading indicator is not
	 * drawn over stale data.
	 */
	public void initData(){
		nodatadefault.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		if(mlistAdapter!=null && mlistAdapter.datas != null){
			mListview.removeFooter();
			mlistAdapter.datas.clear();
			mlistAdapter.notifyDataSetChanged();
		}
		super.initData();
	}
	
	@Override
	public boolean dealClick(Listitem item, int position) {
		List<Listitem> datas = mlistAdapter.datas;
		Intent intent = new Intent();
		intent.setClass(mContext, ArticleActivity.class);
		intent.putExtra("item", item);
		intent.putExtra("mPartType",item.isad);
		if(mPartType.startsWith("FAV_TAG")){
			intent.putExtra("title", "收藏");
		}else{
			intent.putExtra("title", "特价");
		}
		startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.init_in, R.anim.init_out);
		return true;
	}
	public void reFlush() {
		// page_id is emptied before the base refresh starts over.
		page_id = "";
		super.reFlush();
	}
	public String city = "";
	public String page_id = "";
	Date d = new Date();
	Date ed = new Date();
	SimpleDateFormat sdf = new SimpleDateFormat("MM月dd");
	SimpleDateFormat sdf_1 = new SimpleDateFormat("E HH:mm");
	SimpleDateFormat sdf_2 = new SimpleDateFormat("yyyy-MM-dd");
	@SuppressLint("NewApi") @Override
	public View getListItemview(View view, final Listitem item,final int position) {
		Hold hold;
		if(view==null){
			view = LayoutInflater.from(mContext).inflate(com.obrera.xianshi.R.layout.listitem_specialoffer, null);
			hold = new Hold();
			hold.findView(view);
			view.setTag(hold);
		}else{
			hold = (Hold) view.getTag();
		}
		hold.fillData(item);
		return view;
	}
	
	/**
	 * Caches a row's child views so that fillData can rebind a recycled row without looking them
	 * up again.
	 */
	class Hold{
		TextView listitem_title;
		ImageView img;
		TextView listitem_address;
		TextView listitem_old_price;
		TextView listitem_price_currency;
		TextView listitem_price;
		TextView listitem_price_discount;
		TextView listitem_discount_text;
		public void findView(View view){
			listitem_title = (TextView) view.findViewById(R.id.listitem_title);
			listitem_address = (TextView) view.findViewById(com.obrera.xianshi.R.id.listitem_address);
			listitem_old_price = (TextView) view.findViewById(com.obrera.xianshi.R.id.listitem_old_price);
			listitem_price_currency = (TextView) view.findViewById(com.obrera.xianshi.R.id.listitem_price_currency);
			listitem_price= (TextView) view.findViewById(com.obrera.xianshi.R.id.listitem_price);
			listitem_price_discount= (TextView) view.findViewById(com.obrera.xianshi.R.id.listitem_discount);
			listitem_discount_text= (TextView) view.findViewById(com.obrera.xianshi.R.id.listitem_discount_text);
			img = (ImageView) view.findViewById(R.id.listitem_icon);
			// The image gets the full-width size computed in findView.
			img.setLayoutParams(llp);
		}
		public void fillData(Listitem item){
			listitem_title.setText(item.title);
			listitem_address.setText(item.other.trim());
			
			// getPrice output lacks keys for free, full-price or non-priced events (only "txt" or
			// "discount" holds their word); the views of a missing key are emptied.
			try {
				// author holds the price JSON text copied in parseJson; on a parse failure the
				// stack trace is printed, and views not yet set keep their earlier text.
				JSONObject price_json=getPrice(item.author);
				listitem_old_price.setText((price_json.optString("old_money")));
				 listitem_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
				listitem_price_currency.setText(price_json.optString("price_currency"));
				// txt is always present in getPrice output, so when no price key exists this view
				// falls back to it, either empty or the free word.
				listitem_price.setText(price_json.optString("price", price_json.getString("txt")));
				listitem_price_discount.setText(price_json.optString("discount"));
				listitem_discount_text.setText(price_json.has("old_money") ? "折" : "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!"".equals(item.icon)){
				// The load is skipped when the view's tag already equals this icon string; an
				// empty icon cancels any pending load, so the recycled row gets no old image, and
				// the default is shown.
				if(img.getTag()==null || !img.getTag().toString().equals(item.icon)){
					FrameActivity.imageLoader(img, item.icon);
				}
			}else{
				FrameActivity.getImageLoader().cancelDisplayTask(img);
				img.setImageResource(com.obrera.xianshi.R.drawable.default_icon);
			}
			
		}
		
	}

	@Override
	public void update() {
		super.update();
	}
	/**
	 * 解析数据
	 */
	
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A response with code 0 shows a toast and returns a Data whose list is never set; any
		// other code, or no code at all, goes on to read list.
		if(jsonobj.has("code")){
			int code = jsonobj.getInt("code");
			if(code == 0){
				Utils.showToast("没有相关活动信息");
				return data;
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		List<Listitem> parts = new ArrayList<Listitem>();
		for(int i=0;i<count;i++){
			Listitem p = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			p.nid = obj.getString("id");
			p.title = obj.getString("title");//title
			// des keeps the whole entry as JSON text.
			p.des = obj.toString();//des
			p.other = obj.getString("address");
			// Only the first entry of imgs is used; an empty or missing array throws and fails the
			// whole page.
			p.icon = obj.getJSONArray("imgs").getString(0);//icon
			p.sa = mOldtype;
			// The raw price object text, which fillData later hands to getPrice.
			p.author = obj.getString("price");
			p.getMark();
			parts.add(p);
		}
		data.list = parts;
		return data;
	}

	/**
	 * True only when the string is all digits: "a1" gives false.
	 */
	public static boolean isNumber(String line) {
	    Pattern p = Pattern.compile("[0-9]+");
	    Matcher m = p.matcher(line);
	    return m.matches();
	}
	@Override
	public void initListFragment(LayoutInflater inflater) {
		// The icon size is 99/480 by 88/480 of the stored phone width: 480 gives 99 by 88, and
		// 1080 gives 222 by 198 after integer division.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) *  99 /480;
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) *  88 /480;
	    mIcon_Layout = new LinearLayout.LayoutParams(w, h);

		findView();
		addListener();
		if(mPartType.startsWith("FAV_TAG")){
			initData();
		}else{
			initData();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPartType);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPartType);
	}
	@Override
	public View getListHeadview(Listitem item) {
		return headview;
	}
	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int count, boolean isfirst,String parttype) throws Exception {
		Data d;
		// A slot that is not the pager's current page returns an empty Data and sets isNeedNoData,
		// so only the visible slot reaches the network.
		if(mpager!= null && current_index!= mpager.getCurrentItem()){
			isNeedNoData = true;
			d = new Data();
			return d;
		}else if(oldtype.startsWith("FAV_TAG")){
		    // Favourites come from listitemfa rows with show_type 0, up to 100000 of them; a null
		    // result leaves the list unset.
		    ArrayList<Listitem> al = DBHelper.getDBHelper().select("listitemfa", Listitem.class, "show_type='"+0+"'",0,100000);
		    d = new Data();
		    if(al!=null){
		    	d.list = al;
		    }
		    return d;
		}
		String city = PerfHelper.getStringData("param_city_id");
		this.city = city;
		// The page number comes from mPage+1, not from the page argument. This string is both the
		// request suffix and the cache key; for example, count 10, mPage 0 and city 5 give
		// 1&offset=10&page=1&cityid=5.
		String type = "1&offset="+count+"&page="+(mPage+1)+"&cityid="+(city);
		String json= MySSLSocketFactory.getinfo_Get("http://life.events.example/api/eventapi/?price_type="+type);
		// ASCII single quotes are replaced with ‘ before parsing, so the text that is cached is
		// the same text that was parsed.
		json=json.replaceAll("'", "‘");
		d = parseJson(json);
		
		// Only non-empty pages are cached. A first page first deletes rows whose listtype is
		// mOldtype plus city, which is the value passed as the third argument of insert, so a
		// refresh drops earlier pages.
		if(d!=null && d.list!=null && d.list.size()>0){
			if(isfirst){
				DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[]{mOldtype+city});
			}
			DBHelper.getDBHelper().insert(type, json, mOldtype+city);
		}
		return d;
	}

	/**
	 * Returns parts whose part_choise is '1', up to 1000; on a database error it returns the empty
	 * list it started with.
	 */
	public List<part> getParts(String parttype) {	
		List<part> parts = new ArrayList<part>(); 
		try {
			parts = DBHelper.getDBHelper().select("part_list", part.class, "part_choise='1'", 0, 1000);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return parts;
	}
	@Override
	public Data getDataFromDB(String oldtype, int page,
			int count,String parttype) throws Exception {
		// Returns null for favourite types, and also when the cached text is null, empty or the
		// word null.
		Data d = null;
		if(!oldtype.startsWith("FAV_TAG")){
			String city = PerfHelper.getStringData("param_city_id");
			this.city = city;
			// Must be built exactly as in getDataFromNet, or cached pages are never found.
			String type = "1&offset="+count+"&page="+(mPage+1)+"&cityid="+(city);
			String json = DBHelper.getDBHelper().select("listinfo", "infos", "url=?", new String[]{type});
			if(json!=null && !"".equals(json) && !"null".equals(json)){
				d = parseJson(json);
			}
		}
		return d;
	}
	/**
	 * Turns the price JSON into display fields: type 0 lists price entries, types 1 to 3 put a
	 * fixed word in discount, and any other type yields only an empty txt.
	 */
	public static JSONObject getPrice(String price) throws Exception {
		DecimalFormat myformat=new DecimalFormat("#");
		JSONObject price_obj = new JSONObject();
		price_obj.put("txt", "");
		JSONObject price1=new JSONObject(price);
		if(price1.getInt("type")==0){//有價格
			JSONArray prices = price1.getJSONArray("list");
			int count = prices.length();
			JSONObject choise = null;
			double small = 0;
			// pick the cheapest entry after discount
			for(int i=0;i<count;i++){
				JSONObject obj = prices.getJSONObject(i);
				// The effective price is money times discount, and only a strictly smaller value
				// replaces the pick, so ties keep the earlier entry. Example: 100 at 0.85 gives 85
				// and 80 at 1 gives 80, so the second entry wins.
				double m = obj.getDouble("money")*obj.getDouble("discount");
				if(choise==null || small>m){
					small = m;
					choise = obj;
				}
			}
			// Free is detected only when the chosen entry's money text is exactly 0.
			if("0".equals(choise.getString("money"))){
				price_obj.put("txt", "免费");
			}else{
				// The effective price is formatted with no decimal places.
				String str = myformat.format(small);
				price_obj.put("price", str);
				// Only the first character of price_currency is kept.
				price_obj.put("price_currency", price1.getString("price_currency").substring(0, 1));
				// old_money and discount are set only for real discounts; a discount of 0.85
				// shows as 8.5.
				if(choise.getDouble("discount")<1){
					// Example: money 200 at discount 0.75 gives price 150, old_money 200 and
					// discount 7.5.
					price_obj.put("old_money", myformat.format(choise.getDouble("money")));
					price_obj.put("discount", new DecimalFormat("#.#").format(choise.getDouble("discount")*10));	
				}
				
				// price_type is copied only when it is not empty.
				if(!"".equals(choise.getString("price_type"))){
					price_obj.put("price_type", choise.getString("price_type"));
				}
			}
		}else if (price1.getInt("type")==1) {
			price_obj.put("discount", ("免费"));
		}else if (price1.getInt("type")==2) {
			price_obj.put("discount", ("待定"));
		}else if (price1.getInt("type")==3) {
			price_obj.put("discount", ("收费"));
		}
		
		return price_obj;
	}

	

}
