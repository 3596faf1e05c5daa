/*
 * Shows a paged list of event items, either favourites read from the local database or events
 * fetched by city from a web API. The base list fragment drives loading: it calls getDataFromDB
 * for a cached page and getDataFromNet for a fresh one, and both turn JSON into items through
 * parseJson. getDataFromNet caches each fetched page under a key of type, city, offset and page,
 * which getDataFromDB rebuilds to find it. mOldtype steers everything: a value starting with
 * "FAV_TAG" switches to favourites mode and shows an empty-state view when nothing is saved. Rows
 * are inflated once and reused through a Hold tag.
 */
package com.quametor.shj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quametor.basefragment.BaseFragment;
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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

 public class Topic_List_SingleListFragment
 extends LoadMoreListFragment<Listitem>
 {

 	/**
 	 * Fade-in animation from fully transparent to opaque; top_ta_out below runs the reverse.
 	 */
 	public final AlphaAnimation top_ta_in = new AlphaAnimation(0, 1);

 

 	public final AlphaAnimation top_ta_out = new AlphaAnimation(1, 0);

 

 	/**
 	 * Bundle key under which the city field is saved and restored across recreation.
 	 */
 	public static String CITY_KEY = "city_key";

 	LinearLayout select_content_date;

 	/**
 	 * Creates the fragment and passes the list type and part type to initType before the fragment
 	 * is used.
 	 */
 	public static BaseFragment<Listitem> newInstance(String type,String part_type) {
 		Topic_List_SingleListFragment tf = new Topic_List_SingleListFragment();
 		tf.initType(type,part_type);
 		return tf;
 	}
 	@Override
 	public void onViewCreated(View view, Bundle savedInstanceState) {
 		super.onViewCreated(view, savedInstanceState);
 	}
 
 	@Override
	public void findView() {
 		super.findView();
 		// The width is scaled by 480/480, so it is the full screen width; h is two thirds of it,
 		// e.g. a 720 px screen gives 720 x 480.
 		int w=mContext.getResources().getDisplayMetrics().widthPixels*480/480;
 		h=mContext.getResources().getDisplayMetrics().widthPixels*320/480;
 		llp=new RelativeLayout.LayoutParams(w, h);
 	 
 		mListview.setOnScrollListener(new PauseOnScrollListener(FrameActivity.getImageLoader(),
 				true, true));
 		mListview.setDividerHeight(0); // 设置分割线的宽高
 		mListview.setBackgroundColor(Color.parseColor("#ebf4f9"));
 		int sw = getResources().getDisplayMetrics().widthPixels;
 		// Row height scales with screen width at 192/320, e.g. 720 px gives 432 px; Hold.findView
 		// applies it to every inflated row.
 		int h_h = sw * 192 / 320;
 		lp_header_icon=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,h_h); 
 		initnodatadefault();
 		
 	}

     public void initnodatadefault(){
       	 ImageView default_icon=(ImageView) nodatadefault.findViewById(R.id.nodatadefault_icon);
       	TextView default_text=(TextView) nodatadefault.findViewById(R.id.nodatadefault_txt);
       	// Only favourites lists get the favourites icon and the "no favourites added yet" text;
       	// other types keep the layout defaults.
       	if(mOldtype.startsWith("FAV_TAG")){
       		default_icon.setImageResource(com.obrera.xianshi.R.drawable.nodata_fav_icon);
       		default_text.setText("您还没有添加收藏");
       	}
     }

 	@Override
 	public void initListFragment(LayoutInflater inflater) {
 		super.initListFragment(inflater);

 		// Icon size comes from the stored phone width, e.g. 480 gives 99 x 88.
 		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 99 / 480;
 		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 88 / 480;
 		mIcon_Layout = new LinearLayout.LayoutParams(w, h);

 	}

 	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
 			Bundle savedInstanceState) {

 		// The city is restored before super.onCreateView runs.
 		if (savedInstanceState != null
 				&& savedInstanceState.containsKey(CITY_KEY))
 			city = savedInstanceState.getString(CITY_KEY);
 		View view = super.onCreateView(inflater, vgroup, savedInstanceState);
 		return view;

 	} 

 	public List<part> getParts() {
 		List<part> parts = new ArrayList<part>();
 		try {
 			parts = DBHelper.getDBHelper().select("part_list", part.class,
 					"part_type='" + mOldtype + "'", 0, 1000);
 			// A leading "全部" (all) entry is added only when at least one part exists; its part_sa
 			// is the list type itself. If the select throws, the empty list created above is
 			// returned.
 			if (parts.size() > 0) {
 				part p = new part();
 				p.part_sa = mOldtype;
 				p.part_name = "全部";
 				parts.add(0, p);
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}

 		return parts;
 	}

 @Override
public void update() {
 	super.update();
 	 // The visibility change is posted as a Runnable through Utils.mainHandler.
 	 if(mOldtype.startsWith("FAV_TAG")&&(mData.list==null||mData.list.size()==0)){
 		 Utils.mainHandler.post(new Runnable(){
 			 public void run(){
 	 			nodatadefault.setVisibility(View.VISIBLE);
 			 }
 		 });

 	 }
 
 }

 	@Override
 	public void onupdate(Data data) {
 		super.onupdate(data);

 		// Hides the soft keyboard after each data update.
 		InputMethodManager imm = (InputMethodManager) mContext
 				.getSystemService(Context.INPUT_METHOD_SERVICE);
 		imm.hideSoftInputFromWindow(mListview.getWindowToken(),
 				InputMethodManager.HIDE_NOT_ALWAYS);

 	}

 	 
 	 
 	@Override
 	public void onSaveInstanceState(Bundle outState) {
 		outState.putString(CITY_KEY, city);

 		super.onSaveInstanceState(outState);
 	}

 	public void initData(String search) {
 		// Swaps the list type, then reloads with it.
 		mOldtype = search;
 		initData();
 	}

 	@Override
 	public void initData() {
 		mLoading.setVisibility(View.VISIBLE);

 		// Clears the old rows and footer before reloading, so items from the previous type are not
 		// shown while the new page loads.
 		if (mlistAdapter != null && mlistAdapter.datas != null) {
 			mlistAdapter.datas.clear();
 			mlistAdapter.notifyDataSetChanged();
 			mListview.removeFooter();
 		}

 		super.initData();
 	}

 	@Override
 	public boolean dealClick(Listitem item, int position) {
 		 
  		Intent intent = new Intent();
 		intent.setClass(mContext, ArticleActivity.class);
 		intent.putExtra("item", item);
 		startActivity(intent);
 		((Activity) mContext).overridePendingTransition(R.anim.init_in, R.anim.init_out);

 		return true;
 	}

 	@Override
 	public void reFlush() {
 		// Clears page_id before the base refresh restarts loading.
 		page_id = "";
 		super.reFlush();
 	}
	int h;
	RelativeLayout.LayoutParams llp;
	AbsListView.LayoutParams lp_header_icon;
 	@Override
 	public Data getDataFromNet(String url, String oldtype, int page,int count, boolean isfirst, String parttype)
 			throws Exception {
 		 Data parts=null;
 		// Favourites come only from the local listitemfa table, rows with show_type '0'. The
 		// result is a Data whose list stays unset if the select returns null.
 		if(oldtype.startsWith("FAV_TAG")){
 			ArrayList alist_fav = DBHelper.getDBHelper().select("listitemfa", Listitem.class,
 					"show_type='0'", 0, 100000);
 	   		parts=new Data();
 	   		if(alist_fav!=null)
 	   			parts.list=alist_fav;

 		}else{
 			String city=PerfHelper.getStringData("param_city_id");
 	 		// The page key joins type, city, offset and page; e.g. type "5", city "12", count 10,
 	 		// mPage 0 gives "5&cityid=12&offset=10&page=1".
 	 		String type_ = mOldtype+"&cityid="+city+"&offset="+count+"&page="+(mPage + 1);
 	 		String json= MySSLSocketFactory.getinfo_Get("http://events.example/api/eventapi/?catid=" + type_);
 	 		// Single quotes are replaced with ‘ before the JSON is parsed and cached.
 	 		json=json.replaceAll("\'", "‘");
 	 		parts = parseJson(json);
 	 		if (parts != null && parts.list != null &&parts.list.size() > 0)
 	 		{
 	 			// On the first page, the cached pages for this type and city are deleted before
 	 			// the new page is stored.
 	 			if(isfirst){
 		
 	 		  DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[]{(mOldtype+city)});
 				 }
 	 			DBHelper.getDBHelper().insert(type_,json, (mOldtype+city));

 	 		}
 		}

 		return parts;
 	}

 	public String getSelectID() {
 		List<part> parts = getParts("");
 		int count = parts.size();
 		String ids = "";
 		for (int i = 0; i < count; i++) {
 			// Each chosen part adds "_" and its part_sa, e.g. parts "a" and "b" give "_a_b"; no
 			// parts give "".
 			ids += "_" + parts.get(i).part_sa;
 		}
 		return ids;
 	}

 	public List<part> getParts(String parttype) {
 		List<part> parts = new ArrayList<part>();
 		try {

 			// Only rows with part_choise '1' are selected.
 			parts = DBHelper.getDBHelper().select("part_list", part.class,
 					"part_choise='1'", 0, 1000);
 		} catch (Exception e) {
 			e.printStackTrace();
 		}

 		return parts;
 	}

 	@Override
 	public Data getDataFromDB(String oldtype, int page, int count, String parttype)
 			throws Exception {
 		Data parts=null;
 		// Favourites have no page cache, so this returns null for them.
 		if(!oldtype.startsWith("FAV_TAG")){
 			String city=PerfHelper.getStringData("param_city_id");
 	 		String type_ = mOldtype+"&cityid="+city+"&offset="+count+"&page="+(mPage + 1);
 	 		String json =DBHelper.getDBHelper().select("listinfo", "infos", "url=?", new String[]{type_});
 	 		// An empty or "null" cached value counts as a cache miss.
 	 		if(json==null||"".equals(json)||"null".equals(json))return null;
 	 		parts = parseJson(json);
 			
 		}

 		return parts;
 	}

 	@SuppressLint("NewApi")
 	@Override
 	public View getListItemview(View view, final Listitem item, int position) {
 		final Hold hold;

 		// New rows are inflated and tagged with their holder; recycled rows reuse the holder from
 		// the tag.
 		if (view == null) {

 			view = LayoutInflater.from(mContext).inflate(
 					com.obrera.xianshi.R.layout.listitem_shake, null);

 			hold = new Hold();
 			hold.findView(view);
 			view.setTag(hold);
 		} else {
 			hold = (Hold) view.getTag();

 		}
 		hold.fillData(item);
 		return view;
 	}

 	/**
 	 * Holds one row's views so a recycled row is filled again without another findViewById.
 	 */
 	class Hold {
 		 
 		TextView listitem_item_title;
 		TextView listitem_item_address;
 		ImageView listitem_item_icon;
 		 

 		public void findView(View view) {
 			listitem_item_title = (TextView) view
 					.findViewById(com.obrera.xianshi.R.id.listitem_item_title);
 			listitem_item_icon = (ImageView) view
 					.findViewById(com.obrera.xianshi.R.id.listitem_item_icon);
 			
 			listitem_item_address = (TextView) view
 					.findViewById(com.obrera.xianshi.R.id.listitem_item_address);
 			
  			view.setLayoutParams(lp_header_icon);
 		 
 		}

 	 
 		public void fillData(final Listitem item) {

 			listitem_item_title.setText(item.title);
 			listitem_item_address.setText(item.other);
 			// An empty icon cancels any pending load, shows the default image and clears the tag,
 			// so the next URL given to this view always loads.
 			if (!""
 					.equals(item.icon)) {

 				// only reload when the view shows a different image
 				if (listitem_item_icon.getTag() == null
 						|| !listitem_item_icon.getTag().toString()
 								.equals(item.icon)) {
					FrameActivity.imageLoader(listitem_item_icon,
 							item.icon);
 					listitem_item_icon.setTag(item.icon);
 				}
 			} else {
 				FrameActivity.getImageLoader().cancelDisplayTask(listitem_item_icon);
 				listitem_item_icon.setImageResource(com.obrera.xianshi.R.drawable.default_icon);
 				listitem_item_icon.setTag(null);
 			}

 			 

 		}
 	}

 	public static boolean isNumber(String line) {
 		Pattern p = Pattern.compile("[0-9]+");
 		Matcher m = p.matcher(line);
 		// matches() takes the whole string: "a1" is false, "" is false.
 		return m.matches();
 	}

 	@Override
 	public void onPause() {
 		super.onPause();
 		// Ends the analytics page started in onResume under the same mPartType name.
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
	View headview;
	public String city = "";
	public String page_id = "";
	int currentid;

	@Override
	public Data parseJson(String json) throws Exception {

		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		 // A code of 0 shows a "no related events" toast and returns a Data whose list is not set.
		 if(jsonobj.has("code")){
	    	  int code=jsonobj.getInt("code");
	    	  if(code==0){
	    		  Utils.showToast("没有相关活动信息");
	    		  return data;
	    	  }
	      }
		JSONArray jsonay=jsonobj.getJSONArray("list");
		int count=jsonay.length();
		List<Listitem> parts = new ArrayList<Listitem>();

		for (int i = 0; i < count; i++) {
			Listitem p =new Listitem();
			 JSONObject obj=jsonay.getJSONObject(i);
            // Each entry must have id, title, address, imgs and price; a missing key throws and
            // the whole parse fails.
            p.nid=obj.getString("id");
            p.title=obj.getString("title");
            // The full entry JSON is kept in des.
            p.des=obj.toString();
            p.other = obj.getString("address").trim();
            JSONArray  imgs=obj.getJSONArray("imgs");
           
             // Only the first image becomes the icon; with no images the icon is left unset.
             if(imgs.length()>0)
            p.icon=imgs.getString(0);
             p.author = obj.getString("price");
			 p.getMark();
			parts.add(p);
 		 } 
		
		  data.list = parts;
		return data;

	}

 }
