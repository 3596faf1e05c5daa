/*
 * Builds a sectioned list with pinned headers from JSON. The LoadData constructor replays JSON
 * saved in preferences under HOME_DATE_KEY through onPostExecute; when the task runs,
 * doInBackground fetches fresh JSON and onPostExecute hands it to the same path. getContacts
 * groups parts into sectionList by consecutive sort key, and a new TestSectionedAdapter over
 * sectionList is then set on listView. onCreateView keeps main_view across calls and wraps it in a
 * new container each time, so initFragemnt runs only on the first creation.
 */
package com.quametor.shj.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quametor.entity.part;
import com.quametor.loadimage.Utils;
import com.quametor.shj.view.Contact;
import com.quametor.shj.view.HoemPinnedHeaderListView;
import com.quametor.shj.view.HomeSectionedBaseAdapter;
import com.obrera.xianshi.R;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment_ extends Fragment {
	private View main_view;
	private Context mContext;
	private LinearLayout containers;
	private LinearLayout home_main_content;

	/**
	 * Preference key of the saved JSON that LoadData shows at construction.
	 */
	public static final String HOME_DATE_KEY = "home_data_key";
	private List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * One inner list per run of equal sort keys; the shown code only appends to it, so each
	 * getContacts call adds sections after the existing ones.
	 */
	ArrayList<ArrayList<Contact>> sectionList = new ArrayList<ArrayList<Contact>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedInstanceState.containsKey("mCurrentSelect_key");
		}
		// The first call inflates and initialises the list; later calls reuse main_view.
		if (main_view == null) {
			containers = new LinearLayout(getActivity());
			main_view = inflater.inflate(R.layout.fragment_sectionlist,
					null);
			mContext = getActivity();
			containers.addView(main_view);
			initFragemnt();
		} else{
			// main_view is detached from the old container first, because a view with a parent
			// cannot be added to another container.
			containers.removeAllViews();
			containers = new LinearLayout(getActivity());
			mContext = getActivity();
			containers.addView(main_view);
			
		}



		return containers;
	}

	HoemPinnedHeaderListView listView;

	public void initFragemnt() {
		listView = (HoemPinnedHeaderListView) main_view
				.findViewById(R.id.pinnedListView);
		listView.setOnItemClickListener(new HoemPinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {
			}
		});




	}


	/**
	 * Sort key of the section being filled; it starts as "".
	 */
	String oldSection="";
	public void getContacts(String json) throws Exception {
		
		List<part> pls = parseJson(json);
		if(pls!=null){
			for (int i = 0; i < pls.size(); i++) {
				part p = pls.get(i);
				String name = p.part_name;
				String sortKey = p.part_type;
				String des = p.part_updatetime;
				// a new section starts whenever the sort key changes
				if(!oldSection.equals(sortKey)){
				 child = new ArrayList<Contact>();
				 sectionList.add(child);
				 oldSection=sortKey;
				}
				Contact contact = new Contact();
				contact.setName(name);
				contact.des=des;
				contact.setSortKey(sortKey);
				contact.setCity_id(p.part_sa);
				child.add(contact);
		}

		}
	}

	/**
	 * Section that getContacts is currently appending to.
	 */
	ArrayList<Contact> child;

	public List<part> parseJson(String json) throws Exception {
		List<part> parts = new ArrayList<part>();

		JSONObject obj = new JSONObject(json);
		// Code 0 shows a toast and returns null, so getContacts adds nothing.
		if (obj.has("code")) {
			int code = obj.getInt("code");
			if (code == 0) {
				Utils.showToast("没有相关活动信息");
				return null;
			}
		}
		JSONArray array = obj.getJSONArray("list");
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject event_part = array.getJSONObject(i);
			String date = event_part.getString("date");
			JSONArray events = event_part.getJSONArray("events");
			int events_count = events.length();
			for (int j = 0; j < events_count; j++) {
			}

		}

		return parts;
	}

	public class LoadData extends AsyncTask<String, String, String> {

		/**
		 * Non-empty saved JSON is rendered at once on the constructing thread, before the task is
		 * executed.
		 */
		public LoadData() {


			String data  = PerfHelper.getStringData(HOME_DATE_KEY);
			if(!"".equals(data)){
				onPostExecute(data);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			try {

				// The date parameter is empty; on failure the exception is printed and null is
				// returned, which ends in onPostExecute's catch without setting an adapter.
				json = MySSLSocketFactory
						.getinfo_Get("http://api.eventsapp.example/api/dateapi/?date="
								+ "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				getContacts(result);
				// Each call builds a new adapter around the same shared sectionList.
				TestSectionedAdapter sectionedAdapter = new TestSectionedAdapter(
						sectionList);
				listView.setAdapter(sectionedAdapter);
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	public class TestSectionedAdapter extends HomeSectionedBaseAdapter {

		ArrayList<ArrayList<Contact>> sectionList;

		public TestSectionedAdapter(ArrayList<ArrayList<Contact>> sectionList) {

			this.sectionList = sectionList;
			// Sizes are relative to a 1080 px width: a 720 px screen gives a 140 by 126 item icon
			// and a 685 by 526 header icon.
			int mScreenWidth = getResources().getDisplayMetrics().widthPixels;

			int w = mScreenWidth * 210 / 1080;
			int h = mScreenWidth * 190 / 1080;
			int w_h = mScreenWidth * 1028 / 1080;
			int h_h = mScreenWidth * 790 / 1080;
			lp_header_icon = new LinearLayout.LayoutParams(w_h, h_h);
			lp_item_icon = new LinearLayout.LayoutParams(w, h);
		}

		LinearLayout.LayoutParams lp_header_icon, lp_item_icon;


		@Override
		public Object getItem(int section, int position) {
			return sectionList.get(section).get(position);
		}

		@Override
		public long getItemId(int section, int position) {
			// Adds section and position, so (0,1) and (1,0) both get id 1.
			return section + position;
		}


		@Override
		public int getSectionCount() {
			return sectionList.size();
		}

		@Override
		public int getCountForSection(int section) {
			return sectionList.get(section).size();
		}

		@Override
		public View getItemView(int section, int position, View convertView,ViewGroup parent) {
			LinearLayout layout = null;
			// A recycled row is reused; otherwise the item layout is inflated.
			if (convertView == null) {
				layout = (LinearLayout) LayoutInflater
						.from(HomeFragment_.this.main_view.getContext()).inflate(
						R.layout.listitem_home_item, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			TextView view = (TextView) layout.findViewById(com.quametor.controll.R.id.listitem_title);
			ImageView listitem_icon = (ImageView) layout
							.findViewById(com.quametor.controll.R.id.listitem_icon);

			// Each item row gets only the item icon size here.
			listitem_icon.setLayoutParams(lp_item_icon);
			return layout;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			LinearLayout layout = null;
			if (convertView == null) {
				layout = (LinearLayout) LayoutInflater
						.from(HomeFragment_.this.main_view.getContext()).inflate(
						R.layout.listitem_home_header, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			TextView view = (TextView) layout.findViewById(com.quametor.controll.R.id.listitem_title);
			ImageView listitem_icon = (ImageView) layout
							.findViewById(com.quametor.controll.R.id.listitem_icon);
			// Section headers get the larger header icon size.
			listitem_icon.setLayoutParams(lp_header_icon);
			return layout;
		}

	}

}
