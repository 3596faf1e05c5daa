package com.quametor.shj.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quametor.loadimage.Utils;
import com.obrera.xianshi.R;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Changes the logged-in user's name on the server and keeps the new one.
 */
public class UserNameUpdateActivity extends BaseActivity {
	EditText update_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_username_update);
		showBackBar("修改昵称");
		update_name = (EditText) findViewById(R.id.update_name);
		update_name.setText(PerfHelper.getStringData(InitActivity.LOGIN_USER_NAME_KEY));
	}

	@Override
	public void things(View view) {
		if (view.getId() == R.id.update_btn) {
			if ("".equals(update_name.getText().toString())) {
				Utils.showToast("请正确输入您的昵称");
			} else {
				new NameSubmit().execute(update_name.getText().toString());
			}
		}
	}

	public class NameSubmit extends AsyncTask<String, String, String> {
		public NameSubmit() {
			Utils.showProcessDialog(UserNameUpdateActivity.this, "正在保存...");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return MySSLSocketFactory.getinfo_Get("http://api.events.example/user/changename?userid="
						+ PerfHelper.getStringData(InitActivity.LOGIN_USER_ID_KEY) + "&name=" + URLEncoder.encode(params[0], "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			Utils.dismissProcessDialog();
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("code") == 1) {
					PerfHelper.setInfo(InitActivity.LOGIN_USER_NAME_KEY, json.getJSONObject("data").getString("name"));
					Utils.showToast("修改成功");
					finish();
				} else {
					Utils.showToast(json.getString("msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showToast("修改失败");
			}
		}
	}
}
