/*
 * Drives phone-based password recovery on the registration layout, using the single button's label
 * as the step marker. On 提交 it checks the number and requests an SMS code through RegistSubmit. On
 * success the button becomes 确定, the phone field is reused for the code, and the handler counts
 * down before offering a resend link. On 确定 it sends the number and code for verification, and on
 * success opens UserPwdUpdateActivity with both and closes this screen. A 注册 label instead submits
 * a name and hashed password.
 */
package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.loadimage.Utils;
import com.obrera.xianshi.R;
import com.utils.MD5Util;
import com.utils.MySSLSocketFactory;
import com.utils.RegularUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity{
	ActionBar ab;
	EditText regist_phone,regist_name,regist_pwd;
	TextView setting_title,regist_phone_info,regist_btn,regist_phone_time,loading_text;
	/**
	 * Number captured at the 提交 step. Later requests reuse it because the phone field is then
	 * overwritten with the code.
	 */
	String phone;
	View loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		regist_phone=(EditText)findViewById(R.id.regist_phone);
		regist_phone_info=(TextView)findViewById(R.id.regist_phone_info);
		regist_phone_time=(TextView)findViewById(R.id.regist_phone_time);
		regist_name=(EditText)findViewById(R.id.regist_name);
		regist_pwd=(EditText)findViewById(R.id.regist_pwd);
		regist_btn=(TextView)findViewById(R.id.regist_btn);
		loading_text=(TextView)findViewById(com.quametor.controll.R.id.loading_text);
		loading=findViewById(R.id.loading);
		// Only the phone field and the button start visible. The layout's name, password and
		// countdown views stay hidden for this first step.
		loading.setVisibility(View.GONE);
		regist_phone_info.setVisibility(View.GONE);
		regist_phone_time.setVisibility(View.GONE);
		regist_name.setVisibility(View.GONE);
		regist_pwd.setVisibility(View.GONE);
	    configActionBar();
	}
	
	@SuppressLint("NewApi")
	public void configActionBar() {
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().show();
			ab = this.getSupportActionBar();
			ab.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.color_action_bar_bg));
			ab.setTitle("找回密码");
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	this.finish();
			// Called right after finish so the close uses the back animation instead of the
			// default one.
			this.overridePendingTransition(R.anim.init_back_in,R.anim.init_back_out);
	        break; 
	    }
	    return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also finishes with the back animation, and the key is still passed to the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
			this.overridePendingTransition(R.anim.init_back_in,R.anim.init_back_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.regist_btn:
			// The button's current text decides which request runs, so any change to these labels
			// elsewhere changes the flow.
			if("提交".equals(regist_btn.getText().toString())){
				if(!RegularUtils.checkPhone(regist_phone.getText().toString())){
					Utils.showToast("请正确输入您的联系电话");
				}else{
					// Stored only after the format check passes, so every later request sends a
					// checked number.
					phone=regist_phone.getText().toString();
					new RegistSubmit().execute();
				}
			}else if("确定".equals(regist_btn.getText())){
				// Only emptiness is checked here; the server decides whether the code is right.
				if(regist_phone.getText().toString().equals("")){
					Utils.showToast("请正确输入您的验证码");
				}else{
					new Regist_Phone_Submit().execute();
				}
			}else if("注册".equals(regist_btn.getText())){
				if(regist_name.getText().toString().equals("")){
					Utils.showToast("请正确输入您的昵称");
				}else if(regist_pwd.getText().toString().equals("")){
					Utils.showToast("请正确设置您的密码");
				}else{
					new Regist_Info_Submit().execute();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Hides the soft keyboard through the name field's window token before the screen loses
		// focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(regist_name.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		super.onPause();
	}
	
	public class RegistSubmit extends AsyncTask<String, String,String>{
		/**
		 * The constructor runs on the thread that creates the task, here the UI thread in the
		 * click handlers. Views are therefore updated before the request starts.
		 */
		public RegistSubmit(){
			regist_phone_info.setVisibility(View.GONE);
			regist_phone_time.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			loading_text.setText("正在申请验证码...");
		}
		@Override
		protected String doInBackground(String... params) {
			// If the request throws, the empty string is returned. Parsing it then fails and shows
			// the failure toast.
			String result="";
			try {
				// Every straight single quote is replaced with a ‘ character before the text is
				// parsed as JSON.
				result=MySSLSocketFactory.getinfo_Get("http://api.example/user/sendcheckcode?phone="+phone).replaceAll("'", "‘");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
		    loading.setVisibility(View.GONE);
		    super.onPostExecute(result);
			try {
				JSONObject json=new JSONObject(result);
				if(json.getInt("code")==1){
					String text="我们已发送<font color='#FF0000'>验证短信到</font>这个号码\n"+phone;
					regist_phone_info.setVisibility(View.VISIBLE);
					regist_phone_time.setVisibility(View.VISIBLE);
					regist_btn.setText("确定");
					// From here on the phone field holds the verification code, not the number.
					regist_phone.setText("");
					regist_phone.setHint("验证码");
					regist_phone_info.setText(Html.fromHtml(text));
					// Starts the countdown at 60. Each message shows its count and reposts one
					// less a second later, so 60, 59 … 1, and then 0 shows the resend link.
					handler.sendEmptyMessage(60);
				}else{
					Utils.showToast("验证码申请失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showToast("验证码申请失败");
			}
		}
	}
	public class Regist_Phone_Submit extends AsyncTask<String, String,String>{
		public Regist_Phone_Submit(){
			loading.setVisibility(View.VISIBLE);
			loading_text.setText("正在验证...");
			handler.sendEmptyMessage(-1);
		}
		@Override
		protected String doInBackground(String... params) {
			String result="";
			try {
				// The URL already ends with phone=, so the query becomes
				// phone=<number>&checkcode=<encoded code>.
				String data=phone+"&checkcode="+URLEncoder.encode(regist_phone.getText().toString(),"utf-8");
				result=MySSLSocketFactory.getinfo_Get("http://api.example/user/verifycheckcode?phone="+data).replaceAll("'", "‘");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
		    loading.setVisibility(View.GONE);
		    super.onPostExecute(result);
			try {
				JSONObject json=new JSONObject(result);
				if(json.getInt("code")==1){
					// Drops pending countdown messages so none reach this screen's views after it
					// finishes.
					handler.removeCallbacksAndMessages(null);
					Intent intent=new Intent();
					intent.setClass(FindPwdActivity.this, UserPwdUpdateActivity.class);
					intent.putExtra("phone", phone);
					// The field still holds the code that was just accepted, and it is passed on
					// with the number.
					intent.putExtra("checkcode", regist_phone.getText().toString());
					startActivity(intent);
					FindPwdActivity.this.finish();
				}else{
					Utils.showToast("验证码输入错误");
					regist_btn.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				Utils.showToast("验证码输入错误");
				regist_btn.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}
		}
	}
	public class Regist_Info_Submit extends AsyncTask<String, String, String>{
		public Regist_Info_Submit(){
			loading.setVisibility(View.VISIBLE);
			loading_text.setText("正在注册...");
		}
		@Override
		protected String doInBackground(String... params) {
			String result="";
			try {
				// The password is sent as an MD5 hash and the name is URL-encoded. The phone is
				// appended as stored.
				String data="?phone="+phone
						   +"&password="+MD5Util.MD5(regist_pwd.getText().toString())
						   +"&name="+URLEncoder.encode(regist_name.getText().toString(),"utf-8");
				result=MySSLSocketFactory.getinfo_Get("http://api.example/user/register"+data).replaceAll("'", "‘");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			try {
				JSONObject json=new JSONObject(result);
				// Success needs both status 200 and a numeric msg of 24. A msg that is not a
				// number makes getInt throw, which ends in the failure branch below.
				if(json.getInt("status")==200 && json.getInt("msg")==24){
					Utils.showToast("注册成功");
					FindPwdActivity.this.finish();
					FindPwdActivity.this.overridePendingTransition(R.anim.init_back_in,R.anim.init_back_out);
				}else if(json.getInt("status")==402){
					Utils.showToast(json.getString("msg"));
				}else{
					Utils.showToast("注册失败");
					loading.setVisibility(View.GONE);
					regist_btn.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				Utils.showToast("注册失败");
				loading.setVisibility(View.GONE);
				regist_btn.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The resend link detaches itself and turns grey so it cannot be tapped again while the new
	 * request runs. It then re-requests a code for the stored number.
	 */
	public View.OnClickListener click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			regist_phone_time.setOnClickListener(null);
			regist_phone_time.setTextColor(Color.parseColor("#575757"));
			new RegistSubmit().execute();
		}
	};
	 
	/**
	 * Created on the UI thread, so messages are handled there. Each message's what value carries
	 * the seconds left.
	 */
	Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			// -1 is passed over; the countdown stops once the code is accepted
			if(msg.what==0){
				regist_phone_time.setText("收不到验证码?");
				regist_phone_time.setTextColor(getResources().getColor(R.color.price_color));
				regist_phone_time.setOnClickListener(click);
			}else if(msg.what!=-1){
				regist_phone_time.setText("接收信息大约还需"+msg.what+"秒");
				// Decrements first, so a message holding 5 shows 5 and schedules 4 one second
				// later.
				handler.sendEmptyMessageDelayed(--msg.what, 1000);
			}
		}
	};

}
