/*
 * Robolectric tests of ArticleActivity, the event detail page, checking what it shows and where
 * each control leads. A test opens a detail in one of three ways: through open(), which fetches an
 * event by id from the test server and wraps it in a Listitem; by clicking a row of the home list;
 * or by clicking the "more" strip through openFromMore. Each test then checks views, dialogs,
 * toasts, started activities or content-provider writes. Tests share state outside the activity:
 * the city id in PerfHelper and the favourites table in the app database. The calendar test
 * registers CalendarProvider before opening the page so that the page's calendar writes land in
 * the provider's lists.
 */
package com.quametor.shj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;

import com.obrera.xianshi.R;
import com.quametor.AppTestCase;
import com.quametor.entity.Listitem;
import com.quametor.shj.fragment.HomeFragment;
import com.quametor.shj.fragment.MapFragment;
import com.quametor.shj.fragment.PartFragment;
import com.quametor.shj.fragment.Topic_List_SingleListFragment;
import com.quametor.shj.view.PagerSlidingTabStripWeb;
import com.utils.DBHelper;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ArticleActivityTest extends AppTestCase {

	/** The detail page of an event, opened with the Listitem a list builds from the server's event. */
	static ArticleActivity open(String id) throws Exception {
		// The "data" object of the server's answer is copied into the fields a list row carries,
		// and des keeps the whole event as a JSON string. getString(0) throws JSONException when
		// "imgs" is empty, so every event opened here needs at least one image.
		JSONObject event = new JSONObject(MySSLSocketFactory.getinfo_Get("http://api.events.example/api/eventinfoapi/?eventid=" + id))
				.getJSONObject("data");
		Listitem item = new Listitem();
		item.nid = id;
		item.title = event.getString("title");
		item.des = event.toString();
		item.icon = event.getJSONArray("imgs").getString(0);
		item.getMark();
		// setup() runs create, start and resume, so the views are bound by the time the activity
		// is returned. The item reaches the page as the "item" extra.
		return Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("item", item)).setup().get();
	}

	@Test
	public void homeListOpensDetailWithPriceStripAndMoreEvents() throws Exception {
		PerfHelper.setInfo(InitActivity.PARAM_CITY_ID, "101");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		final HomeFragment home = ((PartFragment) frame.getSupportFragmentManager().findFragmentByTag("home")).home_fragment;
		// The home list fills asynchronously, so the scan below waits until the adapter has rows.
		waitFor(() -> home.mlistAdapter != null && home.mlistAdapter.getCount() > 0);
		int row = 0;
		// The loop stops only at a row whose nid is "10101", so the home feed for city 101 must
		// contain that event.
		while (!"10101".equals(((Listitem) home.mlistAdapter.getItem(row)).nid))
			row++;
		// List positions count header views first; for example, data row 3 under one header is
		// clicked as position 4.
		int position = row + home.mListview.getHeaderViewsCount();
		home.mListview.performItemClick(null, position, position);
		ArticleActivity article = next(frame, ArticleActivity.class);
		View root = article.getWindow().getDecorView();

		// The header counter reads "page/total": two images give "1/2", and setCurrentItem(1)
		// changes it to "2/2".
		assertEquals("1/2", text(root, R.id.article_header_num));
		assertEquals(2, article.header.getAdapter().getCount());
		article.header.setCurrentItem(1);
		assertEquals("2/2", text(root, R.id.article_header_num));
		assertEquals("话剧《茶馆》", text(root, R.id.article_title));
		assertEquals(4.5f, ((RatingBar) root.findViewById(R.id.article_jq)).getRating(), 0);
		assertEquals("台词地道，演员功底扎实", text(root, R.id.article_jq_text));
		assertEquals("三幕京味话剧，一间茶馆里的五十年人间百态。", text(root, R.id.aritlce_xq_text));
		assertEquals("演出约150分钟\n1.2米以下儿童谢绝入场", text(root, R.id.article_gmxz_text));
		assertEquals("北京市东城区王府井大街22号 首都剧场", text(root, R.id.article_address));
		assertEquals("原价:380", article.article_old_price.getText().toString());
		// The original price is drawn struck through, so the paint flags must include
		// STRIKE_THRU_TEXT_FLAG.
		assertTrue((article.article_old_price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		// the price strip is pinned under the bar once the header has scrolled away
		View strip = root.findViewById(R.id.article_price_content);
		assertEquals(View.GONE, strip.getVisibility());
		article.scroller.scrollTo(0, 1000);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// screenText lists the strip's texts one per line, turned into '|' here. The discount
		// shows in tenths: 190 of 380 is 0.5, shown as "5" with "折".
		assertEquals("元|190|5|折|原价:380|(VIP座)|", screenText(strip).replace('\n', '|'));

		// Scrolling back to near the top hides the strip again, so visibility follows the scroll
		// position both ways.
		article.scroller.scrollTo(0, 10);
		assertEquals(View.GONE, strip.getVisibility());

		// the "more" strip: the city's other events, each opening its own detail fetched by id
		ArticleActivity other = openFromMore(article, 0);
		// The strip holds four entries, one per other event of the city.
		assertEquals(4, article.article_klyk_content.getChildCount());
		// a return to the page builds the strip anew
		ArticleActivity back = Robolectric.buildActivity(ArticleActivity.class, article.getIntent()).setup().pause().resume().get();
		// Idling 500 ms gives the page's delayed strip load time to run before the child count is
		// read, as openFromMore does.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(4, back.article_klyk_content.getChildCount());
		// A detail opened from the strip carries the flag "article". Its title and price come from
		// its own fetch, which here yields a free event.
		assertEquals("article", other.flag);
		assertEquals("当代艺术联展", other.article_title.getText().toString());
		assertEquals("免费", other.article_price.getText().toString());
	}

	/** The device's calendar: one calendar; records the events and reminders written to it. */
	public static class CalendarProvider extends ContentProvider {
		/**
		 * Values are recorded in insert order, so index 0 is the first event or reminder the page
		 * wrote.
		 */
		final List<ContentValues> events = new ArrayList<ContentValues>(), reminders = new ArrayList<ContentValues>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * All arguments are ignored and one calendar row with _id 3 is always returned, which is
		 * why the event's calendar_id is expected to be "3".
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "name" });
			c.addRow(new Object[] { 3, "本地日历" });
			return c;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Only the path "/events" goes to events; any other path is counted as a reminder.
			List<ContentValues> list = uri.getPath().equals("/events") ? events : reminders;
			list.add(values);
			// The id is 40 plus the list size after adding, so the first event gets id 41. The
			// reminder's event_id must carry that id back.
			return ContentUris.withAppendedId(uri, 40 + list.size());
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void confirmedTimeWritesEventAndReminderToCalendar() throws Exception {
		// The provider is bound to the authority "com.android.calendar", so the activity's
		// resolver calls to that authority reach this instance.
		CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		ArticleActivity article = open("10101");
		article.findViewById(R.id.article_time_content).performClick();
		// The positive button confirms the reminder, and idling the main looper runs the posted
		// work that shows the toast and does the inserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已添加到日历!", ShadowToast.getTextOfLatestToast());
		// startdate is in seconds; multiplying by 1000 gives milliseconds. The event runs from one
		// hour before the start (start - 3600000) to the start, with a 60-minute reminder.
		long start = article.data.getLong("startdate") * 1000;
		ContentValues event = calendar.events.get(0);
		assertEquals("3", event.getAsString("calendar_id"));
		assertEquals("话剧《茶馆》|京味话剧《茶馆》|1", event.getAsString("title") + "|" + event.getAsString("description") + "|"
				+ event.getAsInteger("hasAlarm"));
		assertEquals(start - 3600000, (long) event.getAsLong("dtstart"));
		assertEquals(start, (long) event.getAsLong("dtend"));
		assertEquals(41, (long) calendar.reminders.get(0).getAsLong("event_id"));
		assertEquals(60, (int) calendar.reminders.get(0).getAsInteger("minutes"));
	}

	@Test
	public void timeShowsOneDateRangeOrEveryDayAndEndedEventsGetNoReminder() throws Exception {
		// The ids cover a single time, a date range, an every-day event and an ended event.
		ArticleActivity oneDay = open("10101"), range = open("10102"), everyDay = open("10104"), ended = open("10105");
		assertTrue(oneDay.article_time.getText().toString().endsWith(" 19:30"));
		assertTrue(!oneDay.article_time.getText().toString().contains(" 至 "));
		assertTrue(range.article_time.getText().toString().contains(" 至 "));
		assertEquals("每天", everyDay.article_time.getText().toString());
		everyDay.findViewById(R.id.article_time_content).performClick();
		// A null latest dialog means no dialog has been shown in this test, so every-day events
		// offer no reminder.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		ended.findViewById(R.id.article_time_content).performClick();
		waitForToast("活动已过期，请选择其它活动");
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void priceChoiceRules() throws Exception {
		// The currency "元元" comes back as "元" in each result below. Single-quoted JSON is accepted
		// by org.json.
		String list = "{'type':0,'price_currency':'元元','list':[";
		// 90 at full price competes with 100 at 0.8, i.e. 80; the lower 80 wins and brings
		// old_money 100, discount "8" (0.8 × 10), price_type and property.
		JSONObject p = ArticleActivity.getPrice(list + "{'money':'90','discount':1,'price_type':'','property':''},"
				+ "{'money':'100','discount':0.8,'price_type':'2','property':'前排'}]}");
		assertEquals("{\"txt\":\"\",\"price\":\"80\",\"price_currency\":\"元\",\"old_money\":\"100\",\"discount\":\"8\","
				+ "\"price_type\":\"2\",\"property\":\"前排\"}", p.toString());
		// Here 70 at full price beats 100 × 0.8 = 80, and the result has no old price or discount
		// fields.
		p = ArticleActivity.getPrice(list + "{'money':'70','discount':1,'price_type':'','property':''},"
				+ "{'money':'100','discount':0.8,'price_type':'','property':''}]}");
		assertEquals("{\"txt\":\"\",\"price\":\"70\",\"price_currency\":\"元\"}", p.toString());
		// A list containing 0 gives only the "免费" label, with no price fields.
		assertEquals("{\"txt\":\"免费\"}", ArticleActivity.getPrice(list + "{'money':'0','discount':1,'price_type':'','property':''},"
				+ "{'money':'90','discount':1,'price_type':'','property':''}]}").toString());
		String[] labels = { "免费", "待定", "收费" };
		// With an empty list, types 1 to 3 map to the three labels in order.
		for (int type = 1; type <= 3; type++)
			assertEquals("{\"txt\":\"" + labels[type - 1] + "\"}",
					ArticleActivity.getPrice("{'type':" + type + ",'price_currency':'元','list':[]}").toString());

		// a price of type 2 without a property shows as an exhibition fee
		ArticleActivity article = open("9902");
		assertEquals("原价:200|(参展费用)|", screenText(article.article_price_old_content).replace('\n', '|'));
	}

	/** The detail of an event opened from the "more" strip of another event's detail. */
	static ArticleActivity openFromMore(ArticleActivity article, int index) throws Exception {
		// The delayed strip load needs 500 ms of idle time before a child can be clicked. The
		// opened detail fetches its event by id, so its title stays empty until that arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		article.article_klyk_content.getChildAt(index).performClick();
		final ArticleActivity other = next(article, ArticleActivity.class);
		waitFor(() -> other.article_title.getText().length() > 0);
		return other;
	}

	@Test
	public void favouriteTogglesAndShowsInFavourites() throws Exception {
		// Entry 1 of the strip from event 10101 is event 10103, which the favourites list shows
		// below.
		ArticleActivity article = openFromMore(open("10101"), 1);
		// Menu item 1 is the favourite toggle, and its title flips between "收藏" and "已收藏".
		MenuItem fav = menu(article).getItem(1);
		assertEquals("收藏", fav.getTitle());
		article.onMenuItemSelected(0, fav);
		waitForToast("收藏成功");
		assertEquals("已收藏", fav.getTitle());

		PerfHelper.setInfo("zf_success", "success"); // a payment's flag, for the orders page
		OrdersActivity favourites = Robolectric.buildActivity(OrdersActivity.class, new Intent().putExtra("type", "fav")).setup().get();
		final Topic_List_SingleListFragment list = (Topic_List_SingleListFragment) favourites.frag;
		waitFor(() -> list.mlistAdapter != null && list.mlistAdapter.getCount() > 0);
		// The favourites list opens with the event that was just saved.
		assertEquals("10103", ((Listitem) list.mlistAdapter.getItem(0)).nid);
		assertTrue(screenText(list.mlistAdapter.getView(0, null, list.mListview)).contains("春风音乐节"));

		// one event is one favourite, whichever list opens it
		assertEquals("收藏", menu(openFromMore(open("10101"), 0)).getItem(1).getTitle());
		article = open("10103");
		fav = menu(article).getItem(1);
		assertEquals("已收藏", fav.getTitle());
		article.onMenuItemSelected(0, fav);
		waitForToast("已取消收藏");
		assertEquals("收藏", fav.getTitle());
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", null));
	}

	@Test
	public void shareOffersWeChatInstallAndWeiboWithPreparedText() throws Exception {
		ArticleActivity article = open("10101");
		// Menu item 0 opens the share choice dialog.
		article.onMenuItemSelected(0, menu(article).getItem(0));
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信", share.getListView().getAdapter().getItem(0));
		// Entry 1 brings up the not-installed dialog, and its positive button starts a market: URI
		// for that app's package.
		shadowOf(share).clickOnItem(1);
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("尚未安装“微信”，无法使用此功能", shadowOf(install).getMessage().toString());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.tencent.mm", shadowOf(article).getNextStartedActivity().getDataString());

		article.onMenuItemSelected(0, menu(article).getItem(0));
		// Entry 2 opens the compose page, whose text starts with a tag and the title and ends with
		// the address and the event's web page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		WeibofenxiangActivity weibo = next(article, WeibofenxiangActivity.class);
		String info = weibo.weibo_text.getText().toString();
		assertTrue(info, info.startsWith("#闲时推荐# 美好生活，尽在休闲时光！[话剧《茶馆》] "));
		assertTrue(info, info.endsWith(" 北京市东城区王府井大街22号 首都剧场  http://m.events.example/e/10101.html  "));

		// Registering an ACTION_SEND text/plain activity under the target package gives the send
		// button somewhere to go. The sent intent must carry the prepared text unchanged.
		ComponentName app = new ComponentName("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(weibo.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(weibo.getPackageManager()).addIntentFilterForActivity(app, filter);
		weibo.findViewById(R.id.weibo_send).performClick();
		Intent sent = shadowOf(weibo).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND + " com.sina.weibo", sent.getAction() + " " + sent.getPackage());
		assertEquals(info, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreOpensWebPageOrOneTabPerSection() throws Exception {
		ArticleActivity article = open("10101");
		// For event 10101 "more" loads the event's web page.
		article.findViewById(R.id.to_more).performClick();
		ShowNewsWebInfo web = next(article, ShowNewsWebInfo.class);
		assertEquals("http://m.events.example/e/10101.html", shadowOf(web.webview).getLastLoadedUrl());

		// Event 10102 opens MoreInfoActivity instead, with one tab per section. Idling lets the
		// tabs and pages build before they are read.
		article = open("10102");
		article.findViewById(R.id.to_more).performClick();
		MoreInfoActivity more = next(article, MoreInfoActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		View tabs = more.findViewById(R.id.tabs);
		assertTrue(tabs instanceof PagerSlidingTabStripWeb);
		assertEquals("展览介绍\n交通\n", screenText(tabs));
		// The view whose id equals the activity's hashCode holds the section bodies, one per line,
		// in tab order.
		assertEquals("展出绘画、装置与影像作品六十余件。\n地铁14号线将台站步行15分钟。\n", screenText(more.findViewById(more.hashCode())));
	}

	@Test
	public void buyingNotesAndAddressOpenTheirPages() throws Exception {
		ArticleActivity article = open("10101");
		// The buying-notes button opens the web page titled "购买须知" at the event's question URL.
		article.findViewById(R.id.to_more_gm).performClick();
		ShowNewsWebInfo notes = next(article, ShowNewsWebInfo.class);
		assertEquals("购买须知", notes.getSupportActionBar().getTitle());
		assertEquals("http://m.events.example/question/10101", shadowOf(notes.webview).getLastLoadedUrl());

		// The address row opens the map page, which shows the city, the address and a map label.
		article.findViewById(R.id.article_address_content).performClick();
		MapActivity map = next(article, MapActivity.class);
		assertTrue(map.frag instanceof MapFragment);
		assertEquals("北京|北京市东城区王府井大街22号 首都剧场|地图|", screenText(map.frag.getView()).replace('\n', '|'));
	}
}
