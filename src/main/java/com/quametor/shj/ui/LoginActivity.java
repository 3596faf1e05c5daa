package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.loadimage.Utils;
import com.quametor.shj.urls.Address;
import com.obrera.xianshi.R;
import com.umeng.analytics.MobclickAgent;
import com.utils.MD5Util;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	ActionBar ab;
	TextView user_name,user_pwd;
	View loading,login_btn,login_info_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		login_info_content = findViewById(R.id.login_info_content);
		loading = findViewById(R.id.loading);
		user_name = (TextView) findViewById(R.id.user_name);
		user_pwd = (TextView) findViewById(R.id.user_pwd);
		loading.setVisibility(View.GONE);
		login_btn = findViewById(R.id.login_btn);
		user_name.setText(PerfHelper.getStringData(InitActivity.LOGIN_USER_PHONE_KEY));
		configActionBar();
	}
	@SuppressLint("NewApi")
	public void configActionBar() {
		if (getSupportActionBar()!=null) {
			getSupportActionBar().show();
			ab = getSupportActionBar();
			ab.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.color_action_bar_bg));
			ab.setTitle("登录");
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
		}
	}
	// ActionBar返回键监听
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.init_back_in,
					R.anim.init_back_out);
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.find_pwd_btn:
			Intent intent = new Intent();
			intent.setClass(this, FindPwdActivity.class);
			startActivity(intent);
			overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			break;
			case R.id.regist_btn:
				intent = new Intent();
				intent.setClass(this, RegistActivity.class);
				startActivity(intent);
				overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
				break;
			case R.id.login_btn:
				String name = user_name.getText().toString();
				String pwd = user_pwd.getText().toString();
				if ("".equals(name) || pwd.equals("")) {
					Utils.showToast("请正确输入手机号或密码");
					return;
				}
				new LoginSubmit().execute(name,pwd);
			break;
		default:
			break;
		}
	}
	public class LoginSubmit extends AsyncTask<String, String, String>{
		public LoginSubmit() {
			login_info_content.setVisibility(View.INVISIBLE);
			loading.setVisibility(View.VISIBLE);
			login_btn.setVisibility(View.GONE);
		}
		@Override
		protected String doInBackground(String... params) {
			String json = null;
			try {
				json = MySSLSocketFactory.getinfo_Get("http://api.events.example/user/login?phone="+params[0]+"&password="+MD5Util.MD5(params[1])).replaceAll("'", "‘");
				try {
					JSONObject data = new JSONObject(json).getJSONObject("data");
					parseJson(data.getJSONArray("address"),data.getString("id"));
					PerfHelper.setInfo("login_pwd", MD5Util.MD5(params[1]));
					PerfHelper.setInfo("login_name", params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}
		public ArrayList<Address> parseJson(JSONArray array,String uid)throws Exception{
			int count = array.length();
			ArrayList<Address> parts = new ArrayList<Address>();
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.getJSONObject(i);
				Address p = Address.createAddress(obj);
				if ("1".equals(p.part_choise)) {
					PerfHelper.setInfo("select_address_key"+uid, p.all);
				}
				parts.add(p);
			}
			if (count > 0) {
				PerfHelper.setInfo("all_address_key"+uid, array.toString());
			} else {
				PerfHelper.setInfo("all_address_key"+uid, "");
			}
			return parts;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				if (json.has("data")) {
					json = json.getJSONObject("data");
					PerfHelper.setInfo(InitActivity.LOGIN_USER_PHONE_KEY, json.getString("phone"));
					PerfHelper.setInfo(InitActivity.LOGIN_USER_NAME_KEY, json.getString("name"));
					PerfHelper.setInfo(InitActivity.LOGIN_USER_ID_KEY, json.getString("id"));
					PerfHelper.setInfo(InitActivity.LOGIN_USER_EMAIL_KEY, json.getString("email"));
					PerfHelper.setInfo(InitActivity.LOGIN_USER_PHOTO_KEY, json.getString("headphoto"));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("city", PerfHelper.getStringData(InitActivity.LOCATION));
					map.put("uid", PerfHelper.getStringData(InitActivity.LOGIN_USER_ID_KEY));
					map.put("name", PerfHelper.getStringData(InitActivity.LOGIN_USER_NAME_KEY));
					MobclickAgent.onEvent(LoginActivity.this, "event_login_user", map);
					overridePendingTransition(R.anim.init_back_in,
							R.anim.init_back_out);
					finish();
				}else{
					login_info_content.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					login_btn.setVisibility(View.VISIBLE);
					login_info_content.setVisibility(View.VISIBLE);
					Utils.showToast(json.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showToast("登录失败");
				loading.setVisibility(View.GONE);
				login_info_content.setVisibility(View.VISIBLE);
				login_btn.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}
	@Override
	public void finish() {
		int choise = getIntent().getIntExtra("choise", -2);
		if (!"".equals(PerfHelper.getStringData(InitActivity.LOGIN_USER_ID_KEY))&&choise!=-2) {
			setResult(120001);
			PerfHelper.setInfo("aritcle_120001", 120001);
		}
		super.finish();
	}
	@Override
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(user_name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.onPause();
	}
	//手机返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.init_back_in,
					R.anim.init_back_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
