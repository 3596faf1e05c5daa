/*
 * Lets the user add a new address or edit an existing one, chosen by the "flag" intent extra.
 * onCreate fills the three fields from a serialized Address when editing. The submit button runs
 * things, which validates name, phone and address text and starts AddSubmit or UpadteSubmit. Each
 * task shows a progress dialog from its constructor and sends a GET query built from the
 * activity's fields. On code 1 it updates cached address JSON in PerfHelper, sets result 10001 and
 * finishes with the back animation.
 */
package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.loadimage.Utils;
import com.quametor.shj.urls.Address;
import com.obrera.xianshi.R;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;
import com.utils.RegularUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyAddressEditActivity extends BaseActivity
{
	ActionBar ab;
	EditText address_name,address_phone,address_addinfo;
	TextView address_btn;
	/**
	 * Holds "update" when editing. Any other or missing value is replaced by "add" in onCreate,
	 * and things branches on it.
	 */
	String flag="";
	boolean isselect=false;
	/**
	 * The address being edited, present only in update mode; UpadteSubmit reads its part_sa and
	 * part_choise.
	 */
	Address item;
	/**
	 * Copied from the EditTexts in things before a task starts, so the background query reads
	 * these strings rather than the views.
	 */
	String name="";
	String phone="";
	String addinfo="";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddress_edit);
		flag=getIntent().getStringExtra("flag");
		isselect=getIntent().getBooleanExtra("selected",false);
		address_name=(EditText)findViewById(R.id.address_name);
		address_phone=(EditText)findViewById(R.id.address_phone);
		address_addinfo=(EditText)findViewById(R.id.address_addinfo);
		address_btn=(TextView)findViewById(R.id.address_btn);
		
		
		if(flag!=null&&"update".equals(flag)) 
		{
			address_btn.setText("保存");
			// Relies on the caller passing an Address under "item" together with the update flag;
			// without it the setText calls below throw.
			item=(Address) getIntent().getSerializableExtra("item");
			
			
			address_name.setText(item.part_name);
			// The phone field is filled from part_updatetime and the address field from part_type.
			address_phone.setText(item.part_updatetime);
			address_addinfo.setText(item.part_type);
			configActionBar("地址修改");
		}
		else
		{
			flag="add";
			configActionBar("地址添加");
		}
		
	}
	
	
	
	@SuppressLint("NewApi")
	public void configActionBar(String title)
	{
		if (getSupportActionBar()!=null) {
			getSupportActionBar().show();
			ab=getSupportActionBar();
			ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_action_bar_bg));
			ab.setTitle(title);
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
		}
		
		}
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
	{
		
		switch (item.getItemId())
		{
		//back
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
				break;

			default:
				break;
		}
		
		
		// Returns true for every item, so the event counts as handled even when it is not the home
		// button.
		return true;
	}
	
	@Override
	public void things(View v) 
	{
		
		switch (v.getId()) {
		case R.id.address_btn:
			//提交 
			if("add".equals(flag))
			{
				
				name=address_name.getText().toString();
				phone=address_phone.getText().toString();
				addinfo=address_addinfo.getText().toString();
				// Checks run in order: name, then phone, then address. The first failure shows its
				// toast and breaks out of the switch, so no request starts. The phone must be
				// non-empty and pass RegularUtils.checkPhone.
				if(name.equals("")) {
					Utils.showToast("联系人姓名不能为空，请正确输入联系人姓名");
					break;
				}
				
				if(phone.equals("")||!RegularUtils.checkPhone(phone)) {
					Utils.showToast("号码错误，请正确输入您的联系电话");
					break;
				}
				if(addinfo.equals("")) {
					Utils.showToast("居住地址不能为空，请正确输入您的居住地址");
					break;
				}
				
				
				new AddSubmit().execute();
			}else
			{
				
				name=address_name.getText().toString();
				phone=address_phone.getText().toString();
				addinfo=address_addinfo.getText().toString();
				if(name.equals("")) {
					Utils.showToast("联系人姓名不能为空，请正确输入联系人姓名");
					break;
				}
				
				if(phone.equals("")||!RegularUtils.checkPhone(phone)) {
					Utils.showToast("号码错误，请正确输入您的联系电话");
					break;
				}
				if(addinfo.equals("")) {
					Utils.showToast("居住地址不能为空，请正确输入您的居住地址");
					break;
				}
			        new UpadteSubmit().execute();
				
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPause() 
	{
		// Hides the keyboard using the name field's window token, so it does not stay open after
		// this screen finishes.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(address_name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.onPause();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
		}
	return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 提交地址
	 */
	public class AddSubmit extends AsyncTask<String, String, String> 
	{
		public AddSubmit() 
		{
			// The dialog appears when the task is constructed on the UI thread. onPostExecute
			// dismisses it on every path, failures included.
			Utils.showProcessDialog(MyAddressEditActivity.this, "正在添加地址...");
		}

		@Override
		protected String doInBackground(String... params) {
			String ret = null;
			ArrayList<String> datalist = new ArrayList<String>();
			String uuid=PerfHelper.getStringData("login_user_id_key");
			try {
				StringBuilder builder=new StringBuilder();
				builder.append("http://api.shop.example/user/addaddress?");
				// Name and address are URL-encoded as UTF-8 because they can hold non-ASCII text;
				// the phone, already checked by checkPhone, is appended as typed.
				builder.append("name=").append(URLEncoder.encode(name, "utf-8"));
				builder.append("&address_name=").append(URLEncoder.encode(addinfo, "utf-8"));
				builder.append("&phone=").append(phone);
				builder.append("&userid=").append(PerfHelper.getStringData("login_user_id_key"));
                // Any exception leaves ret null. The JSONObject constructor in onPostExecute then
                // throws, and the catch shows the failure toast.
                ret=MySSLSocketFactory.getinfo_Get(builder.toString());
            } catch (Exception e) 
            {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				
				JSONObject josn = new JSONObject(result);
				int key =josn.getInt("code");
				
				// Success needs code 1 and an empty msg; for example {"code":1,"msg":"x"} still
				// shows the failure toast.
				if (key==1&&josn.getString("msg").equals("")) 
				    {
					Utils.showToast("添加成功");
					Intent intent=new Intent();
					// Returns the new address JSON string to the caller under "choise".
					intent.putExtra("choise", josn.getString("data"));
					String all_key = "all_address_key"+PerfHelper.getStringData("login_user_id_key");
					// Seeds the per-user address-list cache with a one-element array only when
					// that cache is empty; a non-empty cache is left unchanged.
					if("".equals(PerfHelper.getStringData(all_key))){
						//添加到缓存
						PerfHelper.setInfo(all_key,"["+josn.getJSONObject("data")+"]");
					}
					setResult(10001,intent);
					finish();
					overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
				}
				else {
					Utils.showToast("添加失败");
				}
			} catch (Exception e)
			{
				Utils.showToast("添加失败");
				e.printStackTrace();
			}
			Utils.dismissProcessDialog();
		}
	}
		
	/**
	 * 修改地址
	 *
	 */
	public class UpadteSubmit extends AsyncTask<String, String, String> 
	{
		public UpadteSubmit() {
			Utils.showProcessDialog(MyAddressEditActivity.this, "正在修改地址...");
		}

		@Override
		protected String doInBackground(String... params) {
			String ret = null;
			ArrayList<String> datalist = new ArrayList<String>();
			String uuid=PerfHelper.getStringData("login_user_id_key");
			try {
				StringBuilder builder=new StringBuilder();
				builder.append("http://api.shop.example/user/changeaddress?");
				builder.append("name=").append(URLEncoder.encode(name, "utf-8"));
				builder.append("&address_name=").append(URLEncoder.encode(addinfo, "utf-8"));
				builder.append("&phone=").append(phone);
				// Identifies the record by part_sa and resends part_choise as the default value,
				// so an edit keeps the address's default setting as loaded.
				builder.append("&address_id=").append(item.part_sa);
				builder.append("&default=").append(item.part_choise);
				builder.append("&userid=").append(uuid);
				
				 ret=MySSLSocketFactory.getinfo_Get(builder.toString());
            } catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				
				JSONObject josn = new JSONObject(result);
				int key =josn.getInt("code");
				
				// Unlike adding, only code 1 is checked here, and msg is ignored.
				if (key==1) 
				    {
					Utils.showToast("修改成功");
					//更新数据
					String select_key = "select_address_key"+PerfHelper.getStringData("login_user_id_key");
					// Replaces the cached selected address only when its id matches the updated
					// one, so a different selection is not overwritten.
					if(!"".equals(PerfHelper.getStringData(select_key))){
						JSONObject json1= new JSONObject(PerfHelper.getStringData(select_key));
						JSONObject json2=josn.getJSONObject("data");
						if(json1.getString("id").equals(json2.getString("id"))){
							PerfHelper.setInfo(select_key, josn.getString("data"));
						}
					}
					// Sends 10001 with no intent data, unlike AddSubmit, which attaches the new
					// address.
					setResult(10001);
					finish();
					overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
				}
				else {
					Utils.showToast("修改失败");
				}
			} catch (Exception e)
			{
				Utils.showToast("修改失败");
				e.printStackTrace();
			}
			Utils.dismissProcessDialog();
		}
	}
	

}
