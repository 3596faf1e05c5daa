/*
 * Prefills the field with the stored name; the update button sends the new name, URL-encoded, with
 * the stored user id to the changename service through Submit.
 */
package com.quametor.shj.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quametor.loadimage.Utils;
import com.obrera.xianshi.R;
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
			// Only an empty field is refused; a name made of spaces alone is sent.
			if ("".equals(update_name.getText().toString())) {
				Utils.showToast("请正确输入您的昵称");
			} else {
				try {
					new Submit("正在保存...", "修改失败") {
						@Override
						public void onSuccess(JSONObject json) throws Exception {
							// The stored name comes from data.name in the answer, not from the
							// field; if that is missing, onSuccess throws before the toast and
							// finish.
							PerfHelper.setInfo(InitActivity.LOGIN_USER_NAME_KEY, json.getJSONObject("data").getString("name"));
							Utils.showToast("修改成功");
							finish();
						}
					}.execute("http://api.events.example/user/changename?userid=" + PerfHelper.getStringData(InitActivity.LOGIN_USER_ID_KEY)
							+ "&name=" + URLEncoder.encode(update_name.getText().toString(), "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
