/*
 * Builds the order form from the item extra: the unit price comes from the item's JSON through
 * ArticleActivity.getPrice, the total follows every change of the amount, and the name, phone and
 * address come from the stored login. Without a login, LoginActivity opens first and the form is
 * filled on return; backing out of it closes this page. The address button opens
 * MyAddressListActivity, whose choice lands in defaultaddress, and submit validates the fields
 * before sending the order through Submit.
 */
package com.quametor.shj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quametor.entity.Listitem;
import com.quametor.loadimage.Utils;
import com.obrera.xianshi.R;
import com.utils.PerfHelper;
import com.utils.RegularUtils;

import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Orders the event in the extra "item": amount, contact and delivery address, at the event's
 * lowest discounted price. A user who is not logged in logs in first.
 */
public class PreBuyActivity extends BaseActivity {
	/**
	 * Always two decimals; e.g. 12.5 prints as 12.50.
	 */
	public static DecimalFormat df = new DecimalFormat("0.00");
	/** the address the order goes to, as the address JSON; "" when none is chosen */
	public static String defaultaddress = "";
	/**
	 * Lets onActivityResult tell a login left unfinished from other results.
	 */
	static final int REQUEST_LOGIN = 12000;

	Listitem item;
	/**
	 * Stays 0 when the price can't be read, so the total then shows 0.00.
	 */
	double price;
	EditText prebuy_amount, prebuy_name, prebuy_phone;
	TextView prebuy_address, prebuy_total;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prebuy);
		showBackBar("确认订单");

		item = (Listitem) getIntent().getSerializableExtra("item");
		prebuy_amount = (EditText) findViewById(R.id.prebuy_amount);
		prebuy_name = (EditText) findViewById(R.id.prebuy_name);
		prebuy_phone = (EditText) findViewById(R.id.prebuy_phone);
		prebuy_address = (TextView) findViewById(R.id.prebuy_address);
		prebuy_total = (TextView) findViewById(R.id.prebuy_total);
		((TextView) findViewById(R.id.prebuy_title)).setText(item.title);
		// Any JSON or number error is caught and leaves price at 0.
		try {
			JSONObject obj = ArticleActivity.getPrice(new JSONObject(item.des).getString("price"));
			if (obj.has("price")) {
				price = Double.parseDouble(obj.getString("price"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.prebuy_price)).setText("单价: " + df.format(price));
		prebuy_amount.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Runs on every edit; e.g. price 25 and amount 3 show 75.00, and a blank amount
				// shows 0.00.
				prebuy_total.setText("合计: " + df.format(price * amount()));
			}
		});
		// Set after the watcher is attached so the total for one item shows at once.
		prebuy_amount.setText("1");

		// An empty stored user id means nobody is logged in.
		if ("".equals(PerfHelper.getStringData(InitActivity.LOGIN_USER_ID_KEY))) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("choise", 1);
			startActivityForResult(intent, REQUEST_LOGIN);
		} else {
			fillUser();
		}
	}

	public void fillUser() {
		prebuy_name.setText(PerfHelper.getStringData(InitActivity.LOGIN_USER_NAME_KEY));
		prebuy_phone.setText(PerfHelper.getStringData(InitActivity.LOGIN_USER_PHONE_KEY));
		// The chosen address is stored per user, under the selection key followed by the user id.
		defaultaddress = PerfHelper.getStringData(MyAddressListActivity.SELECT_ADDRESS_KEY + PerfHelper.getStringData(InitActivity.LOGIN_USER_ID_KEY));
		showAddress();
	}

	public void showAddress() {
		// An empty defaultaddress, or one without address_name, makes the parse throw and shows
		// the prompt instead.
		try {
			prebuy_address.setText(new JSONObject(defaultaddress).getString("address_name"));
		} catch (Exception e) {
			prebuy_address.setText("请选择收货地址");
		}
	}

	int amount() {
		// Anything that isn't a whole number, an empty field included, counts as 0, which submit
		// rejects.
		try {
			return Integer.parseInt(prebuy_amount.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code decides: 120001 refills the user fields and 10001 brings an address JSON
		// in the extra "choise"; any other result for the login request closes the page.
		if (resultCode == 120001) {
			fillUser();
		} else if (resultCode == 10001) {
			defaultaddress = data.getStringExtra("choise");
			showAddress();
		} else if (requestCode == REQUEST_LOGIN) {
			// back from the login page without logging in
			finish();
		}
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.prebuy_address:
			Intent intent = new Intent();
			intent.setClass(this, MyAddressListActivity.class);
			intent.putExtra("selected", true);
			startActivityForResult(intent, 10001);
			overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			break;
		case R.id.prebuy_submit:
			// The checks run in order and stop at the first that fails, each with its own toast.
			if (amount() < 1) {
				Utils.showToast("请正确输入购买数量");
			} else if ("".equals(prebuy_name.getText().toString())) {
				Utils.showToast("请输入联系人姓名");
			} else if (!RegularUtils.checkPhone(prebuy_phone.getText().toString())) {
				Utils.showToast("请正确输入您的联系电话");
			} else if ("".equals(defaultaddress)) {
				Utils.showToast("请选择收货地址");
			} else {
				try {
					new Submit("正在提交订单...", "订单提交失败") {
						@Override
						public void onSuccess(JSONObject json) {
							Utils.showToast("订单已提交");
							finish();
							overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
						}
					}.execute("http://api.shop.example/api/addorder/?userid=" + PerfHelper.getStringData(InitActivity.LOGIN_USER_ID_KEY)
							+ "&eventid=" + item.nid + "&amount=" + amount() + "&name=" + URLEncoder.encode(prebuy_name.getText().toString(), "utf-8")
							+ "&phone=" + prebuy_phone.getText().toString() + "&address_id=" + new JSONObject(defaultaddress).getString("id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
