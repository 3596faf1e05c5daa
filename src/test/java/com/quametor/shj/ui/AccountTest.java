/*
 * Walks the account flows against the backend: login, registration and password recovery with SMS
 * check codes read from the server log, then the profile page and the address list. Login state
 * lives in PerfHelper settings, so signedIn writes it directly instead of going through the login
 * screen. serverLogin asks the server what it now stores, so each change is checked both on screen
 * and on the server. PersonalCenterTest also uses the public static helpers.
 */
package com.quametor.shj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrera.xianshi.R;
import com.quametor.AppTestCase;
import com.utils.MD5Util;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestCase {
	/**
	 * The seeded user's phone; its password is 123456.
	 */
	public static final String PHONE = "13800138000";

	/** FrameActivity showing the 我 tab. */
	public static ActivityController<FrameActivity> meTab() {
		// setup brings the activity to resumed and visible. The tab is switched by clicking the
		// view tagged setting and idling so the switch takes effect.
		ActivityController<FrameActivity> c = Robolectric.buildActivity(FrameActivity.class).setup();
		c.get().getWindow().getDecorView().findViewWithTag("setting").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The seeded user, stored as LoginActivity stores a login. */
	public static void signedIn() {
		loggedIn("1", "测试用户", PHONE);
		// The password is stored as its MD5 hash, the same form the login request sends.
		PerfHelper.setInfo("login_name", PHONE);
		PerfHelper.setInfo("login_pwd", MD5Util.MD5("123456"));
	}

	public static JSONObject serverLogin(String phone, String password) throws Exception {
		// The server's login answer as JSON: code is 1 for a good login, and data holds the stored
		// user with its name, headphoto and addresses.
		return new JSONObject(MySSLSocketFactory.getinfo_Get("http://api.events.example/user/login?phone=" + phone + "&password="
				+ MD5Util.MD5(password)));
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The result arrives on a worker thread, so callers wait on a toast or on the activity
	 * finishing.
	 */
	static void login(LoginActivity login, String phone, String password) {
		type(login, R.id.user_name, phone);
		type(login, R.id.user_pwd, password);
		click(login, R.id.login_btn);
	}

	/** Hands the result of the screen the other started back to it, as the system would. */
	static void returnTo(Activity from, Activity to) {
		// The result code and intent that from set go to to, keyed by from's starting intent so
		// Robolectric can match them to the request that started it.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void loginStoresUserAndAddressesAndMeShowsName() throws Exception {
		ActivityController<FrameActivity> c = meTab();
		click(c.get(), R.id.user_part_1);
		final LoginActivity login = next(c.get(), LoginActivity.class);
		// The tab is paused while login is in front; resuming it at the end makes it show the
		// stored name.
		c.pause();
		login(login, PHONE, "123456");
		waitFor(() -> login.isFinishing());
		assertEquals("1", PerfHelper.getStringData(InitActivity.LOGIN_USER_ID_KEY));
		assertEquals("测试用户", PerfHelper.getStringData(InitActivity.LOGIN_USER_NAME_KEY));
		assertEquals(PHONE, PerfHelper.getStringData(InitActivity.LOGIN_USER_PHONE_KEY));
		assertEquals("", PerfHelper.getStringData(InitActivity.LOGIN_USER_PHOTO_KEY));
		assertEquals("test@events.example", PerfHelper.getStringData(InitActivity.LOGIN_USER_EMAIL_KEY));
		// Addresses are kept under keys ending in the user id, here 1: one address in all, and the
		// one with id 1 chosen.
		assertEquals(1, new JSONArray(PerfHelper.getStringData("all_address_key1")).length());
		assertEquals("1", new JSONObject(PerfHelper.getStringData("select_address_key1")).getString("id"));
		c.resume();
		assertEquals("测试用户", text(c.get(), R.id.user_name));
	}

	@Test
	public void loginRefusesEmptyPasswordAndWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty password and a wrong one give different toasts. The button stays visible and no
		// user id is stored.
		login(login, PHONE, "");
		waitForToast("请正确输入手机号或密码");
		login(login, PHONE, "654321");
		waitForToast("手机号或密码错误");
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
		assertEquals("", PerfHelper.getStringData(InitActivity.LOGIN_USER_ID_KEY));
	}

	@Test
	public void registerWithCheckCodeThenLogIn() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.regist_btn);
		final RegistActivity reg = next(login, RegistActivity.class);
		type(reg, R.id.regist_phone, "13912345678");
		click(reg, R.id.regist_btn);
		// The first press sends the check code, and the button then reads 确定 for the code step.
		waitFor(() -> "确定".equals(text(reg, R.id.regist_btn)));
		// The countdown starts at 60 and drops by one for each second of looper time: 59 after one
		// second, and after 60 seconds the ask-again link shows.
		assertEquals("接收信息大约还需60秒", text(reg, R.id.regist_phone_time));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("接收信息大约还需59秒", text(reg, R.id.regist_phone_time));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("收不到验证码?", text(reg, R.id.regist_phone_time));
		// asks for a new code
		click(reg, R.id.regist_phone_time);
		// Asking again restarts the countdown at 60 and sends a second SMS, so the server log
		// holds two lines for this phone.
		waitFor(() -> text(reg, R.id.regist_phone_time).endsWith("60秒"));
		assertEquals(2, serverLog.stream().filter(l -> l.startsWith("SMS to 13912345678")).count());

		// The code is typed into the same field as the phone; checkCode returns the last code
		// sent, which is the second one.
		type(reg, R.id.regist_phone, checkCode("13912345678"));
		click(reg, R.id.regist_btn);
		// After a right code the button reads 注册, and the name and password fields are filled
		// next.
		waitFor(() -> "注册".equals(text(reg, R.id.regist_btn)));
		type(reg, R.id.regist_name, "新用户");
		type(reg, R.id.regist_pwd, "abc123");
		click(reg, R.id.regist_btn);
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());

		// The login screen that opened registration is still there and accepts the new account.
		login(login, "13912345678", "abc123");
		waitFor(() -> login.isFinishing());
		assertEquals("新用户", PerfHelper.getStringData(InitActivity.LOGIN_USER_NAME_KEY));
	}

	@Test
	public void registerRefusesBadPhoneWrongCodeEmptyFieldsAndTakenPhone() throws Exception {
		final RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Ten digits, one short of a phone number, fail the phone check.
		type(reg, R.id.regist_phone, "1380013800");
		click(reg, R.id.regist_btn);
		waitForToast("请正确输入您的联系电话");
		type(reg, R.id.regist_phone, PHONE);
		click(reg, R.id.regist_btn);
		waitFor(() -> "确定".equals(text(reg, R.id.regist_btn)));
		type(reg, R.id.regist_phone, "1");
		click(reg, R.id.regist_btn);
		waitForToast("验证码输入错误");
		type(reg, R.id.regist_phone, checkCode(PHONE));
		click(reg, R.id.regist_btn);
		waitFor(() -> "注册".equals(text(reg, R.id.regist_btn)));
		// A missing name and a missing password are each refused in turn. The last press reaches
		// the server, which refuses the seeded phone as already registered.
		click(reg, R.id.regist_btn);
		waitForToast("请正确输入您的昵称");
		type(reg, R.id.regist_name, "又一个");
		click(reg, R.id.regist_btn);
		waitForToast("请正确设置您的密码");
		type(reg, R.id.regist_pwd, "abc123");
		click(reg, R.id.regist_btn);
		waitForToast("该手机号已注册");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void findPasswordByCheckCodeSetsNewPassword() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.find_pwd_btn);
		final FindPwdActivity find = next(login, FindPwdActivity.class);
		type(find, R.id.regist_phone, PHONE);
		click(find, R.id.regist_btn);
		waitFor(() -> "确定".equals(text(find, R.id.regist_btn)));
		type(find, R.id.regist_phone, "1");
		click(find, R.id.regist_btn);
		waitForToast("验证码输入错误");
		type(find, R.id.regist_phone, checkCode(PHONE));
		click(find, R.id.regist_btn);
		waitFor(() -> find.isFinishing());
		// FindPwdActivity finishes and starts UserPwdUpdateActivity, with the old password field
		// hidden.
		UserPwdUpdateActivity update = next(find, UserPwdUpdateActivity.class);
		assertEquals(View.GONE, update.findViewById(R.id.update_old_pwd).getVisibility());
		type(update, R.id.update_new_pwd, "654321");
		click(update, R.id.update_btn);
		waitForToast("修改成功");
		assertTrue(update.isFinishing());

		// The old password is now refused and the new one accepted.
		login(login, PHONE, "123456");
		waitForToast("手机号或密码错误");
		login(login, PHONE, "654321");
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void profileShowsUserChangesNameAndPasswordOpensAddressesAndLogsOut() throws Exception {
		signedIn();
		// With a photo address stored, the profile loads the avatar from the server.
		PerfHelper.setInfo(InitActivity.LOGIN_USER_PHOTO_KEY, "http://img.events.example/photos/head.png");
		ActivityController<FrameActivity> frame = meTab();
		click(frame.get(), R.id.user_part_1);
		Intent open = shadowOf(frame.get()).getNextStartedActivity();
		assertEquals(RePwdActivity.class.getName(), open.getComponent().getClassName());
		// With a login stored, the entry opens RePwdActivity; its controller is kept so the page
		// can be paused and resumed later.
		ActivityController<RePwdActivity> c = Robolectric.buildActivity(RePwdActivity.class, open).setup();
		final RePwdActivity profile = c.get();
		assertEquals("测试用户", text(profile, R.id.user_name));
		// the avatar comes from the server, cut to the background's size less 13dp
		waitFor(() -> ((ImageView) profile.findViewById(R.id.init_logo)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.init_logo)).getDrawable()).getBitmap().getWidth() == 107);

		click(profile, R.id.user_name);
		UserNameUpdateActivity name = next(profile, UserNameUpdateActivity.class);
		assertEquals("测试用户", text(name, R.id.update_name));
		type(name, R.id.update_name, "新名字");
		click(name, R.id.update_btn);
		waitForToast("修改成功");
		assertTrue(name.isFinishing());
		// Pausing and resuming makes the profile read the stored name again.
		c.pause().resume();
		assertEquals("新名字", text(profile, R.id.user_name));
		assertEquals("新名字", serverLogin(PHONE, "123456").getJSONObject("data").getString("name"));

		click(profile, R.id.user_pwd);
		UserPwdUpdateActivity pwd = next(profile, UserPwdUpdateActivity.class);
		// Reached from the profile, the editor shows the old password field, unlike the recovery
		// path.
		assertEquals(View.VISIBLE, pwd.findViewById(R.id.update_old_pwd).getVisibility());
		type(pwd, R.id.update_old_pwd, "111111");
		type(pwd, R.id.update_new_pwd, "abcdef");
		click(pwd, R.id.update_btn);
		waitForToast("原密码错误");
		type(pwd, R.id.update_old_pwd, "123456");
		click(pwd, R.id.update_btn);
		waitForToast("修改成功");
		// Code 1 for a login with the new password shows the change reached the server.
		assertEquals(1, serverLogin(PHONE, "abcdef").getInt("code"));

		// the address list signs in again with the new password
		click(profile, R.id.user_address);
		final ListView list = next(profile, MyAddressListActivity.class).mListView;
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		// On the profile, the view with id login_btn logs out: it clears the stored user id and
		// closes the page.
		click(profile, R.id.login_btn);
		assertEquals("", PerfHelper.getStringData(InitActivity.LOGIN_USER_ID_KEY));
		assertTrue(profile.isFinishing());
	}

	/** Holds a finger on the list's row, as long as a long press takes. */
	static void longPress(ListView list, int position) {
		// getChildAt counts visible children, so it matches the adapter position only while the
		// list sits at its top.
		View row = list.getChildAt(position);
		// The centre of the row, in the list's coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of looper time is longer than the long-press timeout, so the list fires its
		// long click before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	static String row(ListView list, int position) {
		// The row is drawn anew from the adapter, so it reflects the adapter's current data rather
		// than a child view that may not have been refreshed.
		return screenText(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void addressesAddEditChooseDefaultAndDelete() throws Exception {
		signedIn();
		final MyAddressListActivity addresses = Robolectric.buildActivity(MyAddressListActivity.class).setup().get();
		final ListView list = addresses.mListView;
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		// Menu item 0 opens the editor for a new address.
		addresses.onMenuItemSelected(0, menu(addresses).getItem(0));
		final MyAddressEditActivity add = next(addresses, MyAddressEditActivity.class);
		type(add, R.id.address_name, "李四");
		type(add, R.id.address_phone, "13900000002");
		type(add, R.id.address_addinfo, "北京市朝阳区");
		click(add, R.id.address_btn);
		waitFor(() -> add.isFinishing());
		// The editor's result is handed back by hand, and the list reloads on it.
		returnTo(add, addresses);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("默认地址\n李四\n13900000002\n北京市朝阳区\n", row(list, 1));

		// Clicking row 1 opens the editor filled with that address.
		list.performItemClick(list.getChildAt(1), 1, 1);
		final MyAddressEditActivity edit = next(addresses, MyAddressEditActivity.class);
		assertEquals("李四", text(edit, R.id.address_name));
		type(edit, R.id.address_addinfo, "上海市徐汇区");
		click(edit, R.id.address_btn);
		waitFor(() -> edit.isFinishing());
		returnTo(edit, addresses);
		waitFor(() -> row(list, 1).endsWith("上海市徐汇区\n"));

		// The check box in row 1 makes that address the default: on the server its default becomes
		// 1 and the first address's becomes 0.
		list.getChildAt(1).findViewById(R.id.address_checked).performClick();
		waitForToast("设置成功");
		JSONArray onServer = serverLogin(PHONE, "123456").getJSONObject("data").getJSONArray("address");
		assertEquals("上海市徐汇区 1, 0", onServer.getJSONObject(1).getString("address_name") + " "
				+ onServer.getJSONObject(1).getString("default") + ", " + onServer.getJSONObject(0).getString("default"));

		longPress(list, 0);
		// A long press must not also open the editor, so no activity may have been started.
		assertEquals(null, shadowOf(addresses).getNextStartedActivity());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除地址信息吗?", shadowOf(confirm).getMessage());
		// Confirming deletes row 0, the seeded address, which leaves only the one added here on
		// the server.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		assertEquals(1, list.getAdapter().getCount());
		onServer = serverLogin(PHONE, "123456").getJSONObject("data").getJSONArray("address");
		assertEquals(1, onServer.length());
		assertEquals("李四", onServer.getJSONObject(0).getString("name"));
	}

	@Test
	public void addressEditRefusesEmptyNameBadPhoneAndEmptyAddress() throws Exception {
		signedIn();
		// The flag "add" opens an empty editor for a new address.
		MyAddressEditActivity add = Robolectric.buildActivity(MyAddressEditActivity.class, new Intent().putExtra("flag", "add"))
				.setup().get();
		click(add, R.id.address_btn);
		waitForToast("联系人姓名不能为空，请正确输入联系人姓名");
		type(add, R.id.address_name, "李四");
		// Ten digits again fail the phone check.
		type(add, R.id.address_phone, "1390000000");
		click(add, R.id.address_btn);
		waitForToast("号码错误，请正确输入您的联系电话");
		type(add, R.id.address_phone, "13900000002");
		click(add, R.id.address_btn);
		waitForToast("居住地址不能为空，请正确输入您的居住地址");
		// Each refusal keeps the editor open.
		assertFalse(add.isFinishing());
	}
}
