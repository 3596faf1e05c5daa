/*
 * Base activity for the app's screens that hides the action bar and lets one broadcast close them.
 * Each instance registers a receiver for ACTIVITY_FINSH in onCreate and finishes itself when that
 * broadcast arrives, so sending it closes every such activity still registered. The receiver is
 * unregistered in finish and again in onDestroy, and the failure of whichever call comes second is
 * ignored. Submit runs a GET request in the background and hands the JSON answer to a subclass.
 */
package com.quametor.shj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obrera.xianshi.R;
import com.quametor.loadimage.Utils;
import com.umeng.analytics.MobclickAgent;
import com.utils.MySSLSocketFactory;

import org.json.JSONObject;

/*
 * 设置公共Activity，应用程序的Activity都将继承这个类，在这里完成一些公共的设置
 */
public abstract class BaseActivity extends SherlockFragmentActivity {
	public static String ACTIVITY_FINSH="com.quametor.activity.finish";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The bar is hidden before super.onCreate; showBackBar shows it again when a screen needs
		// it.
		if(getSupportActionBar()!=null)getSupportActionBar().hide();
		super.onCreate(savedInstanceState);
		
		setFinish();
	}
	
	FinishCastReceiver finishBroadCastReceiver;
    public void setFinish(){
        
    	finishBroadCastReceiver = new FinishCastReceiver();
        
        IntentFilter intentFilter =new IntentFilter();
    
        intentFilter.addAction(ACTIVITY_FINSH);
        
    	registerReceiver(finishBroadCastReceiver,intentFilter);
    
    }
    

	@Override
	public void finish() {
		
		// The field stays set after unregistering, so onDestroy unregisters again and that call's
		// exception is caught and ignored.
		if(finishBroadCastReceiver!=null){
	    	try{
	    		unregisterReceiver(finishBroadCastReceiver);
	    	}catch(Exception e){
	    		
	    	}
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// an activity destroyed without finish() lets its receiver go here
		try {
			unregisterReceiver(finishBroadCastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}


	//设置按钮点击方法
	public abstract void things(View v);

	// 显示标题栏, 左上角返回
	public void showBackBar(String title) {
		ActionBar ab = getSupportActionBar();
		ab.show();
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_action_bar_bg));
		ab.setTitle(title);
		// The home button shows as an up arrow; a tap on it is handled in onOptionsItemSelected.
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Plays the back animations instead of the default close transition.
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks the server at the URL given to execute, off the main thread under a progress dialog. An
	 * answer with code 1 goes to onSuccess, any other shows its msg, none shows the failure text.
	 */
	public abstract class Submit extends AsyncTask<String, String, String> {
		String failure;

		public Submit(String progress, String failure) {
			// The progress dialog appears when the task is built, before execute is called;
			// onPostExecute dismisses it.
			Utils.showProcessDialog(BaseActivity.this, progress);
			this.failure = failure;
		}

		@Override
		protected String doInBackground(String... url) {
			try {
				return MySSLSocketFactory.getinfo_Get(url[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// A null result makes the JSONObject constructor throw in onPostExecute, which
				// leads to the failure text.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			Utils.dismissProcessDialog();
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("code") == 1) {
					onSuccess(json);
				} else {
					Utils.showToast(json.getString("msg"));
				}
			} catch (Exception e) {
				// Errors thrown by onSuccess end up here too and also show the failure text.
				e.printStackTrace();
				Utils.showToast(failure);
			}
		}

		public abstract void onSuccess(JSONObject json) throws Exception;
	}
	public class FinishCastReceiver extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			BaseActivity.this.finish();
		}


	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session here; onPause ends it before super.onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

}
