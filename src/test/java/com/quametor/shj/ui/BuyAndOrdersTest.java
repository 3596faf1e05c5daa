/*
 * Robolectric tests of the buying flow from an event's detail page through PreBuyActivity to the
 * server's order record, and of the "my orders" list reached from the settings tab. forResult
 * plays the system's part for startActivityForResult: it takes the pending intent, builds the
 * target activity, runs a step on it, waits for it to finish and delivers its result back to the
 * caller. get() calls the same test server the app uses, to add data before a test or read it back
 * after one. Login state comes from loggedIn, or from a login page driven through forResult.
 */
package com.quametor.shj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obrera.xianshi.R;
import com.quametor.AppTestCase;
import com.quametor.shj.fragment.OrderListFragment;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class BuyAndOrdersTest extends AppTestCase {

	/**
	 * The path is appended to the API host, and the body must parse as one JSON object or the call
	 * throws.
	 */
	static JSONObject get(String path) throws Exception {
		return new JSONObject(MySSLSocketFactory.getinfo_Get("http://api.events.example" + path));
	}

	/**
	 * A Step may throw checked exceptions, so lambdas can call helpers such as waitFor directly.
	 */
	interface Step<T> {
		void on(T activity) throws Exception;
	}

	/** Runs the activity that the given one started for a result, as the system would, and hands the result back. */
	static <T extends Activity> void forResult(Activity from, Class<T> type, Step<T> step) throws Exception {
		// The next pending start-for-result must target the expected class, or the test fails
		// before building anything.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		final T activity = Robolectric.buildActivity(type, started.intent).setup().get();
		step.on(activity);
		// The wait ends only when the step has led the activity to finish, e.g. through a login
		// click, an item click or finish().
		waitFor(activity::isFinishing);
		// The result code and intent set by the finished activity are handed to the caller as the
		// system would do.
		shadowOf(from).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
	}

	static PreBuyActivity prebuy(String event) throws Exception {
		// prebuy opens the event's detail and presses its buy button, returning the order form it
		// starts.
		ArticleActivity article = ArticleActivityTest.open(event);
		article.findViewById(R.id.to_buy).performClick();
		return next(article, PreBuyActivity.class);
	}

	@Test
	public void buyLogsInFirstThenOrdersToChosenAddress() throws Exception {
		get("/user/addaddress?name=LI&address_name=ROOM2&phone=13900000000&userid=1");
		final PreBuyActivity buy = prebuy("10101");
		assertEquals("单价: 190.00", text(buy.getWindow().getDecorView(), R.id.prebuy_price));
		// With nobody logged in, the form first starts the login page for a result with "choise"
		// 1.
		forResult(buy, LoginActivity.class, login -> {
			assertEquals(1, login.getIntent().getIntExtra("choise", 0));
			login.user_name.setText("13800138000");
			login.user_pwd.setText("123456");
			login.findViewById(R.id.login_btn).performClick();
		});
		// After login the form is filled from the user's profile and address.
		assertEquals("测试用户|13800138000|北京市朝阳区建国路88号", buy.prebuy_name.getText() + "|" + buy.prebuy_phone.getText() + "|"
				+ buy.prebuy_address.getText());
		buy.prebuy_amount.setText("2");
		// The total is amount × unit price: 2 × 190 = 380.00.
		assertEquals("合计: 380.00", buy.prebuy_total.getText().toString());

		buy.prebuy_address.performClick();
		// Picking row 1 of the address list sends ROOM2 back to the form.
		forResult(buy, MyAddressListActivity.class, addresses -> {
			waitFor(() -> addresses.adapter != null && addresses.adapter.getCount() == 2);
			addresses.mListView.performItemClick(null, 1, 1);
		});
		assertEquals("ROOM2", buy.prebuy_address.getText().toString());
		buy.findViewById(R.id.prebuy_submit).performClick();
		waitForToast("订单已提交");
		assertTrue(buy.isFinishing());
		// The newest order of user 1 is read back from the server to check what was stored.
		JSONObject order = get("/api/searchorder/?key=user_id&data=1").getJSONArray("list").getJSONObject(0).getJSONObject("order");
		assertEquals("190|380|2|ROOM2|测试用户|未付款|待确认", order.getString("price") + "|" + order.getString("total") + "|"
				+ order.getString("amount") + "|" + order.getString("address") + "|" + order.getString("name") + "|"
				+ order.getString("order_pay_status") + "|" + order.getString("order_status"));
	}

	@Test
	public void buyLeavesWhenLoginIsAbandoned() throws Exception {
		PreBuyActivity buy = prebuy("10101");
		// Closing the login page without logging in also finishes the order form.
		forResult(buy, LoginActivity.class, login -> login.finish());
		assertTrue(buy.isFinishing());
	}

	@Test
	public void submitChecksAmountContactAddressAndServerAnswer() throws Exception {
		// Each case sets all three fields, so only one is wrong at a time. The checks run in
		// order: amount 0, empty name, bad phone, then no address.
		loggedIn("1", "测试用户", "13800138000");
		PreBuyActivity buy = prebuy("10106");
		View submit = buy.findViewById(R.id.prebuy_submit);
		String[][] cases = { { "0", "测试用户", "13800138000", "请正确输入购买数量" }, { "1", "", "13800138000", "请输入联系人姓名" },
				{ "1", "测试用户", "12345", "请正确输入您的联系电话" }, { "1", "测试用户", "13800138000", "请选择收货地址" } };
		for (String[] c : cases) {
			buy.prebuy_amount.setText(c[0]);
			buy.prebuy_name.setText(c[1]);
			buy.prebuy_phone.setText(c[2]);
			submit.performClick();
			waitForToast(c[3]);
		}
		// the address page hands back the chosen address; the server refuses an event without a set price
		JSONObject address = get("/user/login?phone=13800138000&password=e14fcd72fc01736928c70c08a0328de5").getJSONObject("data")
				.getJSONArray("address").getJSONObject(0);
		buy.prebuy_address.performClick();
		IntentForResult chooser = shadowOf(buy).getNextStartedActivityForResult();
		// The address picker is started with "selected" true, and the result code 10001 with a
		// "choise" extra holding the address JSON is what the form expects.
		assertTrue(chooser.intent.getBooleanExtra("selected", false));
		shadowOf(buy).receiveResult(chooser.intent, 10001, new Intent().putExtra("choise", address.toString()));
		submit.performClick();
		// Event 10106 has no set price, so the server refuses the order and the form stays open.
		waitForToast("该活动价格未定，暂不能预订");
		assertTrue(!buy.isFinishing());
	}

	static void myOrders(FrameActivity frame) {
		// The view tagged "setting" switches to the settings tab. Idling lets that fragment attach
		// before user_part_2 is clicked.
		frame.getWindow().getDecorView().findViewWithTag("setting").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		frame.findViewById(R.id.user_part_2).performClick();
	}

	static OrderListFragment orders(FrameActivity frame) throws Exception {
		myOrders(frame);
		OrdersActivity orders = next(frame, OrdersActivity.class);
		assertEquals("订单", orders.getSupportActionBar().getTitle());
		final OrderListFragment list = (OrderListFragment) orders.frag;
		// The list is ready when loading has ended and its spinner is no longer visible.
		waitFor(() -> !list.isloading && list.mLoading.getVisibility() != View.VISIBLE);
		return list;
	}

	@Test
	public void myOrdersListsOrdersAndOpensTheirDetails() throws Exception {
		loggedIn("1", "测试用户", "13800138000");
		// An order for two tickets of event 10101 is created on the server for user 1, and its id
		// is checked in the row.
		String id = get("/api/addorder/?userid=1&eventid=10101&amount=2&name=LI&phone=13900000000&address_id=1").getJSONObject("data")
				.getString("order_id");
		PerfHelper.setInfo(InitActivity.PARAM_CITY_ID, "101");
		OrderListFragment list = orders(Robolectric.buildActivity(FrameActivity.class).setup().get());
		assertEquals(1, list.mlistAdapter.getCount());
		String row = screenText(list.mlistAdapter.getView(0, null, list.mListview)).replace('\n', '|');
		assertTrue(row, row.startsWith("订单编号:" + id + "|下单时间:") && row.contains("|话剧《茶馆》|"));
		assertTrue(row, row.endsWith("|北京市东城区王府井大街22号 首都剧场|¥|380.00|2|未付款|待确认|"));

		// The position equals the header count, which is the first data row.
		list.mListview.performItemClick(null, list.mListview.getHeaderViewsCount(), 0);
		OrderInfoActivity info = next(list.getActivity(), OrderInfoActivity.class);
		String details = text(info.getWindow().getDecorView(), R.id.order_info);
		assertTrue(details, details.startsWith("订单编号: " + id + "\n活动: 话剧《茶馆》\n地点: 北京市东城区王府井大街22号 首都剧场\n活动时间: "));
		assertTrue(details, details.endsWith("\n数量: 2\n单价: 190\n合计: 380.00\n联系电话: 13900000000\n支付状态: 未付款\n订单状态: 待确认"));
	}

	@Test
	public void myOrdersSaysNoneOrAsksToLogIn() throws Exception {
		PerfHelper.setInfo(InitActivity.PARAM_CITY_ID, "101");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		myOrders(frame);
		// Without a login the orders entry opens the login page instead.
		next(frame, LoginActivity.class);

		// A newly registered user has no orders, so the list shows the empty notice.
		loggedIn(registerUser("13900000001", "abcdef", "新用户"), "新用户", "13900000001");
		OrderListFragment list = orders(frame);
		assertEquals(View.VISIBLE, list.nodatadefault.getVisibility());
		assertEquals("您还没有订单", text(list.nodatadefault, com.quametor.controll.R.id.nodatadefault_txt));
	}
}
