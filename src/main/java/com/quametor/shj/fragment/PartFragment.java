/*
 * Hosts a two-tab pager: the first tab is a HomeFragment and the second a
 * TopicSinglerListFragment, both created by the inner FragmentPagerAdapter and kept in public
 * fields. The inflated layout is built once and re-wrapped in a new container on each
 * onCreateView, and the current tab index is saved and restored. The second tab loads its data
 * lazily on first selection, and reLoad maps a city name to an id, stores it as a preference and
 * reloads whichever tab is active.
 */
package com.quametor.shj.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.quametor.app.ShareApplication;
import com.quametor.entity.part;
import com.obrera.xianshi.R;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class PartFragment extends Fragment{
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	Context mContext;
	public int mCurrentSelect=0;
	LinearLayout containers;
	View main_view;
	TextView text_reflash;
	View text_reflash_content;
	public String old_select="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgn,
			Bundle savedInstanceState) {
		// The restored tab index is applied only on the first inflation, when initFragment calls
		// setCurrentItem.
		if(savedInstanceState!=null&&savedInstanceState.containsKey("mCurrentSelect_key"))mCurrentSelect=savedInstanceState.getInt("mCurrentSelect_key");
		if(main_view==null){
			containers=new LinearLayout(getActivity());
			main_view=inflater.inflate(R.layout.fragment_part, null);
			mContext=getActivity();
			containers.addView(main_view);
			initFragment();
			
			
		}else{
			// The old container releases main_view before a new one adopts it, because an Android
			// view may have only one parent and adding it again would throw.
			containers.removeAllViews();
			containers=new LinearLayout(getActivity());
			mContext=getActivity();
			containers.addView(main_view);
		}
		return containers;
	}
	
	public List<part> getParts(){
		List<part> parts=new ArrayList<part>();
		
		part part3=new part();
		part3.part_name="美天";
		part3.part_sa="mt";
		part3.part_type="tj";
		parts.add(part3);
		
		part part4=new part();
		part4.part_name="美辑";
		part4.part_sa="mj";
		part4.part_type="tj";
		parts.add(part4);
		
		return parts;
	}
	
	
	
	public void initFragment(){
		tabs = (PagerSlidingTabStrip)main_view.findViewById(R.id.tabs);
		text_reflash=(TextView) main_view.findViewById(R.id.text_reflash);
		text_reflash_content=main_view.findViewById(R.id.text_reflash_content);
		tabs.setShouldExpand(true);
        tabs.setIndicatorHeight(ShareApplication.dip2px(2.5f));
        
        pager = (ViewPager)main_view.findViewById(R.id.pager);
        // FragmentPagerAdapter tags its fragments with the pager's view id, so a per-instance id
        // keeps these fragments apart from those of another pager.
        pager.setId(hashCode());
        
        tabs.setIndicatorColor(Color.parseColor("#32acf9"));
		tabs.setTextColor(Color.parseColor("#676767"));
        
        tabs.setTextSize((int)getResources().getDimension(R.dimen.text_size_16));
		adapter = new MyPagerAdapter(((FragmentActivity)mContext).getSupportFragmentManager());
		pager.setAdapter(adapter);
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        pager.setCurrentItem(mCurrentSelect);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Tab 1 hides the refresh-hint views and loads the topic list only if its adapter
				// is still empty, so returning to the tab does not refetch.
				if(position==1){
					text_reflash.setVisibility(View.GONE);
					text_reflash_content.setVisibility(View.GONE);
					
					if(topic_Fragment!=null){
						if(topic_Fragment.mlistAdapter==null||topic_Fragment.mlistAdapter.datas==null||topic_Fragment.mlistAdapter.datas.size()==0){
							topic_Fragment.initData();
						}
						
					}
				}
				// Recorded for reLoad, which uses it to decide which tab to reload.
				select_index=position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
        
	}
	
	public int select_index;
	public class MyPagerAdapter extends FragmentPagerAdapter {
		
		List<part> parts;
		
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            parts = getParts();
        }
        
        public Object instantiateItem(ViewGroup container, int position) {
        	Object obj =super.instantiateItem(container, position);
            return obj;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return parts.get(position).part_name;
        }

		/**
		 * The returned value becomes part of the fragment tag the adapter uses to find an existing
		 * fragment.
		 */
		public long getItemId(int position) {
			return parts.get(position).hashCode();
		}
		
		@Override
        public int getCount() {
            return parts.size();
        }

        @Override
        public Fragment getItem(int position) {
        	 Fragment fragment=null;
        	if(position==0){
        		home_fragment = new HomeFragment();
        		fragment = home_fragment;
        	}else{
        		topic_Fragment = TopicSinglerListFragment.newInstance(parts.get(position).part_sa,parts.get(position).part_name,position,pager);

        		// The topic fragment gets the refresh-hint views that the page listener hides when
        		// its tab is selected.
        		topic_Fragment.settext_reflash(text_reflash,text_reflash_content);
        		fragment = topic_Fragment;
        		
        	}
            return fragment;
        }

    }
	
	public HomeFragment home_fragment;
	public TopicSinglerListFragment topic_Fragment;
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the pager's live position rather than mCurrentSelect, so the last shown tab is
		// restored.
		outState.putInt("mCurrentSelect_key", pager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		containers.removeAllViews();
		
		super.onDestroy();
	}
	
	
	/**
	 * 相应的前台所在地已发生改变
	 * @param init
	 */
	public void reLoad(String init){
		//如果上一次重新进行定位的城市和这一次定位的城市相同的话，那么也不会进行重新刷新
		if(!old_select.equals(init)&&home_fragment!=null){
			// Names not listed fall back to id "101", so only the three named cities get a
			// different id.
			old_select=init;
			String city_id="101";
			if(old_select.equals("上海")){
				city_id="99";
			}else if(old_select.equals("北京")){
				city_id="101";
			}else if(old_select.equals("成都")){
				city_id="54";
			}
			// The id is stored as a preference before reloading, because the fragments read the
			// city from preferences.
			PerfHelper.setInfo("param_city_id",city_id);
			if(select_index==0){
				home_fragment.mPartType=city_id;
				home_fragment.initData();
			}else{
				topic_Fragment.initData();
			}
		}
	}
	
}
