/*
 * Shows the signed-in user's saved delivery addresses, lets the user set one as the default or
 * delete one, and can also act as a picker that returns a chosen address to the caller. A cached
 * JSON copy of the list, kept per user id, is shown at once and then replaced by a fresh list from
 * the server fetched by LoadAddresses. The adapter rebuilds the shared check array each time it is
 * created, and the radio-button listener, the delete task and the result handling all read that
 * array and the current adapter. UpdateSubmit, DeleteSubmit and LoadAddresses each open the
 * progress dialog in their constructor and close it in onPostExecute.
 */
package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.loadimage.Utils;
import com.quametor.shj.urls.Address;
import com.obrera.xianshi.R;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddressListActivity extends BaseActivity {


	ListView mListView;
	MyAdapter adapter;

	/**
	 * One flag per adapter row marking the default address; it is reallocated by every new
	 * MyAdapter, so it always matches the current item count.
	 */
	boolean[] check;

	/**
	 * True when the caller passed the "selected" extra; a tap then returns the address to the
	 * caller instead of opening the editor.
	 */
	public boolean isCheck;

	public static final String ALL_ADDRESS_KEY="all_address_key";
	public static final String SELECT_ADDRESS_KEY="select_address_key";

	ActionBar ab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddress);
		mListView=(ListView)findViewById(R.id.address_list);
		// The cache key is the prefix plus the stored user id, so each user has a separate cached
		// list; an empty string means nothing is cached.
		String addresss=PerfHelper.getStringData(ALL_ADDRESS_KEY+PerfHelper.getStringData("login_user_id_key"));
		isCheck=getIntent().getBooleanExtra("selected",false);
		if(!addresss.equals(""))
		{
			try {
				mListView.setAdapter(adapter=new MyAdapter(parseJson(addresss)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The placeholder view is initialised further down in onCreate, but onPostExecute runs
		// later on the main thread, so nodatadefault is set before the task uses it.
		new LoadAddresses().execute();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {


				if(isCheck)
				{
					Intent intent = new Intent();  
					// The caller receives the raw JSON of the address (Address.all) under
					// "choise", with result code 10001.
					intent.putExtra("choise",adapter.items.get(position).all);  
					MyAddressListActivity.this.setResult(10001, intent);  
					MyAddressListActivity.this.finish(); 
					overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
				}else
				{
					Address p = (Address)parent.getItemAtPosition(position);
					Intent intent=new Intent();
					intent.setClass(MyAddressListActivity.this,MyAddressEditActivity.class);
					intent.putExtra("flag", "update");
					intent.putExtra("item",p);
					// Request code 1000 is not checked on return; onActivityResult reloads for any
					// request that ends with result code 10001.
					startActivityForResult(intent,1000);
				}

			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {


				final Address p = (Address)parent.getItemAtPosition(position);

				new AlertDialog.Builder(MyAddressListActivity.this).setMessage("您确定要删除地址信息吗?")
				.setTitle("地址删除").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// part_sa is passed as the address id that the delete request sends to the
						// server.
						new DeleteSubmit(p).execute(p.part_sa);
					}
				})
				.setNegativeButton("取消", null).show();

				return true;
			}
		});
		configActionBar();

		initnodatadefault();
	}
	View nodatadefault;
	public void initnodatadefault()
	{
		nodatadefault=findViewById(R.id.nodatadefault);
		// The icon and text ids come from another package's R class, unlike the ids of this
		// activity's own layout.
		ImageView default_icon=(ImageView)nodatadefault.findViewById(com.quametor.controll.R.id.nodatadefault_icon);
		TextView default_text=(TextView)nodatadefault.findViewById(com.quametor.controll.R.id.nodatadefault_txt);
		default_icon.setImageResource(R.drawable.nodata_address_icon);
		default_text.setText("您还没有添加地址");
	}

	@SuppressLint("NewApi")
	public void configActionBar()
	{
		if(getSupportActionBar()!=null)
		{
			getSupportActionBar().show();
			ab=getSupportActionBar();
			ab.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.color_action_bar_bg));	
			ab.setTitle("地址");
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add("添加").setIcon(R.drawable.dy_btn).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
			break;
		default:
			Intent intent=new Intent();
			intent.setClass(MyAddressListActivity.this,MyAddressEditActivity.class);
			intent.putExtra("flag", "add");
			startActivityForResult(intent,1000);
			overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			break;
		}
		return true;
	}

	/**
	 * Parses a JSON array into Address objects and also rewrites the per-user cache: "[]" gives an
	 * empty list and stores "", so onCreate will skip the cached path next time.
	 */
	public ArrayList<Address> parseJson(String result) throws Exception
	{
		JSONArray array=new JSONArray(result);
		int count=array.length();
		ArrayList<Address> parts=new ArrayList<Address>();
		for (int i = 0; i < count; i++) {
			JSONObject obj=array.getJSONObject(i);
			parts.add(Address.createAddress(obj));
		}
		if(count>0)
		{
			PerfHelper.setInfo(ALL_ADDRESS_KEY+PerfHelper.getStringData("login_user_id_key"), result);
		}else
		{
			PerfHelper.setInfo(ALL_ADDRESS_KEY+PerfHelper.getStringData("login_user_id_key"), "");
		}
		return parts;

	}

	@Override
	public void things(View v) {

	}

	/**
	 * Back finishes with the back animation and then still passes the key to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(resultCode==10001)
		{
			new LoadAddresses().execute();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyAdapter extends BaseAdapter
	{

		List<Address> items;
		/**
		 * Builds the list and the check array together; every item whose part_choise is "1" is
		 * marked and its JSON stored as the selected address, so if several are marked the last
		 * one is the one stored.
		 */
		public MyAdapter(List<Address> parts)
		{
			items=parts;
			int count=items.size();
			check=new boolean[count];
			for (int i = 0; i < count; i++) {
				if(items.get(i).part_choise.equals("1"))
				{
					check[i]=true;
					PerfHelper.setInfo(SELECT_ADDRESS_KEY+PerfHelper.getStringData("login_user_id_key"), items.get(i).all);
				}

			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {


			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if(convertView==null)
			{
				convertView=LayoutInflater.from(MyAddressListActivity.this).inflate(R.layout.listitem_my_address, null);
			}
			TextView address_name=(TextView)convertView.findViewById(R.id.address_name);
			TextView address_phone=(TextView)convertView.findViewById(R.id.address_phone);
			TextView address_add=(TextView)convertView.findViewById(R.id.address_add);

			address_name.setText(items.get(position).part_name);
			// The phone view shows part_updatetime and the address view shows part_type; the same
			// fields are sent as phone and address_name in UpdateSubmit.
			address_phone.setText(items.get(position).part_updatetime);
			address_add.setText(items.get(position).part_type);

			convertView.findViewById(R.id.address_title).setVisibility(View.VISIBLE);
			RadioButton rb=(RadioButton)convertView.findViewById(R.id.address_checked);
			rb.setChecked(check[position]);
			// The row position is stored as the tag so the shared click listener ocl knows which
			// address was tapped.
			rb.setTag(position);
			TextView addin=(TextView)convertView.findViewById(R.id.address_title_name);
			if(isCheck)
			{
				addin.setText("地址设置");
			}
			rb.setOnClickListener(ocl);

			return convertView;

		}


	}


	/**
	 * Shared by every row's radio button. It clears all flags and marks only the tapped row, so at
	 * most one row shows as checked after a tap.
	 */
	public View.OnClickListener ocl=new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int postion=(Integer) v.getTag();
			for (int i = 0; i < check.length; i++) {
				check[i]=false;
			}
			check[postion]=true;
			if(!isCheck)
			{
				// In list mode the choice is stored locally before the server confirms it, and the
				// rows are redrawn so the old default loses its check.
				PerfHelper.setInfo(SELECT_ADDRESS_KEY+PerfHelper.getStringData("login_user_id_key"), adapter.items.get(postion).all);
				new UpdateSubmit(adapter.items.get(postion)).execute(adapter.items.get(postion).part_sa);
				adapter.notifyDataSetChanged();
			}else
			{
				Intent intent = new Intent();  
				intent.putExtra("choise",adapter.items.get(postion).all);  
				MyAddressListActivity.this.setResult(10001, intent);  
				MyAddressListActivity.this.finish(); 
				overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
			}

		}
	};

	public CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			int postion=(Integer) buttonView.getTag();
			for (int i = 0; i < check.length; i++) {
				check[i]=false;
			}
			check[postion]=isChecked;

			adapter.notifyDataSetChanged();
		}
	};


	public class UpdateSubmit extends AsyncTask<String, String, String>
	{

		Address   p=null;
		public UpdateSubmit(Address part)
		{
			p=part;		
			// Runs on the thread that builds the task, which in this class is always the UI
			// thread.
			Utils.showProcessDialog(MyAddressListActivity.this, "正在设置默认地址...");
		}

		@Override
		protected String doInBackground(String... params) {

			new ArrayList<String>();
			String id=PerfHelper.getStringData("login_user_id_key");
			String returnuString=null;
			try {
				// Sets the given address as the default (default=1) for the stored user id; any
				// exception leaves the result null.
				returnuString=MySSLSocketFactory.getinfo_Get("http://api.shop.example/user/changeaddress?name="+URLEncoder.encode(p.part_name, "utf-8")+"&address_name="+URLEncoder.encode(p.part_type, "utf-8")+"&phone="+p.part_updatetime+"&address_id="+p.part_sa+"&default=1&userid="+id);

			} catch (Exception e) {
				e.printStackTrace();
			}


			return returnuString;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			if(result==null)
			{
				Utils.showToast("网络异常");
			}else
			{
				try {
					JSONObject josn=new JSONObject(result);
					// Success needs both code 1 and an empty msg; any other reply, or one that
					// cannot be parsed, shows the failure toast.
					if(josn.getInt("code")==1&&josn.getString("msg").equals("")){
						Utils.showToast("设置成功");
					} else {
						Utils.showToast("设置失败");
					}
				} catch (Exception e) {
					Utils.showToast("设置失败");
					e.printStackTrace();
				}
			}
			// Reached on every path, so the dialog opened in the constructor is always dismissed.
			Utils.dismissProcessDialog();
		}
	}

	public class DeleteSubmit extends AsyncTask<String, String, String>
	{

		Address p;
		public DeleteSubmit(Address part)
		{
			p=part;
			Utils.showProcessDialog(MyAddressListActivity.this, "正在删除地址...");
		}

		@Override
		protected String doInBackground(String... params) {

			String id=PerfHelper.getStringData("login_user_id_key");
			String returnuString=null;

			try {
				returnuString=MySSLSocketFactory.getinfo_Get("http://api.shop.example/user/deleteaddress?address_id="+params[0]+"&userid="+id);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return returnuString;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				// A null result from a failed request makes this constructor throw, so network
				// errors end in the same failure toast as a rejected delete.
				JSONObject  josn=new JSONObject(result);
				if(josn.getInt("code")==1&&josn.getString("msg").equals("")){
					Utils.showToast("删除成功");

					adapter.items.remove(p);
					adapter.notifyDataSetChanged();

					// If the deleted address is the one PreBuyActivity holds as its default (same
					// deliveryId), that shared value is cleared.
					if(! "".equals(PreBuyActivity.defaultaddress))
					{
						JSONObject json1=new JSONObject(PreBuyActivity.defaultaddress);
						JSONObject json2=new JSONObject(p.all);
						if (json1.getString("deliveryId").equals(json2.getString("deliveryId")))
						{
							PreBuyActivity.defaultaddress="";
						}
					}

					// Deleting the current default also clears the stored selected address for
					// this user.
					if("1".equals(p.part_choise))
					{
						PerfHelper.setInfo(SELECT_ADDRESS_KEY+PerfHelper.getStringData("login_user_id_key"), "");
					}


					// When the last address is gone, the cache is emptied and the placeholder
					// shown.
					if(adapter.items.size()==0){
						PerfHelper.setInfo(ALL_ADDRESS_KEY+PerfHelper.getStringData("login_user_id_key"),"");
						nodatadefault.setVisibility(View.VISIBLE);
					}
				} else {
					Utils.showToast("删除失败");
				}
			} catch (Exception e) {
				Utils.showToast("删除失败");
				e.printStackTrace();
			}
			Utils.dismissProcessDialog();
		}
	}


	public class LoadAddresses extends AsyncTask<String, String, String>
	{

		public LoadAddresses(){

			Utils.showProcessDialog(MyAddressListActivity.this, "正在获取地址...");
		}

		@Override
		protected String doInBackground(String... params) {

			// The login response carries the user's address list
			String id=PerfHelper.getStringData("login_user_id_key");
			String returnuString=null;

			try {
				returnuString=MySSLSocketFactory.getinfo_Get("http://api.shop.example/user/login?phone="+URLEncoder.encode(PerfHelper.getStringData("login_name"), "utf-8")+"&password="+URLEncoder.encode(PerfHelper.getStringData("login_pwd"), "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return returnuString;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				// A reply without "data" leaves the current list and placeholder as they are; a
				// parse failure or null result shows the placeholder.
				JSONObject josns=new JSONObject(result);
				if(josns.has("data")){
					JSONObject josn=josns.getJSONObject("data");
					// parseJson also refreshes the cache, and the new adapter reallocates check
					// from each address's part_choise.
					mListView.setAdapter(adapter=new MyAdapter(parseJson(josn.getJSONArray("address").toString())));
					nodatadefault.setVisibility(adapter.getCount()==0?View.VISIBLE:View.GONE);
				} 
			} catch (Exception e) {
				e.printStackTrace();
				nodatadefault.setVisibility(View.VISIBLE);
			}
			Utils.dismissProcessDialog();
		}
	}
}
