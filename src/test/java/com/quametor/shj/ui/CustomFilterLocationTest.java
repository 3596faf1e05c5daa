/*
 * Robolectric tests that drive the custom-request form, the filter screen, a position fix and the
 * launch-time keyword fetch through clicks, touch events and shadowed system services. They then
 * check toasts, activity results, stored preferences and what the in-memory server recorded. The
 * static helpers build FrameActivity with a city, walk view trees, fill the form and drag the
 * price bar. customs() reaches into the server's accounts by reflection to read the stored custom
 * requests. Each test builds its own activities, and results that arrive later are awaited with
 * the base class's waitFor and waitForToast rather than asserted at once.
 */
package com.quametor.shj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrera.xianshi.R;
import com.quametor.AppTestCase;
import com.quametor.app.ShareApplication;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class CustomFilterLocationTest extends AppTestCase {

	/**
	 * Stores city id "101" before building, so FrameActivity starts with a chosen city; setup()
	 * runs the whole create, start and resume lifecycle.
	 */
	static FrameActivity frame() {
		PerfHelper.setInfo(InitActivity.PARAM_CITY_ID, "101");
		return Robolectric.buildActivity(FrameActivity.class).setup().get();
	}

	/** The custom requests the server stored. */
	@SuppressWarnings("unchecked")
	List<Map<String, String>> customs() throws Exception {
		// Fields are looked up by name, so renaming accounts or customs in the server classes
		// fails here at run time with NoSuchFieldException instead of at compile time. Field.get
		// hands back the server's own list, not a copy.
		Field accounts = server.getClass().getDeclaredField("accounts");
		accounts.setAccessible(true);
		Field customs = accounts.getType().getDeclaredField("customs");
		customs.setAccessible(true);
		return (List<Map<String, String>>) customs.get(accounts.get(server));
	}

	/**
	 * Depth-first, parent before children, so the list follows layout order; the tests index
	 * pictures by that order.
	 */
	static void collect(View v, List<ImageView> pictures) {
		if (v instanceof ImageView) {
			pictures.add((ImageView) v);
		}
		// The instanceof test sits in the loop condition, so a leaf view runs zero iterations and
		// is never cast to ViewGroup.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), pictures);
		}
	}

	/**
	 * Every form field except phone and email gets a fixed value, so tests vary only the two that
	 * are validated. Calling it again overwrites all six fields.
	 */
	static void fill(CustomActivity custom, String phone, String email) {
		((EditText) custom.findViewById(R.id.custom_name)).setText("王小明");
		((EditText) custom.findViewById(R.id.custom_age)).setText("28");
		((EditText) custom.findViewById(R.id.custom_phone)).setText(phone);
		((EditText) custom.findViewById(R.id.custom_email)).setText(email);
		((EditText) custom.findViewById(R.id.custom_address)).setText("成都");
		((EditText) custom.findViewById(R.id.custom_spa_edit)).setText("周末");
	}

	@Test
	public void customRequestFromShakeTabIsPostedAndCloses() throws Exception {
		FrameActivity frame = frame();
		// The "dj" tab is the one holding custom_ljdz; idling the main looper lets the tab switch
		// finish before that button is clicked.
		frame.getWindow().getDecorView().findViewWithTag("dj").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		frame.findViewById(R.id.custom_ljdz).performClick();
		CustomActivity custom = next(frame, CustomActivity.class);

		List<ImageView> pictures = new ArrayList<ImageView>();
		collect(custom.findViewById(android.R.id.content), pictures);
		// Exactly 20 image views are expected; the clicks below use indices 0, 1, 10 and 19, so
		// any added or removed image in the form shifts them.
		assertEquals(20, pictures.size());
		for (int i : new int[] { 0, 1, 10, 19 }) {
			pictures.get(i).performClick();
		}
		// A Drawable does not expose the resource it came from, so the id is read from its
		// Robolectric shadow.
		assertEquals(R.drawable.custom_check_btn_n, shadowOf(pictures.get(0).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.custom_check_btn_h, shadowOf(pictures.get(1).getDrawable()).getCreatedFromResId());
		custom.findViewById(R.id.custom_gender_h).performClick();
		fill(custom, "13912345678", "wang@mail.example");
		custom.findViewById(R.id.custom_send).performClick();
		// Waits for the success toast first, since the request completes later than the click
		// returns.
		waitForToast("订制成功，我们会尽快发送到您的邮箱");
		assertTrue(custom.isFinishing());

		// Joins ten stored parameters in a fixed order so one assertion checks them all; the
		// leading three values come from the picture choices above and "女" from custom_gender_h.
		Map<String, String> sent = customs().get(0);
		assertEquals("13,14,14,女,王小明,28,成都,周末,13912345678,wang@mail.example", sent.get("wrok") + "," + sent.get("need") + ","
				+ sent.get("price") + "," + sent.get("usersex") + "," + sent.get("username") + "," + sent.get("userage") + ","
				+ sent.get("city") + "," + sent.get("other") + "," + sent.get("phone") + "," + sent.get("email"));
	}

	@Test
	public void customRequestStopsOnBadPhoneOrEmail() throws Exception {
		// Built on its own, without going through FrameActivity.
		CustomActivity custom = Robolectric.buildActivity(CustomActivity.class).setup().get();
		// A 10-digit phone is rejected before the email is looked at.
		fill(custom, "1391234567", "wang@mail.example");
		custom.findViewById(R.id.custom_send).performClick();
		waitForToast("请正确填写您的手机号码");
		// An email with no dot after the "@" is rejected next.
		fill(custom, "13912345678", "wang@mail");
		custom.findViewById(R.id.custom_send).performClick();
		waitForToast("请正确填写您的常用邮箱");
		// Neither failed attempt reached the server, and the form stays open for correction.
		assertTrue(customs().isEmpty());
		assertFalse(custom.isFinishing());
	}

	/**
	 * A down, move, up sequence at the bar's vertical middle, with event times 0, 10 and 20 ms, so
	 * the bar sees one complete drag from "from" to "to".
	 */
	static void drag(View bar, float from, float to) {
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, bar.getHeight() / 2f, 0));
	}

	@Test
	public void filterChoicesReturnParams() throws Exception {
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
		CheckBox bj = (CheckBox) filter.findViewById(R.id.filter_radio_bj);
		CheckBox sh = (CheckBox) filter.findViewById(R.id.filter_radio_sh);
		// Clicking sh then bj must leave only bj checked, so the two city boxes act as a single
		// choice.
		sh.performClick();
		bj.performClick();
		assertTrue(bj.isChecked());
		assertFalse(sh.isChecked());

		ViewGroup categories = (ViewGroup) filter.findViewById(R.id.subscription_items_content);
		CheckBox home = (CheckBox) categories.getChildAt(0).findViewById(R.id.listitem_filter_xq);
		CheckBox meeting = (CheckBox) categories.getChildAt(1).findViewById(R.id.listitem_filter_xq);
		home.performClick();
		meeting.performClick();
		assertTrue(home.isChecked() && meeting.isChecked());
		// Checked category boxes are kept in click order.
		assertEquals(Arrays.asList(home, meeting), filter.chiose_xq_box);

		View bar = ((ViewGroup) filter.findViewById(R.id.filter_seek_bar)).getChildAt(0);
		// r is 12 dp in pixels and quarter is a fourth of the width between the two r-wide insets;
		// at density 1 and width 424, r is 12 and quarter 100, so the left drag goes 12 to 112 and
		// the right one 412 to 312.
		float r = 12 * filter.getResources().getDisplayMetrics().density, quarter = (bar.getWidth() - 2 * r) / 4;
		drag(bar, r, r + quarter);
		drag(bar, bar.getWidth() - r, bar.getWidth() - r - quarter);
		// Moving each thumb in by a quarter of the track is expected to read 500 and 1500.
		assertEquals("500 - 1500", text(filter.getWindow().getDecorView(), R.id.filter_min) + " - " + text(filter.getWindow().getDecorView(), R.id.filter_max));

		Gallery people = (Gallery) filter.findViewById(R.id.filter_gallery);
		// Position 3 holds the label "4"; selecting without animation and then idling lets the
		// selection callback recolour the labels.
		people.setSelection(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		int highlight = filter.getResources().getColor(R.color.price_color);
		assertEquals("4", ((TextView) people.getSelectedView()).getText());
		assertEquals(highlight, ((TextView) people.getSelectedView()).getCurrentTextColor());
		for (int i = 0; i < people.getChildCount(); i++) {
			TextView label = (TextView) people.getChildAt(i);
			// Each visible label must carry the highlight colour exactly when it is the selected
			// one; its text serves as the failure message.
			assertEquals(label.getText().toString(), label == people.getSelectedView(), label.getCurrentTextColor() == highlight);
		}

		// Runs menu item 0 as if tapped; with bj checked the result carries code 100001 and
		// "cityid=101&".
		filter.onMenuItemSelected(0, menu(filter).getItem(0));
		assertEquals(100001, shadowOf(filter).getResultCode());
		assertEquals("cityid=101&", shadowOf(filter).getResultIntent().getStringExtra("params"));
		// One click on sh moves the city choice, and the next result gives "cityid=99&".
		sh.performClick();
		filter.onMenuItemSelected(0, menu(filter).getItem(0));
		assertEquals("cityid=99&", shadowOf(filter).getResultIntent().getStringExtra("params"));
	}

	@Test
	public void filterBoxesTappedAgainAreUnchecked() throws Exception {
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
		CheckBox bj = (CheckBox) filter.findViewById(R.id.filter_radio_bj);
		bj.performClick();
		// A second click on a checked box unchecks it, unlike a plain radio button.
		bj.performClick();
		assertFalse(bj.isChecked());
		bj.performClick();
		assertTrue(bj.isChecked());
		CheckBox sh = (CheckBox) filter.findViewById(R.id.filter_radio_sh);
		sh.performClick();
		assertTrue(sh.isChecked());
		assertFalse(bj.isChecked());
		sh.performClick();
		assertFalse(sh.isChecked());
		// findViewById returns the first listitem_filter_xq in the tree, which is the first
		// category row.
		CheckBox home = (CheckBox) filter.findViewById(R.id.listitem_filter_xq);
		home.performClick();
		home.performClick();
		assertFalse(home.isChecked());
		assertTrue(filter.chiose_xq_box.isEmpty());
		filter.onMenuItemSelected(0, menu(filter).getItem(0));
		// With every box unchecked, the params extra is the empty string.
		assertEquals("", shadowOf(filter).getResultIntent().getStringExtra("params"));
	}

	/** The Geocoder the app makes finds this address, wherever the fix is. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		/**
		 * Shared static, so the test sets its address line and locality before starting the
		 * activity.
		 */
		static final Address FOUND = new Address(Locale.CHINA);

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return Arrays.asList(FOUND);
		}
	}

	@Test
	@Config(shadows = FixedGeocoder.class)
	public void positionFixStoresItsAddress() throws Exception {
		// Permission and an enabled GPS provider are set up before frame() starts the activity.
		shadowOf(ShareApplication.share).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) ShareApplication.share.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		FixedGeocoder.FOUND.setAddressLine(0, "北京市朝阳区建国路1号");
		FixedGeocoder.FOUND.setLocality("北京市");
		frame();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// Delivers the fix to the location manager's listeners; the wait then polls until the
		// geocoded address line is stored under POISTION_ADDRESS.
		shadowOf(lm).simulateLocation(fix);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "北京市朝阳区建国路1号".equals(PerfHelper.getStringData(FrameActivity.POISTION_ADDRESS));
			}
		});
	}

	@Test
	public void everyLaunchStoresHotKeywords() throws Exception {
		// Seeds an old keyword value and marks this version as launched before, so InitActivity
		// takes its later-launch path and must overwrite "旧词".
		PerfHelper.setInfo(InitActivity.SEARCH_KEYWORDS_INFO, "旧词");
		PerfHelper.setInfo("nofirst_init" + ShareApplication.getVersionCode(), true);
		Robolectric.buildActivity(InitActivity.class, StartTest.launcher()).setup();
		// Asks the server for the hot keyword through the same helper, so the expected value
		// matches what the server serves; the non-empty check keeps the comparison from passing on
		// nothing.
		final String hot = new JSONObject(MySSLSocketFactory.getinfo_Get("http://api.events.example/api/tag_hot/?userid=")).getString("keyword");
		assertFalse(hot.isEmpty());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hot.equals(PerfHelper.getStringData(InitActivity.SEARCH_KEYWORDS_INFO));
			}
		});
	}
}
