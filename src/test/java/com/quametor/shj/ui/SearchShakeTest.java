/*
 * Robolectric tests for the search screen and the shake tab. Searches by typed words, by chosen
 * chips and after the activity is recreated are checked through the titles the result fragment
 * lists. A shake simulated with accelerometer readings must reveal one event, which then opens,
 * and the tab's buttons must open the custom form or a dial intent. The search and results fields
 * are set by openSearch() or by the test itself, and type(), titles() and chip() all act on them,
 * so one of those setups must run first.
 */
package com.quametor.shj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obrera.xianshi.R;
import com.quametor.AppTestCase;
import com.quametor.basefragment.LoadMoreListFragment;
import com.quametor.shj.fragment.EventListsTest;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class SearchShakeTest extends AppTestCase {

	SearchActivity search;
	LoadMoreListFragment<?> results;

	void openSearch() {
		FrameActivity frame = EventListsTest.frame("101");
		// Menu item 1 of the frame is the search entry.
		frame.onMenuItemSelected(0, menu(frame).getItem(1));
		search = next(frame, SearchActivity.class);
		// The result list is the fragment tagged "sub" inside SearchActivity.
		results = (LoadMoreListFragment<?>) search.getSupportFragmentManager().findFragmentByTag("sub");
	}

	String type(String words) throws Exception {
		TextView find = (TextView) search.findViewById(R.id.find_text);
		find.setText(words);
		// Acts as the keyboard's search key, then waits for the list to load.
		find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return titles();
	}

	String titles() throws Exception {
		EventListsTest.loaded(results);
		// Strips each row from its first "|" to the line end, leaving one title per line;
		// "A|x|y\nB|z\n" becomes "A\nB\n".
		return EventListsTest.rows(results).replaceAll("\\|[^\n]*", "");
	}

	/**
	 * Clicks every chip whose label equals name in every group, so a label found in two groups is
	 * clicked twice.
	 */
	void chip(String name) {
		ViewGroup groups = (ViewGroup) search.findViewById(R.id.search_item_content);
		for (int i = 0; i < groups.getChildCount(); i++) {
			ViewGroup chips = (ViewGroup) groups.getChildAt(i).findViewById(R.id.subscription_items_content);
			for (int j = 0; j < chips.getChildCount(); j++)
				if (name.equals(text(chips.getChildAt(j), R.id.subscription_item)))
					chips.getChildAt(j).findViewById(R.id.subscription_item).performClick();
		}
	}

	@Test
	public void typedWordsFindEventsInEveryCityAndOpenOne() throws Exception {
		openSearch();
		// Two matching titles are expected, in this order, although the frame started with city
		// "101".
		assertEquals("精品咖啡品鉴会\n手冲咖啡入门课\n", type("咖啡"));
		EventListsTest.click(results, 1);
		assertEquals("手冲咖啡入门课", EventListsTest.opened(search));
	}

	@Test
	public void searchWorksAfterRotation() throws Exception {
		// recreate() rebuilds the activity as a rotation would, so the fragment must be looked up
		// on the new instance.
		search = Robolectric.buildActivity(SearchActivity.class).setup().recreate().get();
		results = (LoadMoreListFragment<?>) search.getSupportFragmentManager().findFragmentByTag("sub");
		((TextView) search.findViewById(R.id.find_text)).setText("咖啡");
		// find_cancle also starts a search with the current text.
		search.findViewById(R.id.find_cancle).performClick();
		assertEquals("精品咖啡品鉴会\n手冲咖啡入门课\n", titles());
	}

	@Test
	public void chipsGiveCityIdsAndKeywordsAndEmptyOrUnmatchedSearchesSaySo() throws Exception {
		openSearch();
		type("");
		waitForToast("关键字不能为空");
		// Clears the recorded toasts, so the second wait cannot be satisfied by the first toast.
		ShadowToast.reset();
		search.findViewById(R.id.find_cancle).performClick();
		waitForToast("关键字不能为空");

		chip("运动");
		chip("上海");
		search.findViewById(R.id.find_cancle).performClick();
		// Choosing "运动" and "上海" narrows the results to one event.
		assertEquals("滨江骑行\n", titles());
		// The chosen category's label is also written into the search box.
		assertEquals("运动", ((TextView) search.findViewById(R.id.find_text)).getText().toString());

		chip("上海"); // unchosen again: every city
		search.findViewById(R.id.find_cancle).performClick();
		assertEquals("城市夜跑5公里\n滨江骑行\n青城山徒步\n", titles());

		// An unmatched word lists nothing, shows a toast and reveals the fragment's no-data view.
		assertEquals("", type("火星探险"));
		waitForToast("没有相关活动信息");
		assertEquals(View.VISIBLE, results.nodatadefault.getVisibility());
	}

	@Test
	public void aShakeShowsOneOfTheCitysEventsAndTheButtonsOrderOrDial() throws Exception {
		// Registers an accelerometer with the shadow sensor manager before the frame is built.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		FrameActivity frame = EventListsTest.frame("54");
		EventListsTest.tab(frame, "dj");
		final View result = frame.findViewById(R.id.shake_result);

		float[][] readings = { { 0, 0, 9.8f }, { 0.5f, 0.3f, 9.8f }, { 30, 25, 9.8f } }; // lying still, a tilt, a shake
		for (float[] xyz : readings) {
			// The result stays hidden before each reading, including just before the shake.
			assertEquals(View.GONE, result.getVisibility());
			// Readings are spaced out in both the looper's clock and real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Each reading goes to every registered listener with accuracy 3 and timestamp 0.
			shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(accelerometer, 3, 0, xyz));
			Thread.sleep(200);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result.getVisibility() == View.VISIBLE;
			}
		});
		String title = text(result, R.id.listitem_item_title);
		// The shown title must be one of the events listed here; which one is not fixed.
		assertTrue(title, "川剧变脸专场 熊猫基地晨游 火锅美食节 民谣之夜 青城山徒步 盖碗茶艺体验".contains(title));
		result.performClick();
		assertEquals(title, EventListsTest.opened(frame));

		frame.findViewById(R.id.custom_ljdz).performClick();
		next(frame, CustomActivity.class);
		// custom_ljbh starts a dial intent with a tel: number rather than placing a call.
		frame.findViewById(R.id.custom_ljbh).performClick();
		Intent dial = shadowOf(frame).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
	}
}
