/*
 * Shows the signed-in user's orders as a list of cards, fetched from a search-order endpoint and
 * cached per page in the local database. getDataFromNet downloads the JSON, caches it and hands it
 * to parseJson, which packs each order and its event into the generic Listitem fields.
 * getListItemview reads those same fields back to fill each card, so the field mapping in the two
 * methods must change together. The selected city is saved and restored, and it triggers a reload
 * when the stored city preference differs.
 */
package com.quametor.shj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quametor.basefragment.BaseFragment;
import com.quametor.basefragment.LoadMoreListFragment;
import com.quametor.controll.R;
import com.quametor.entity.Data;
import com.quametor.entity.Listitem;
import com.quametor.loadimage.Utils;
import com.quametor.shj.ui.OrderInfoActivity;
import com.quametor.shj.ui.PreBuyActivity;
import com.umeng.analytics.MobclickAgent;
import com.utils.DBHelper;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListFragment extends LoadMoreListFragment<Listitem>{
	
	public static String CITY_KEY="city_key";
	/**
	 * Empty until restored from saved state, so a fresh fragment never reloads for a city change
	 * in onViewCreated.
	 */
	public String city="";//城市
	
	
	
	public static BaseFragment<Listitem> newInstance(String type,String partType){
		OrderListFragment tf=new OrderListFragment();
		tf.initType(type,partType);
		return tf;
	} 
	
	LinearLayout.LayoutParams llp;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//所选城市发生改变时重新加载数据
		if(!"".equals(city)&&!PerfHelper.getStringData("param_city_id").equals(city)){
			city=PerfHelper.getStringData("param_city_id");
            initData();
        }
		
		ViewGroup vgn=(ViewGroup) view;
		
		
	}
	
	@Override
	public void findView() {
		super.findView();
		
		// Sizes scale from a 480-pixel-wide design: on a 1080-pixel screen w = 152*1080/480 = 342
		// and h = 101*1080/480 = 227 after integer division.
		int w=152*mContext.getResources().getDisplayMetrics().widthPixels/480;
		h=101*mContext.getResources().getDisplayMetrics().widthPixels/480;
		llp=new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.MATCH_PARENT);
		
		
		mListview.setPullRefreshEnable(false);
		mListview.setBackgroundColor((Color.parseColor("#ebf4f9")));
		mListview.setDividerHeight(0);
		initnodatadefault();
		
	}
	
	@Override
	public void update() {
		super.update();
		// An empty result shows the no-data view; it is posted to the main handler so the view is
		// touched on the UI thread, and nothing here hides it again.
		if(mData.list==null||mData.list.size()==0){
			Utils.mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					nodatadefault.setVisibility(View.VISIBLE);
				}
			});
			
		}
	}
	 
	
	public void initnodatadefault(){
		ImageView default_icon=(ImageView) nodatadefault.findViewById(R.id.nodatadefault_icon);
		TextView default_text=(TextView) nodatadefault.findViewById(R.id.nodatadefault_txt);
		default_icon.setImageResource(com.obrera.xianshi.R.drawable.nodata_order_icon);
		default_text.setText("您还没有订单");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
			Bundle savedInstanceState) {
		if(savedInstanceState!=null&&savedInstanceState.containsKey(CITY_KEY))city=savedInstanceState.getString(CITY_KEY);
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(CITY_KEY, city);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void initData() {
		// Shows the spinner and empties the adapter first, so rows from the previous city or user
		// are not shown while the base class reloads.
		mLoading.setVisibility(View.VISIBLE);
		if(mlistAdapter!=null&&mlistAdapter.datas!=null){
			mlistAdapter.datas.clear();
			mlistAdapter.notifyDataSetChanged();
		}
		super.initData();
	}
	
	@Override
	public boolean dealClick(Listitem item, int position) {
		Intent intent=new Intent();
        intent.setClass(mContext, OrderInfoActivity.class);
        // The whole parsed item goes to the detail screen, including the raw order and entry JSON
        // kept in icon and des.
        intent.putExtra("item",item);
        startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.init_in, R.anim.init_out);
		return true;
	};
	
	int h;
	SimpleDateFormat sdf=new SimpleDateFormat("MM月dd");
	SimpleDateFormat sdf_1=new SimpleDateFormat("E  HH:mm");
	SimpleDateFormat sdf_2=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public String page_id="";
	@Override
	public void reFlush() {
		// Clears the paging cursor before the base refresh so loading starts again from the first
		// page.
		page_id="";
		super.reFlush();
	}
	
	
	@Override
	public View getListItemview(View view, Listitem item, int position) {
		if(view==null){
			// Views are recycled: a passed-in view is reused and every field is set below, so no
			// stale text survives.
			view=LayoutInflater.from(mContext).inflate(com.obrera.xianshi.R.layout.listitem_order, null);
		}
		TextView title=(TextView) view.findViewById(R.id.listitem_title);
		TextView des=(TextView) view.findViewById(R.id.listitem_des);
		TextView date=(TextView) view.findViewById(R.id.listitem_date);
		
		title.setText(item.title);
		des.setText(item.other.trim() + "");
		des.setGravity(Gravity.LEFT);
		Date d=new Date();
		Date ed=new Date();
		// list_type and other2 hold the event start and end as epoch seconds strings; they are
		// multiplied by 1000 for Date.
		BigDecimal bd=new BigDecimal(item.list_type+"");
		BigDecimal bd1=new BigDecimal(item.other2+"");
		d.setTime(bd.longValue()*1000);
		ed.setTime(bd1.longValue()*1000);
		String time=sdf_1.format(d);
		// A start at midnight formats as weekday plus "00:00"; that part is dropped so only the
		// weekday remains.
		if(time.endsWith("00:00"))time=time.replace("00:00", "");
		String start_time=sdf.format(d);
		String end_time=sdf.format(ed);
		// Events that start and end on the same month-day show one day with the weekday and time;
		// others show a day range.
		if(start_time.equals(end_time)){
			date.setText(start_time+" "+time);
		}else {
			date.setText(start_time+" 至 "+end_time);
		}
		
		
		TextView order_date=(TextView) view.findViewById(com.obrera.xianshi.R.id.order_date);
		TextView order_number=(TextView) view.findViewById(com.obrera.xianshi.R.id.order_number);
		TextView order_currency=(TextView) view.findViewById(com.obrera.xianshi.R.id.listitem_price);
		TextView order_numandmoney=(TextView) view.findViewById(com.obrera.xianshi.R.id.order_numandmoney);
		TextView order_pay=(TextView) view.findViewById(com.obrera.xianshi.R.id.order_pay);
		TextView order_state=(TextView) view.findViewById(com.obrera.xianshi.R.id.order_state);
		TextView order_tick_count=(TextView) view.findViewById(com.obrera.xianshi.R.id.order_tick_count);
		
		// u_date holds the order's add time in epoch seconds; a non-numeric value throws
		// NumberFormatException here.
		d.setTime(Long.parseLong(item.u_date)*1000);
		order_date.setText("下单时间:"+sdf_2.format(d));
		order_number.setText("订单编号:"+item.nid);
		
		order_numandmoney.setText(item.other3);
		order_tick_count.setText(item.share_image);
		
		// The currency sign appears only when the price string contains at least one digit, so a
		// price with no digits shows without it.
		if(isNumber(item.author)){
			order_currency.setText("¥");
		}else{
			order_currency.setText("");
		}
		
		// The pay view is disabled for both paid statuses and enabled for any other status text.
		if("已付款".equals(item.isad)){
			order_pay.setText(item.isad);
			order_pay.setEnabled(false);
		}else if("已付订金".equals(item.isad)){
			order_pay.setEnabled(false);
			order_pay.setText("已付订金");
			
		}else {
			order_pay.setText(item.isad);
			order_pay.setEnabled(true);
		}
		
		// The state view is enabled only for the awaiting-confirmation status.
		if("待确认".equals(item.ishead)){
			order_state.setText(item.ishead);
			order_state.setEnabled(true);
		}else{
			order_state.setText(item.ishead);
			order_state.setEnabled(false);
		}
		
		return view;
	}
	
	
    public static boolean isNumber(String line){
        // Uses find, not matches, so any digit anywhere counts: "12.5" and "a1" both return true.
        Pattern p=Pattern.compile("[0-9]+");
        Matcher m=p.matcher(line);
        return m.find();
    }
	
	
	@Override
	public Data parseJson(String json) throws Exception {
		Data data=new Data();
		JSONObject jsonobj=new JSONObject(json);
		// A code of 0 shows a toast and returns a Data whose list is null; any other code, or
		// none, falls through to parse "list".
		if(jsonobj.has("code")){
			int code=jsonobj.getInt("code");
			if(code==0){
				Utils.showToast("没有相关活动信息");
				return data;
			}
		}
		JSONArray jsonay=jsonobj.getJSONArray("list");
		int count=jsonay.length();
		List<Listitem> parts=new ArrayList<Listitem>();
		for (int i=0;i<count;i++){
			Listitem p =new Listitem();
			JSONObject obj=jsonay.getJSONObject(i);
			// Each entry must contain "order" and "event" objects and the listed string keys; a
			// missing one throws a JSONException that aborts the whole parse.
			JSONObject order_obj=obj.getJSONObject("order");
			p.nid=order_obj.getString("order_id");
			
			JSONObject event_obj=obj.getJSONObject("event");
			
			p.title=event_obj.getString("title");
			
			String address=event_obj.getString("address");
			p.other=address;
			// The full entry JSON and the order JSON (icon below) are kept so the detail screen
			// can read fields not mapped here.
			p.des=obj.toString();;
			p.author=order_obj.getString("price");
			
			// The total is parsed as a BigDecimal and formatted with the shared formatter from the
			// pre-buy screen.
			p.other3=PreBuyActivity.df.format(new BigDecimal(order_obj.getString("total")));
			p.share_image=order_obj.getString("amount");
			p.list_type=event_obj.getString("startdate");
			p.other2=event_obj.getString("enddate");
			
			p.sa=mOldtype;
			p.u_date=order_obj.getString("addtime");
			p.other1=order_obj.getString("phone");
			
			p.icon=order_obj.toString();
			p.isad=order_obj.getString("order_pay_status");
			p.ishead=order_obj.getString("order_status");
			// cat is optional; when absent sugfrom keeps its default.
			if(event_obj.has("cat"))p.sugfrom=event_obj.getInt("cat");
			
			p.getMark();
			parts.add(p);
			
			
			
		}
		data.list=parts;
		return data;
	}
	
	
	public static String getnumber(String line,String current){
		// Anchored at the start: for "3abc" with current "x" it returns "x3"; a line not starting
		// with a digit comes back unchanged.
		Pattern p=Pattern.compile("^[0-9]+");
		Matcher m=p.matcher(line);
		if(m.find()) return current+m.group(0);
		else return line;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Page timing for the analytics agent is keyed by mPartType, started in onResume and ended
		// here.
		MobclickAgent.onPageEnd(mPartType); //统计页面
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPartType); //统计页面
	}
	
	View headview;
	@Override
	public View getListHeadview(Listitem topen) {
		return headview;
	}
	
	@Override
	public Data getDataFromNet(String url,String oldtype,int page,int count,boolean isfirst,String parttype)throws Exception {
        Data data=null;
        String json=null;
        
        if(oldtype.startsWith("FAV_TAG")){
        	// Favourites come from the local listitemfa table (show_type '0', up to 100000 rows)
        	// instead of the network; a null result leaves the list null.
        	ArrayList<Listitem> al=DBHelper.getDBHelper().select("listitemfa", Listitem.class, "show_type='0'", 0, 100000);
        	data=new Data();
        	if(al!=null)data.list=al;;
        }else{
        	
        	json=MySSLSocketFactory.getinfo_Get("http://life.example/api/searchorder/?key=user_id&data="+PerfHelper.getStringData("login_user_id_key") 	);
        	// Single quotes are replaced with a full-width quote before parsing, so the string
        	// that is cached below contains no ASCII single quote.
        	json=json.replaceAll("'", "‘");
        	data=parseJson(json);
        	// Only a non-empty result is cached; on the first page the old cached pages for this
        	// list type are deleted first.
        	if(data!=null&&data.list!=null&&data.list.size()>0){
        		if(isfirst){
        			DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[]{mOldtype});
        		}
        		// The cache key is mOldtype plus mPage, the same key getDataFromDB looks up.
        		DBHelper.getDBHelper().insert(mOldtype+mPage, json, mOldtype);
        	}
        }
        return data;
	}
	
	
	
	@Override
	public Data getDataFromDB(String oldtype,int page,int count,String parttype)throws Exception {
		Data data=null;
        String json=null;
        // Favourites have no cached copy here, so this branch returns null.
        if(oldtype.startsWith("FAV_TAG")){
        	
        }else{
        	json=DBHelper.getDBHelper().select("listinfo", "infos", "url=?", new String[]{mOldtype+mPage});
        	// An empty string or the text "null" counts as no cache and returns null.
        	if(json!=null&&!"".equals(json)&&!"null".equals(json))  data=parseJson(json);
        }
        
        return data;
	}

	
}
