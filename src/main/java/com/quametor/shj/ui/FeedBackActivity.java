/*
 * Feedback screen that takes free text and a phone number. On send, non-empty text is recorded as
 * an analytics event together with the stored login user id and name, then a toast shows and the
 * screen closes. The feedback is passed only as the attributes of that event. Leaving the screen
 * hides the soft keyboard.
 */
package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.loadimage.Utils;
import com.obrera.xianshi.R;
import com.umeng.analytics.MobclickAgent;
import com.utils.PerfHelper;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity {

	ActionBar ab;

	EditText backinfo;
	EditText comment_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);
		comment_phone=(EditText) findViewById(R.id.comment_phone);
		backinfo = (EditText) findViewById(R.id.comment_article);
		configActionBar();
	}

	@SuppressLint("NewApi")
	public void configActionBar() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().show();
			ab = getSupportActionBar();
			ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_action_bar_bg));
			ab.setTitle("侧耳倾听");
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
				break;
			default:
				break;
		}
		return true;
	};

	@Override
	public void things(View view) {

		switch (view.getId()) {

			case R.id.send_btn:
				String info = backinfo.getText().toString();
				// Only an exactly empty string is refused; text made of spaces passes.
				if ("".equals(info)) {
					Utils.showToast("来点只言自语");
				}
				else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("info", info);
					// User id and name come from stored preference keys and go into the event as
					// read.
					map.put("uid", PerfHelper.getStringData("login_user_id_key"));
					map.put("name", PerfHelper.getStringData("login_user_name_key"));
					map.put("phone", comment_phone.getText().toString());
					MobclickAgent.onEvent(this, "event_feedback", map);
					Utils.showToast("发送成功");
					finish();
					overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		// The keyboard is hidden using the feedback field's window token before the screen pauses,
		// so it does not stay up after the screen closes.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(backinfo.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.onPause();
	};

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back closes with the back animation and returns true, so the superclass never sees the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
