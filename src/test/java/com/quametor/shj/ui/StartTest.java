/*
 * Robolectric tests for the launch flow and the main frame. A first launch shows a three-page
 * guide whose city choice is stored before FrameActivity opens. A launch with the "nofirst_init"
 * flag for the current version code opens the frame only after three seconds. In the frame, tab
 * clicks change the action bar title and menu, and a city picked from the submenu is stored and
 * kept across tab switches. launcher() builds the MAIN/LAUNCHER intent that starts InitActivity
 * here and in CustomFilterLocationTest.
 */
package com.quametor.shj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.astuetz.PagerSlidingTabStrip;
import com.obrera.xianshi.R;
import com.quametor.AppTestCase;
import com.quametor.app.ShareApplication;
import com.quametor.shj.fragment.PartFragment;
import com.utils.PerfHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboSubMenu;

public class StartTest extends AppTestCase {

	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.obrera.xianshi",
				InitActivity.class.getName());
	}

	@Test
	public void firstLaunchShowsGuideThenCityChoiceOpensFrame() throws Exception {
		InitActivity init = Robolectric.buildActivity(InitActivity.class, launcher()).setup().get();
		ViewPager pager = init.mPager;
		assertEquals(3, pager.getAdapter().getCount());
		// Page 2 is the last of the three; idling lays it out before its radio buttons are used.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		((RadioButton) init.findViewById(R.id.init_radiobox).findViewWithTag("99")).performClick();
		init.findViewById(R.id.init_go).performClick();
		// The radio tagged "99" is stored as the city id only when init_go is clicked.
		assertEquals("99", PerfHelper.getStringData(InitActivity.PARAM_CITY_ID));
		assertTrue(init.isFinishing());
		FrameActivity frame = next(init, FrameActivity.class);
		assertEquals("推荐", frame.getSupportActionBar().getTitle());
	}

	@Test
	public void laterLaunchShowsSplashAndOpensFrameAfterThreeSeconds() throws Exception {
		PerfHelper.setInfo("nofirst_init" + ShareApplication.getVersionCode(), true);
		InitActivity init = Robolectric.buildActivity(InitActivity.class, launcher()).setup().get();
		// Nothing starts at 2.9 s; 200 ms more brings the clock to 3.1 s, past the three-second
		// delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(init).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		next(init, FrameActivity.class);
	}

	@Test
	public void frameTabsSwitchTitlesAndMenus() throws Exception {
		PerfHelper.setInfo(InitActivity.PARAM_CITY_ID, "101");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		PartFragment part = (PartFragment) frame.getSupportFragmentManager().findFragmentByTag("home");
		// The fragment's ViewPager has the fragment's hash code as its view id.
		ViewPager pager = (ViewPager) part.getView().findViewById(part.hashCode());
		assertEquals("美天", pager.getAdapter().getPageTitle(0));
		assertEquals("美辑", pager.getAdapter().getPageTitle(1));
		assertTrue(part.getView().findViewById(R.id.tabs) instanceof PagerSlidingTabStrip);

		RoboMenu menu = menu(frame);
		assertEquals("北京", menu.getItem(0).getTitle());
		assertEquals("搜索", menu.getItem(1).getTitle());

		RoboSubMenu cities = new RoboSubMenu(frame);
		// The city item's action provider fills the submenu, here with three cities.
		menu.getItem(0).getActionProvider().onPrepareSubMenu(cities);
		assertEquals("北京,上海,成都", cities.getItem(0).getTitle() + "," + cities.getItem(1).getTitle() + "," + cities.getItem(2).getTitle());
		((RoboMenuItem) cities.getItem(1)).click();
		assertEquals("99", PerfHelper.getStringData(InitActivity.PARAM_CITY_ID));
		assertEquals("上海", part.old_select);

		// Each tab tag paired with the title it must set.
		String[][] tabs = { { "special", "折扣" }, { "dj", "摇一摇" }, { "setting", "我" } };
		for (String[] tab : tabs) {
			frame.getWindow().getDecorView().findViewWithTag(tab[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tab[1], frame.getSupportActionBar().getTitle());
		}
		assertEquals("设置", menu(frame).getItem(0).getTitle());
		frame.getWindow().getDecorView().findViewWithTag("home").performClick();
		assertEquals("推荐", frame.getSupportActionBar().getTitle());
		// Coming back to "home" still shows "上海", so the chosen city survives tab switches.
		assertEquals("上海", menu(frame).getItem(0).getTitle());
	}
}
