/*
 * Shows a paged list of topics, each row a full-width image card with a title and a keyword tag,
 * and a tap opens ThemeActivity. Loading follows the LoadMoreListFragment flow. getDataFromNet
 * requests a page keyed by the stored topic update time, city, offset and page, then caches it,
 * and getDataFromDB rebuilds that key to read the page back. Types starting with FAV_TAG read the
 * local favourites table. A parse of network data also keeps the response's count in Data.date,
 * which update writes into the label and container handed in through settext_reflash.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quametor.basefragment.LoadMoreListFragment;
import com.quametor.controll.R;
import com.quametor.entity.Data;
import com.quametor.entity.Listitem;
import com.quametor.loadimage.Utils;
import com.quametor.shj.ui.FrameActivity;
import com.quametor.shj.ui.ThemeActivity;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.utils.DBHelper;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicSinglerListFragment extends LoadMoreListFragment<Listitem>{
	public static String CITY_KEY = "city_key";
	View headview;
	int current_index;
	ViewPager mpager;
	TextView reflash_size;
	View reflash_content;
	public TopicSinglerListFragment(){
	}
	/**
	 * Builds the fragment with its type and part type and records its pager slot.
	 */
	public static TopicSinglerListFragment newInstance(String type,String partType,int current_index,ViewPager mpager){
		TopicSinglerListFragment tf = new TopicSinglerListFragment();
		tf.initType(type,partType);
		tf.setIndex(mpager,current_index);
		return tf;
	}
	public void setIndex(ViewPager mpager,int currnet_index){
		this.mpager = mpager;
		this.current_index = currnet_index;
	}
	AbsListView.LayoutParams llp;
	FrameLayout.LayoutParams llp_rel;
	int h;
	@Override
	public void findView() {
		super.findView();
		int w = mContext.getResources().getDisplayMetrics().widthPixels * 480 / 480;
		// The height is 192/320 of the screen width; here the whole row, not only its image, takes
		// this size, so a 720-pixel screen gives 720 by 432.
		h = mContext.getResources().getDisplayMetrics().widthPixels * 192 / 320;
		llp = new AbsListView.LayoutParams(w, h);
		llp_rel= new FrameLayout.LayoutParams(w, h);
		mListview.setOnScrollListener(new PauseOnScrollListener(FrameActivity.getImageLoader(),true,true));
		mListview.setDividerHeight(0);
		mListview.setBackgroundColor(Color.parseColor("#ebf4f9"));
		// Sets the no-data placeholder's icon and text every time the views are looked up.
		initnodatadefault();
	}
	public void initnodatadefault(){
		ImageView default_icon = (ImageView) nodatadefault.findViewById(R.id.nodatadefault_icon);
		TextView default_text = (TextView) nodatadefault.findViewById(R.id.nodatadefault_txt);
		default_icon.setImageResource(R.drawable.ic_launcher);
		default_text.setText("数据正在添加中...");
	}
	/**
	 * Receives the count label and its container from the host; until this is called, update
	 * leaves both alone.
	 */
	public void settext_reflash(TextView tv ,View reflash_content){
		reflash_size = tv;
		this.reflash_content = reflash_content;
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
	 * Reset to false by initData, and set true the first time getListItemview inflates a fresh row
	 * afterwards.
	 */
	public boolean isLoadsuccess = false;
	public void initData(){
		isLoadsuccess = false;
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
		// Opens the topic screen with the tapped item.
		Intent intent = new Intent();
		intent.setClass(mContext, ThemeActivity.class);
		intent.putExtra("item", item);
		startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.init_in, R.anim.init_out);
		return true;
	}
	public void reFlush() {
		page_id = "";
		super.reFlush();
	}
	public String city = "";
	public String page_id = "";
	Date d = new Date();
	Date ed = new Date();
	SimpleDateFormat sdf = new SimpleDateFormat("MM月dd");
	SimpleDateFormat sdf_1 = new SimpleDateFormat("E HH:mm");
	@SuppressLint("NewApi") @Override
	public View getListItemview(View view, final Listitem item,final int position) {
		Hold hold;
		if(view==null){
			view = LayoutInflater.from(mContext).inflate(com.obrera.xianshi.R.layout.listitem_topic, null);
			// Only freshly inflated rows set the flag; rebinding a recycled row does not.
			isLoadsuccess = true;
			hold = new Hold();
			hold.findView(view);

			view.setTag(hold);
		}else{
			hold = (Hold) view.getTag();
		}
		hold.fillData(item);
		return view;
	}
	
	class Hold{
		TextView title;
		TextView tag;
		ImageView listitem_icon;
		
		View listitem_title_content;
		public void findView(View view){
			title = (TextView) view.findViewById(R.id.listitem_title);
			tag = (TextView) view.findViewById(com.obrera.xianshi.R.id.listitem_tag);
			listitem_title_content = view.findViewById(com.obrera.xianshi.R.id.listitem_title_content);
			       
			listitem_icon = (ImageView) view.findViewById(R.id.listitem_icon);
			// The row itself takes the width-by-height size from findView, which is why
			// AbsListView parameters are used.
			view.setLayoutParams(llp);
		}
		public void fillData(Listitem item){
			title.setText(item.title);
			// share_image holds the keywords text from parseJson and is shown as the tag.
			tag.setText(item.share_image);
			if(!"".equals(item.icon)){
				// This uses the same reload skip and empty-icon fallback as the offer rows, so a
				// recycled row never keeps another topic's image.
				if(listitem_icon.getTag()==null || !listitem_icon.getTag().toString().equals(item.icon)){
					FrameActivity.imageLoader(listitem_icon, item.icon);
				}
			}else{
				FrameActivity.getImageLoader().cancelDisplayTask(listitem_icon);
				listitem_icon.setImageResource(com.obrera.xianshi.R.drawable.default_icon);
			}
			
		}
		
	}

	@Override
	public void update() {
		if(reflash_size!=null){
			// A count of 0, empty or null hides the container, and any other value shows it; in
			// every case the value is written to the label before the base update.
			if("0".equals(mData.date) || "".equals(mData.date) || mData.date==null){
				reflash_content.setVisibility(View.GONE);
			}else{
				reflash_content.setVisibility(View.VISIBLE);
			}
			reflash_size.setText(mData.date);
		}
		super.update();
	}
	/**
	 * 解析数据
	 */
	public Data parseJson(final String json,boolean isNet) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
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
			// A topic has a single img string rather than an array.
			p.icon = obj.getString("img");
			p.share_image = obj.getString("keywords");//tag
			p.des = obj.toString();//des
			p.getMark();
			parts.add(p);
		}
		data.list = parts;
		if(isNet){
			if(jsonobj.has("count")){
				data.date = jsonobj.getString("count");
			}else{
				data.date = "0";
			}
		}
		return data;
	}

	/**
	 * Accepts one or more ASCII digits and nothing else, so an empty string gives false.
	 */
	public static boolean isNumber(String line) {
	    Pattern p = Pattern.compile("[0-9]+");
	    Matcher m = p.matcher(line);
	    return m.matches();
	}
	@Override
	public void initListFragment(LayoutInflater inflater) {
		// The icon size is 99/480 by 88/480 of the stored phone width; for example, 480 gives 99
		// by 88.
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
	public static final String TOPIC_UPDATE_TIME = "topic_update_time";
	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int count, boolean isfirst,String parttype) throws Exception {
		String city = PerfHelper.getStringData("param_city_id");
		String topic = PerfHelper.getStringData(TOPIC_UPDATE_TIME);
		// An empty stored update time is sent as 0.
		if("".equals(topic)){
			topic = "0";
		}
		Data d;
		if(oldtype.startsWith("FAV_TAG")){
		    ArrayList<Listitem> al = DBHelper.getDBHelper().select("listitemfa", Listitem.class, "show_type='"+0+"'",0,100000);
		    d = new Data();
		    if(al!=null){
		    	d.list = al;
		    }
		    return d;
		}
		// Example: time 0, city 5, count 10 and mPage 0 give 0&cityid=5&offset=10&page=1; this
		// string is also the cache key that getDataFromDB rebuilds.
		String type = topic+"&cityid="+(city)+"&offset="+count+"&page="+(mPage+1);
		String json= MySSLSocketFactory.getinfo_Get("http://life.events.example/api/catapi/?lastdate="+type);
		json=json.replaceAll("'", "‘");
		d = parseJson(json,true);
		if(d!=null && d.list!=null && d.list.size()>0){
			if(isfirst){
				// The cache group here is the city alone, so refreshing the first page drops every
				// cached row whose listtype is that city.
				DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[]{city});
			}
			DBHelper.getDBHelper().insert(type, json, city);
		}
		
		return d;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page,
			int count,String parttype) throws Exception {
		Data d = null;
		if(!oldtype.startsWith("FAV_TAG")){
			String city = PerfHelper.getStringData("param_city_id");
			String topic = PerfHelper.getStringData(TOPIC_UPDATE_TIME);
			if("".equals(topic)){
				topic = "0";
			}
			// Must match the key built in getDataFromNet, or cached pages are never found.
			String type = topic+"&cityid="+(city)+"&offset="+count+"&page="+(mPage+1);
			String json = DBHelper.getDBHelper().select("listinfo", "infos", "url=?", new String[]{type});
			if(json!=null && !"".equals(json) && !"null".equals(json)){
				// Cached pages are parsed with isNet false, so they never set date.
				d = parseJson(json,false);
			}
		}
		return d;
	}

}
