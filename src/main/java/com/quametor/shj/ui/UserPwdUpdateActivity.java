/*
 * The phone extra picks the flow: with it, the old-password field is hidden and the request
 * carries the phone and the URL-encoded check code; without it, the request carries the stored
 * user id and the MD5 of the old password. Either way, the new password goes as its MD5 hash to
 * the changepassword service through Submit.
 */
package com.quametor.shj.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quametor.loadimage.Utils;
import com.obrera.xianshi.R;
import com.utils.MD5Util;
import com.utils.PerfHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Sets a new password: with the extras "phone" and "checkcode" (a code FindPwdActivity verified)
 * for a forgotten one, otherwise for the logged-in user after the old password.
 */
public class UserPwdUpdateActivity extends BaseActivity {
	EditText update_old_pwd, update_new_pwd;
	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userpwd_update);
		showBackBar("修改密码");
		update_old_pwd = (EditText) findViewById(R.id.update_old_pwd);
		update_new_pwd = (EditText) findViewById(R.id.update_new_pwd);
		phone = getIntent().getStringExtra("phone");
		// A non-null phone marks the forgotten-password flow for the whole activity.
		if (phone != null) {
			update_old_pwd.setVisibility(View.GONE);
		}
	}

	@Override
	public void things(View view) {
		if (view.getId() == R.id.update_btn) {
			// The old password is needed only in the logged-in flow.
			if (phone == null && "".equals(update_old_pwd.getText().toString())) {
				Utils.showToast("请输入原密码");
			} else if ("".equals(update_new_pwd.getText().toString())) {
				Utils.showToast("请正确设置您的密码");
			} else {
				try {
					// Hashed once here so the copy stored on success is the same value the server
					// got.
					final String password = MD5Util.MD5(update_new_pwd.getText().toString());
					String data = phone != null ? "phone=" + phone + "&checkcode=" + URLEncoder.encode(getIntent().getStringExtra("checkcode"), "utf-8")
							: "userid=" + PerfHelper.getStringData(InitActivity.LOGIN_USER_ID_KEY) + "&oldpassword="
									+ MD5Util.MD5(update_old_pwd.getText().toString());
					new Submit("正在保存...", "修改失败") {
						@Override
						public void onSuccess(JSONObject json) {
							if (phone == null) {
								// MyAddressListActivity signs in again with it
								PerfHelper.setInfo("login_pwd", password);
							}
							Utils.showToast("修改成功");
							finish();
						}
					}.execute("http://api.events.example/user/changepassword?" + data + "&password=" + password);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
