/*
 * Drives the event lists of the main screen under Robolectric against the backend that the base
 * class starts. Home, topics, special offers and favourites are opened in FrameActivity for a city
 * id kept in settings, and each is waited on until its load ends. Each list is then read back row
 * by row as drawn text. The helpers read LoadMoreListFragment's isloading, mLoading, mlistAdapter
 * and mListview fields directly, and they idle the main looper between an action and a check. Some
 * tests point the HTTP proxy port at another server, which changes where every later request in
 * that test goes.
 */
package com.quametor.shj.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrera.xianshi.R;
import com.quametor.AppTestCase;
import com.quametor.basefragment.LoadMoreListFragment;
import com.quametor.entity.Listitem;
import com.quametor.shj.ui.ArticleActivity;
import com.quametor.shj.ui.FrameActivity;
import com.quametor.shj.ui.InitActivity;
import com.quametor.shj.ui.OrdersActivity;
import com.quametor.shj.ui.ThemeActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.utils.DBHelper;
import com.utils.PerfHelper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboSubMenu;

import stubserver.BackendServer;

public class EventListsTest extends AppTestCase {

	/**
	 * The city id goes into settings before the activity is built, so the first load of its lists
	 * uses that city; a second frame built for the same id loads the same lists again.
	 */
	public static FrameActivity frame(String city) {
		PerfHelper.setInfo(InitActivity.PARAM_CITY_ID, city);
		return Robolectric.buildActivity(FrameActivity.class).setup().get();
	}

	static PartFragment part(FrameActivity frame) {
		// The home tab's fragment is looked up by its tag "home"; the cast fails if some other
		// fragment holds that tag.
		return (PartFragment) frame.getSupportFragmentManager().findFragmentByTag("home");
	}

	/**
	 * Blocks until the fragment's loading flag is clear and its loading view is hidden, then idles
	 * the main looper once more so the caller reads finished rows. It returns the same fragment,
	 * so calls can nest, as in rows(loaded(home)).
	 */
	public static <F extends LoadMoreListFragment<?>> F loaded(final F f) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !f.isloading && f.mLoading.getVisibility() != View.VISIBLE;
			}
		});
		shadowOf(Looper.getMainLooper()).idle(); // what the load posted before it ended
		return f;
	}

	/**
	 * Finds the list that ThemeActivity or OrdersActivity keeps under the tag "sub" and waits for
	 * it to load.
	 */
	static LoadMoreListFragment<?> sub(FragmentActivity a) throws Exception {
		return loaded((LoadMoreListFragment<?>) a.getSupportFragmentManager().findFragmentByTag("sub"));
	}

	/** Every row as the list draws it, its texts joined by |, one row a line. */
	public static String rows(LoadMoreListFragment<?> f) {
		StringBuilder sb = new StringBuilder();
		// The adapter is null before any page arrives, and the result is then empty. Each row is
		// built anew with no recycled view, so the text is exactly what getView produces. Its
		// newlines become |, so each row fits on one line and ends in | when it has text.
		for (int i = 0; f.mlistAdapter != null && i < f.mlistAdapter.getCount(); i++)
			sb.append(screenText(f.mlistAdapter.getView(i, null, f.mListview)).replace('\n', '|')).append('\n');
		return sb.toString();
	}

	public static void click(LoadMoreListFragment<?> f, int row) {
		// ListView positions count header views, so the header count is added; row 0 is then the
		// first data row, whatever headers the list holds.
		f.mListview.performItemClick(null, row + f.mListview.getHeaderViewsCount(), 0);
	}

	/** The title of the detail page that the activity opened last. */
	public static String opened(Activity from) {
		// Builds the ArticleActivity started last from the given activity and reads its title
		// view; next fails if some other activity was started.
		return text(next(from, ArticleActivity.class).getWindow().getDecorView(), R.id.article_title);
	}

	/** Scrolls the list to its top, pulls it down past its header and lets go. */
	static void pull(final LoadMoreListFragment<?> f) throws Exception {
		// The list scrolls up by far more than any list here is long, so the drag below starts at
		// the top.
		f.mListview.scrollListBy(-100000);
		shadowOf(Looper.getMainLooper()).idle();
		// All three events share one timestamp; moving from y 10 to y 600 drags the list 590
		// pixels down past its header before the finger lifts.
		long t = SystemClock.uptimeMillis();
		f.mListview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		f.mListview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		f.mListview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
		// The adapter is compared by identity, not content, because a refreshed page can hold the
		// same rows as before.
		final Object shown = f.mlistAdapter;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return f.mlistAdapter != shown; // a refreshed first page gets a new adapter
			}
		});
	}

	static String footer(LoadMoreListFragment<?> f) throws Exception {
		// Clicking the footer asks for the next page; after that load the footer's hint text tells
		// whether more pages remain.
		f.mListview.findViewById(com.quametor.controll.R.id.xlistview_footer_content).performClick();
		loaded(f);
		return text(f.mListview, com.quametor.controll.R.id.xlistview_footer_hint_textview);
	}

	public static void tab(Activity a, String tag) {
		// Tabs are found by view tag; idling afterwards lets whatever the click posted run before
		// the caller looks.
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void chooseCity(FrameActivity frame, int i) {
		// The first menu item's action provider holds the cities. Its submenu is filled into a
		// fresh RoboSubMenu and item i is clicked; in these tests item 0 is the city already
		// shown.
		RoboMenu menu = menu(frame);
		RoboSubMenu cities = new RoboSubMenu(frame);
		menu.getItem(0).getActionProvider().onPrepareSubMenu(cities);
		((RoboMenuItem) cities.getItem(i)).click();
	}

	/** The day header of the day n days from today: day, weekday, month. */
	static String day(int n) {
		// n is added to today in days, so a negative n gives a past day.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		// With a Chinese locale the short weekday carries 周, which is removed so the text matches
		// the header's day, weekday and month cells joined by |.
		return new SimpleDateFormat("dd|E|M月").format(c.getTime()).replace("周", "");
	}

	@Test
	public void homeListsTheCitysDaysNewestFirstWithADayHeaderAndOpensAnEvent() throws Exception {
		FrameActivity frame = frame("101");
		HomeFragment home = loaded(part(frame).home_fragment);
		String[] rows = rows(home).split("\n");
		// There are seven rows over four days. The first row of each day carries the day header
		// and, for recent days, a relative label; the later rows of that day hold only the title
		// and the place.
		assertEquals(7, rows.length);
		assertEquals(day(0) + "|今天|话剧《茶馆》|北京市东城区王府井大街22号 首都剧场|", rows[0]);
		assertEquals("当代艺术联展|北京市朝阳区酒仙桥路4号 艺术区A馆|", rows[1]);
		// Row 2 opens yesterday's group, so click(home, 2) below opens that event.
		assertTrue(rows[2], rows[2].startsWith(day(-1) + "|昨天|春风音乐节|"));
		assertTrue(rows[6], rows[6].startsWith(day(-3) + "|"));
		click(home, 2);
		assertEquals("春风音乐节", opened(frame));

		// a row that showed a picture, given an event without images, shows the placeholder again
		View row = home.mlistAdapter.getView(0, null, home.mListview);
		ImageView icon = (ImageView) row.findViewById(R.id.listitem_item_icon);
		Bitmap placeholder = ((BitmapDrawable) frame.getDrawable(R.drawable.default_icon)).getBitmap();
		// Waits for the image loader to replace the placeholder in row 0's icon, so the next step
		// reuses a row that shows a real picture.
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap() != placeholder);
		((Listitem) home.mlistAdapter.getItem(2)).icon = "";
		// Passing row as the recycled view makes the adapter reuse it for item 2, whose icon was
		// just emptied.
		home.mlistAdapter.getView(2, row, home.mListview);
		// The check is by identity: the icon must hold the resource's own bitmap again.
		assertSame(placeholder, ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void homePagesBackDayByDayToTheEndAndPullingStartsAgainFromToday() throws Exception {
		HomeFragment home = loaded(part(frame("101")).home_fragment);
		home.mLength = 3; // pages of about three events, so that the city's four days take two
		pull(home);
		// After the pull the first page holds 4 rows, which are rows 0 to 3 of the home list:
		// today's two and yesterday's two. The footer then brings the remaining 3, for a total of
		// 7.
		assertEquals(4, home.mlistAdapter.getCount());
		assertEquals("查看更多", footer(home));
		assertEquals(7, home.mlistAdapter.getCount());
		assertTrue(rows(home).split("\n")[4].startsWith(day(-2) + "|"));
		// Once the end is reached, each further footer click loads nothing and keeps the count at
		// 7.
		assertEquals("没有更多了", footer(home));
		assertEquals("没有更多了", footer(home));
		assertEquals(7, home.mlistAdapter.getCount());
		// A pull drops the later pages and shows the first page again, 4 rows starting from today.
		pull(home);
		assertEquals(4, home.mlistAdapter.getCount());
		assertTrue(rows(home).startsWith(day(0) + "|今天|话剧《茶馆》|"));
	}

	@Test
	public void homeShowsTheCachedPageFirstKeepsItWithTheServerDownAndTheNetworkReplacesIt() throws Exception {
		loaded(part(frame("101")).home_fragment);
		// This key must match the one under which the home list cached its first page for city 101
		// today; otherwise select finds nothing to edit.
		String key = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "&cityid=101&order=1&new=1&offset=15&page=1";
		// The cached JSON is read, deleted and stored again with one title changed, so rows that
		// come from the cache can be told apart from the server's.
		String json = DBHelper.getDBHelper().select("listinfo", "infos", "url=?", new String[] { key });
		DBHelper.getDBHelper().delete("listinfo", "url=?", new String[] { key });
		DBHelper.getDBHelper().insert(key, json.replace("话剧《茶馆》", "缓存的茶馆"), key);

		// With the server stopped, a new frame can show only the cache; the network-error toast
		// comes from the failed request.
		server.stop();
		HomeFragment home = loaded(part(frame("101")).home_fragment);
		waitForToast("网络异常，请检查网络连接");
		assertTrue(rows(home).startsWith(day(0) + "|今天|缓存的茶馆|"));
		assertEquals(7, home.mlistAdapter.getCount());

		// The new server takes a new free port, so the proxy port is set again. Assigning it to
		// server lets stopServer stop this instance. The frame built next replaces the cached
		// title with the server's.
		server = BackendServer.start(0);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		home = loaded(part(frame("101")).home_fragment);
		assertTrue(rows(home).startsWith(day(0) + "|今天|话剧《茶馆》|"));
	}

	@Test
	public void choosingACityInTheMenuReloadsHome() throws Exception {
		FrameActivity frame = frame("101");
		HomeFragment home = loaded(part(frame).home_fragment);
		chooseCity(frame, 0); // the city already shown
		assertTrue(rows(loaded(home)).startsWith(day(0) + "|今天|话剧《茶馆》|"));
		// Index 1 is another city, whose list starts with a different event and holds 6 rows.
		chooseCity(frame, 1);
		assertTrue(rows(loaded(home)).startsWith(day(0) + "|今天|外滩灯光秀|"));
		assertEquals(6, home.mlistAdapter.getCount());
	}

	@Test
	public void topicsShowTheirKeywordsAndCounterAndOpenTheirEntries() throws Exception {
		// The time is in seconds, 86400 of them (one day) ahead of now; with it the counter reads
		// 0 and its label is hidden.
		PerfHelper.setInfo(TopicSinglerListFragment.TOPIC_UPDATE_TIME, String.valueOf(System.currentTimeMillis() / 1000 + 86400));
		PartFragment part = part(frame("101"));
		loaded(part.topic_Fragment);
		assertEquals("0", part.text_reflash.getText().toString());
		assertEquals(View.GONE, part.text_reflash_content.getVisibility());

		// An empty update time gives a counter of 3, one for each topic, and shows its label.
		PerfHelper.setInfo(TopicSinglerListFragment.TOPIC_UPDATE_TIME, "");
		FrameActivity frame = frame("101");
		part = part(frame);
		TopicSinglerListFragment topics = loaded(part.topic_Fragment);
		// Each row is a topic's title followed by its keywords.
		assertEquals("周末看剧指南|话剧,脱口秀|\n亲子好去处|亲子,手工,展览|\n北京玩乐合集|音乐,美食|\n", rows(topics));
		assertEquals("3", part.text_reflash.getText().toString());
		assertEquals(View.VISIBLE, part.text_reflash_content.getVisibility());

		click(topics, 2);
		ThemeActivity theme = next(frame, ThemeActivity.class);
		assertEquals("北京玩乐合集", theme.getSupportActionBar().getTitle());
		LoadMoreListFragment<?> entries = sub(theme);
		assertEquals(3, entries.mlistAdapter.getCount()); // the sub-theme 亲子好去处, then two events
		// The pattern accepts any two-digit month and day rather than fixed dates. A range shows 至
		// between two dates, while a single-day event shows a date, a word and 14:00.
		assertTrue(rows(entries), rows(entries).matches("亲子好去处\\|\\d\\d月\\d\\d 至 \\d\\d月\\d\\d\\|\n"
				+ "春风音乐节\\|两天户外音乐现场\\|\\d\\d月\\d\\d 至 \\d\\d月\\d\\d\\|¥\\|240\\|\n精品咖啡品鉴会\\|六款单品豆\\|\\d\\d月\\d\\d \\S+ 14:00\\|元\\|108\\|\n"));
		// a free price listed before a paid one is the lowest
		assertEquals("免费", SinglerListFragment.getPrice("{type:0,list:[{money:'0',discount:1},{money:'80',discount:1}]}"));
		// Row 2 counts the sub-theme row, so it is the second event.
		click(entries, 2);
		assertEquals("精品咖啡品鉴会", opened(theme));
	}

	@Test
	public void specialOffersStrikeTheOldPriceAndReloadAfterACityChange() throws Exception {
		FrameActivity frame = frame("101");
		tab(frame, "special");
		SpecialOfferSinglerListFragment special = loaded((SpecialOfferSinglerListFragment) frame.getSupportFragmentManager().findFragmentByTag("special"));
		// Each row reads title, place, currency mark, price, discount, 折 and old price. The price
		// is the old price times the discount over ten: 380 at 5 gives 190, 300 at 8 gives 240 and
		// 120 at 9 gives 108.
		assertEquals("话剧《茶馆》|北京市东城区王府井大街22号 首都剧场|元|190|5|折|380|\n春风音乐节|北京市海淀区西北旺 森林公园南门|¥|240|8|折|300|\n"
				+ "精品咖啡品鉴会|北京市朝阳区三里屯路19号|元|108|9|折|120|\n", rows(special));
		TextView old = (TextView) special.mlistAdapter.getView(0, null, special.mListview).findViewById(R.id.listitem_old_price);
		// The old price is drawn struck through; masking the paint flags shows that the flag is
		// set.
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		click(special, 1);
		assertEquals("春风音乐节", opened(frame));
		// a row shown again for an event whose price is still to be set holds no other prices
		((Listitem) special.mlistAdapter.getItem(2)).author = "{type:2}";
		// Item 2 is drawn into a view first filled for row 0, so a reused row must drop the
		// currency, prices, discount and old price it showed; only the title, the place and the
		// pending label remain.
		View row = special.mlistAdapter.getView(2, special.mlistAdapter.getView(0, null, special.mListview), special.mListview);
		assertEquals("精品咖啡品鉴会\n北京市朝阳区三里屯路19号\n待定\n", screenText(row));

		// The city is chosen from the home tab's menu. Going back to special then shows the other
		// city's two offers (200 at 7.5 gives 150, 260 at 8.5 gives 221), so the list reloaded
		// after the change.
		tab(frame, "home");
		chooseCity(frame, 1);
		tab(frame, "special");
		assertEquals("国际设计博览会|上海市浦东新区世纪大道2000号 展览中心|元|150|7.5|折|200|\n小剧场音乐剧《灯塔》|上海市静安区北京西路1号 小剧场|¥|221|8.5|折|260|\n",
				rows(loaded(special)));
	}

	@Test
	public void favouritesListTheEventsSavedOnTheirDetailPage() throws Exception {
		FrameActivity frame = frame("101");
		tab(frame, "setting");
		frame.findViewById(R.id.user_fav_btn).performClick();
		LoadMoreListFragment<?> favs = sub(next(frame, OrdersActivity.class));
		// Before anything is saved, the empty view shows in place of rows.
		assertEquals(View.VISIBLE, favs.nodatadefault.getVisibility());
		assertEquals("您还没有添加收藏\n", screenText(favs.nodatadefault));

		tab(frame, "home");
		click(loaded(part(frame).home_fragment), 0);
		ArticleActivity article = next(frame, ArticleActivity.class);
		RoboMenu menu = menu(article);
		// Menu item 1 is the favourite action, selected here through onMenuItemSelected as the
		// host would do on a tap.
		assertEquals("收藏", menu.getItem(1).getTitle());
		article.onMenuItemSelected(0, menu.getItem(1));
		waitForToast("收藏成功");

		tab(frame, "setting");
		frame.findViewById(R.id.user_fav_btn).performClick();
		OrdersActivity orders = next(frame, OrdersActivity.class);
		assertEquals("收藏", orders.getSupportActionBar().getTitle());
		favs = sub(orders);
		// The saved event shows with its relative day label.
		assertEquals("话剧《茶馆》|今天|\n", rows(favs));
		click(favs, 0);
		assertEquals("话剧《茶馆》", opened(orders));
	}

	@Test
	public void anAnswerThatIsNotJsonShowsTheTypeError() throws Exception {
		// A second HTTP server on loopback answers every path with an HTML page. Pointing the
		// proxy port at it makes the app's requests get HTML instead of JSON.
		HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		portal.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] page = "<html>维护中</html>".getBytes("UTF-8");
				ex.sendResponseHeaders(200, page.length);
				ex.getResponseBody().write(page);
				ex.close();
			}
		});
		portal.start();
		// Only the port changes, because startServer already set the proxy host to loopback.
		System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
		try {
			FrameActivity frame = frame("101");
			tab(frame, "special");
			LoadMoreListFragment<?> special = loaded((LoadMoreListFragment<?>) frame.getSupportFragmentManager().findFragmentByTag("special"));
			waitForToast("数据格式错误");
			// After the parse error the list shows its empty view instead of rows.
			assertEquals(View.VISIBLE, special.nodatadefault.getVisibility());
		} finally {
			// Stopped in finally, so a failed assertion does not leave this server running.
			portal.stop(0);
		}
	}
}
