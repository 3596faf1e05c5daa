/*
 * Collects a custom request: name, gender, age, phone, email, city, free text and one pick from
 * each of three single-choice image groups, then posts them in the background. things_1, things_2
 * and things_3 store the tapped ImageView of each group in old_view_1 to old_view_3, and things
 * reads their tags when the send button is pressed. SubmitInfo shows a progress dialog when it is
 * built and fetches the reply off the UI thread. Its onPostExecute closes the dialog, then either
 * finishes the screen or shows a failure toast. initView turns the three fixed groups from getData
 * into rows inside search_item_content.
 */
package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.entity.Data;
import com.quametor.entity.part;
import com.quametor.loadimage.Utils;
import com.obrera.xianshi.R;
import com.utils.MySSLSocketFactory;
import com.utils.RegularUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CustomActivity extends BaseActivity {

	ActionBar ab;

	EditText custom_name;

	RadioGroup custom_gender;

	EditText custom_age;

	EditText custom_phone;

	EditText custom_email;

	EditText custom_address;

	EditText custom_spa_edit;

	/**
	 * A titled group of parts. getData fills both fields, and initView reads the name as the row
	 * title and each part as one item.
	 */
	public class Info {

		public String name;

		ArrayList<part> parts;
	}

	/**
	 * The image last tapped in each of three single-choice groups. Each stays null until its group
	 * is tapped, and things then sends an empty string for that group's field.
	 */
	ImageView old_view_1;
	ImageView old_view_2;
	ImageView old_view_3;

	/**
	 * Container that initView appends one inflated row per group to.
	 */
	LinearLayout search_item_content;

	/**
	 * The content view must be set before any findViewById call. findView must run before things,
	 * which reads every EditText and the RadioGroup it stores.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_custom);
		search_item_content = (LinearLayout) findViewById(R.id.search_item_content);
		configActionBar();
		findView();
	}

	public void findView() {

		custom_name = (EditText) findViewById(R.id.custom_name);

		custom_gender = (RadioGroup) findViewById(R.id.custom_gender);

		custom_age = (EditText) findViewById(R.id.custom_age);

		custom_phone = (EditText) findViewById(R.id.custom_phone);

		custom_email = (EditText) findViewById(R.id.custom_email);

		custom_address = (EditText) findViewById(R.id.custom_address);

		custom_spa_edit = (EditText) findViewById(R.id.custom_spa_edit);

	}

	@SuppressLint("NewApi")
	public void configActionBar() {
		// getSupportActionBar can return null, and then all styling is skipped, leaving ab unset.
		if (getSupportActionBar() != null) {
			getSupportActionBar().show();
			ab = getSupportActionBar();
			ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_action_bar_bg));
			ab.setTitle("高级定制");
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			// Hides the home icon but keeps the up arrow; onOptionsItemSelected handles its press
			// as android.R.id.home.
			ab.setDisplayShowHomeEnabled(false);
		}
	}

	/**
	 * For each group from getData, inflates a row, titles it with the group name and adds one item
	 * view per part, showing part_name and tagged with part_sa. For example, the first group
	 * yields a row with eight items.
	 */
	public void initView() {
		Data data = getData();
		for (int i = 0; i < data.list.size(); i++) {
			Info info = (Info) data.list.get(i);

			LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listitem_custom, null);
			TextView title = (TextView) item.findViewById(R.id.subscription_items_title);
			title.setText(info.name);
			
			LinearLayout tgv = (LinearLayout) item.findViewById(R.id.subscription_items_content);

			int count = info.parts.size();

			// One params object is shared by every item TextView of the row: full parent width,
			// height wrapping the text.
			FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			for (int j = 0; j < count; j++) {
				final part p = info.parts.get(j);
				View content = LayoutInflater.from(this).inflate(R.layout.listitem_custom_item, null);
				TextView tv = (TextView) content.findViewById(R.id.subscription_item);
				content.findViewById(R.id.subscription_item_selected_flag);
				tv.setText(p.part_name);
				tv.setTag(p.part_sa);
				tv.setLayoutParams(vlp);
				tgv.addView(content);
			}
			
			search_item_content.addView(item);
		}
	}

	/**
	 * Builds the three groups by loop index, with eight, nine and three parts in turn. The part_sa
	 * values repeat inside and across groups, so a value alone does not identify a part.
	 */
	public Data getData() {

		Data data = new Data();

		for (int i = 0; i < 3; i++) {

			Info info = new Info();
			ArrayList<part> parts = new ArrayList<part>();
			info.parts = parts;

			if (i == 0) {
				info.name = "闲时光";
				part part1 = new part();
				part1.part_name = "社交";
				part1.part_sa = "7";
				info.parts.add(part1);

				part part2 = new part();
				part2.part_name = "手作";
				part2.part_sa = "13";
				info.parts.add(part2);

				part part3 = new part();
				part3.part_name = "运动";
				part3.part_sa = "14";
				info.parts.add(part3);

				part part4 = new part();
				part4.part_name = "料理";
				part4.part_sa = "18";
				info.parts.add(part4);

				part part5 = new part();
				part5.part_name = "亲子体验";
				part5.part_sa = "8";
				info.parts.add(part5);

				part part6 = new part();
				part6.part_name = "赏味";
				part6.part_sa = "9";
				info.parts.add(part6);

				part part7 = new part();
				part7.part_name = "学习";
				part7.part_sa = "10";
				info.parts.add(part7);

				part part8 = new part();
				part8.part_name = "精心";
				part8.part_sa = "10";
				info.parts.add(part8);

			} else if (i == 1) {
				info.name = "闲格调";
				part part1 = new part();
				part1.part_name = "酷炫";
				part1.part_sa = "7";
				info.parts.add(part1);

				part part2 = new part();
				part2.part_name = "惬意";
				part2.part_sa = "13";
				info.parts.add(part2);

				part part3 = new part();
				part3.part_name = "雅韵";
				part3.part_sa = "14";
				info.parts.add(part3);

				part part4 = new part();
				part4.part_name = "勇敢";
				part4.part_sa = "18";
				info.parts.add(part4);

				part part5 = new part();
				part5.part_name = "纯质";
				part5.part_sa = "8";
				info.parts.add(part5);

				part part6 = new part();
				part6.part_name = "温润";
				part6.part_sa = "9";
				info.parts.add(part6);

				part part7 = new part();
				part7.part_name = "幸福";
				part7.part_sa = "10";
				info.parts.add(part7);

				part part8 = new part();
				part8.part_name = "有趣";
				part8.part_sa = "10";
				info.parts.add(part8);

				part part9 = new part();
				part9.part_name = "乐活";
				part9.part_sa = "10";
				info.parts.add(part9);

			} else if (i == 2) {
				info.name = "闲城市";
				part part1 = new part();
				part1.part_name = "北京";
				part1.part_sa = "7";
				info.parts.add(part1);

				part part2 = new part();
				part2.part_name = "上海";
				part2.part_sa = "13";
				info.parts.add(part2);

				part part3 = new part();
				part3.part_name = "成都";
				part3.part_sa = "14";
				info.parts.add(part3);

			}
			// Groups are added in index order, so list position 0 to 2 matches the branch that
			// filled them.
			data.list.add(info);
		}

		return data;
	}

	/**
	 * The up arrow closes the screen with the back animation. Returning true marks every item,
	 * handled or not, as consumed.
	 */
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Handles the send button only. Phone is checked before email, and the first failing check
	 * shows a toast and returns before any parameter is built or request made.
	 */
	@Override
	public void things(View view) {

		switch (view.getId()) {

			case R.id.custom_send:
				String email = custom_email.getText().toString();
				String phone = custom_phone.getText().toString();

				if (!RegularUtils.checkPhone(phone)) {
					Utils.showToast("请正确填写您的手机号码");
					return;
				} else if (!RegularUtils.checkEmail(email)) {
					Utils.showToast("请正确填写您的常用邮箱");
					return;
				}

				// Order of the pairs: the three group picks, then the free text, then the personal
				// fields.
				List<NameValuePair> param = new ArrayList<NameValuePair>();

				String content = "";

				// The field value is the tapped image's tag as a string. With no pick in the group
				// it stays the empty string.
				if (old_view_1 != null) {
					content = old_view_1.getTag().toString();
				}
				param.add(new BasicNameValuePair("wrok", content));

				content = "";
				if (old_view_2 != null) {
					content = old_view_2.getTag().toString();
				}
				param.add(new BasicNameValuePair("need", content));

				content = "";
				if (old_view_3 != null) {
					content = old_view_3.getTag().toString();
				}
				param.add(new BasicNameValuePair("price", content));

				param.add(new BasicNameValuePair("other", custom_spa_edit.getText().toString()));

				// The default applies unless the custom_gender_h button is checked, which includes
				// the case where no button is checked.
				content = "男";
				if (custom_gender.getCheckedRadioButtonId() == R.id.custom_gender_h) {
					content = "女";
				}

				param.add(new BasicNameValuePair("username", custom_name.getText().toString()));

				param.add(new BasicNameValuePair("usersex", content));

				param.add(new BasicNameValuePair("userage", custom_age.getText().toString()));

				param.add(new BasicNameValuePair("city", custom_address.getText().toString()));

				param.add(new BasicNameValuePair("email", custom_email.getText().toString()));

				param.add(new BasicNameValuePair("phone", custom_phone.getText().toString()));

				// Each valid press starts a new task, and its constructor shows the progress
				// dialog at once, on this thread.
				new SubmitInfo(param).execute();

				break;
			default:
				break;
		}
	}

	/**
	 * Resets the previous pick to the normal drawable, then stores and highlights the tapped view.
	 * Tapping the same image again resets and re-highlights it, so it stays chosen. The view must
	 * be an ImageView or the cast throws.
	 */
	public void things_1(View view) {

		if (old_view_1 != null) {
			old_view_1.setImageResource(R.drawable.custom_check_btn_n);
		}
		old_view_1 = (ImageView) view;
		old_view_1.setImageResource(R.drawable.custom_check_btn_h);
	}

	/**
	 * Same single-choice swap as things_1, for the second group.
	 */
	public void things_2(View view) {

		if (old_view_2 != null) {
			old_view_2.setImageResource(R.drawable.custom_check_btn_n);
		}
		old_view_2 = (ImageView) view;
		old_view_2.setImageResource(R.drawable.custom_check_btn_h);
	}

	/**
	 * Same single-choice swap as things_1, for the third group.
	 */
	public void things_3(View view) {

		if (old_view_3 != null) {
			old_view_3.setImageResource(R.drawable.custom_check_btn_n);
		}
		old_view_3 = (ImageView) view;
		old_view_3.setImageResource(R.drawable.custom_check_btn_h);
	}

	/**
	 * Sends the prepared pairs. The varargs passed to execute are ignored; the list given to the
	 * constructor is the only input.
	 */
	public class SubmitInfo extends AsyncTask<String, String, String> {

		List<NameValuePair> param;

		public SubmitInfo(List<NameValuePair> param) {
			Utils.showProcessDialog(CustomActivity.this, "正在提交...");
			this.param = param;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String url = "http://events.example/api/custom_message/";

				// Apostrophes in the reply are replaced with a typographic quote. Any exception,
				// including a null reply, leaves result null.
				result = MySSLSocketFactory.getinfo(url, param).replaceAll("'", "‘");

			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Utils.dismissProcessDialog();
			try {
				// A null result makes JSONObject throw. That is caught below: the dialog closes, the
				// failure toast shows and the screen stays open.
				JSONObject obj = new JSONObject(result);
				// Success needs a "code" key holding the integer 1. Any other parseable reply
				// shows the failure toast and keeps the screen open.
				if (obj.has("code") && obj.getInt("code") == 1) {
					Utils.showToast("订制成功，我们会尽快发送到您的邮箱");
					finish();
					overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
				}
				else {
					Utils.showToast("提交失败");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Utils.showToast("提交失败");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Back closes the screen with the back animation, and the event is still passed on to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.init_back_in, R.anim.init_back_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
