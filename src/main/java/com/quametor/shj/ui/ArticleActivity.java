/*
 * Shows the detail page for one listed event, built from a JSON string held in the `des` field of
 * the `Listitem` passed in as the "item" extra. `onCreate` sets up the overlaid, see-through
 * action bar and binds the views. On each resume `fillData` either parses `item.des` directly, or
 * first runs `LoadInfo` to fetch a fresh copy by `nid` when the "article_flag" extra was given.
 * `fillData` fills the price (through `getPrice` and `initPirce`), the texts and the dates, then
 * builds the image pager (`addHead`) and, after a short delay, the strip of related events
 * (`addScroller`). The parsed JSON in `data`, the image list in `images_array` and the share
 * `bitmap` are shared by the menu handlers, the share code and `things`. `scroll` fades in the
 * action bar and pins the price bar as the page scrolls.
 */
package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quametor.app.ShareApplication;
import com.quametor.entity.Listitem;
import com.quametor.loadimage.Utils;
import com.quametor.shj.view.MyScrollView;
import com.obrera.xianshi.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.utils.DBHelper;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;
import com.weibo.sdk.android.util.WeiXinShareUtil;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `MyScrollView.OnScrollChanged` so that the scroll view bound in `findView` reports
 * its vertical offset to `scroll`.
 */
public class ArticleActivity extends BaseActivity implements MyScrollView.OnScrollChanged {
	ViewPager header;
	View main_layout;
	TextView article_header_num;
	/**
	 * Holds one cached view per header image; `addHead` sizes it to the image count and
	 * `ViewPageAdapter` fills the slots lazily.
	 */
	ImageView[] pages;
	TextView article_title;
	TextView article_length;
	RatingBar article_jq;
	TextView article_jq_text;
	TextView aritlce_xq_text;
	TextView article_address;
	TextView article_time;
	TextView article_gmxz_text;
	LinearLayout article_klyk_content;
	View article_klyk_title;
	TextView article_old_price;
	TextView article_price_currency;
	TextView article_price;
	TextView article_discount;
	View article_price_old_content;
	TextView article_price_properties;
	View article_discount_content;

	/**
	 * Layout params of the header pager; `scroll` uses their height as the scroll distance over
	 * which the action bar fades in.
	 */
	FrameLayout.LayoutParams vpl;
	MyScrollView scroller;
	View article_price_content;

	ActionBar ab;
	/**
	 * A single drawable whose alpha is changed in place; `configActionBar` installs it, and
	 * `scroll` sets it again after each alpha change.
	 */
	Drawable backgroud;
	SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Comes from the "item" extra; its `des` JSON feeds `fillData`, and its `n_mark` keys the
	 * favourite rows.
	 */
	Listitem item;
	View to_more;

	String[] urls;
	/**
	 * Non-null only when the "article_flag" extra was passed, as the related-item click does; it
	 * makes `onResume` reload the data from the network.
	 */
	public String flag;

	static {
		// 读取日历
		calanderURL = "";
		calanderEventURL = "";
		calanderRemiderURL = "";
		// `Build.VERSION.SDK` is a string, so it is parsed here; API level 8 and above get the
		// newer calendar provider authority and older levels the legacy one, and all three URIs
		// are used by `setDate`.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
	}

	/**
	 * The order matters here: the overlay feature must be requested before `setContentView`, and
	 * `configActionBar` must run before `findView` because `findView` reads the height of `ab`.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 标题栏悬浮于内容之上
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		super.onCreate(savedInstanceState);
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().show();
		}
		setContentView(R.layout.activity_aritcle);

		// `item` must be present, since nearly every later method reads it; `flag` stays null
		// unless the extra was supplied.
		item = (Listitem) getIntent().getSerializableExtra("item");
		flag = getIntent().getStringExtra("article_flag");

		gestureDetector = new GestureDetector(this, onGestureListener);
		main_layout = this.findViewById(R.id.main_layout);
		// Touches go to the gesture detector, but `false` is returned so the scroll view still
		// handles the same events and keeps scrolling.
		main_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});

		backgroud = getResources().getDrawable(
				R.drawable.color_action_bar_bg);
		// Starts the bar at alpha 50 out of 255, mostly see-through over the header image;
		// `scroll` raises it up to 255.
		backgroud.setAlpha(50);

		wx = new WeiXinShareUtil(this);

		configActionBar();
		findView();

	}

	/**
	 * `ab` is assigned only when a support action bar exists; the single-space title keeps the bar
	 * blank, and home is shown as an up arrow that `onOptionsItemSelected` handles.
	 */
	@SuppressLint("NewApi")
	public void configActionBar() {
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().show();
			ab = getSupportActionBar();
			ab.setBackgroundDrawable(backgroud);
			ab.setTitle(" ");
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(false);
		}
	}

	private GestureDetector gestureDetector;
	/**
	 * Closes the page on a mainly horizontal, rightward fling longer than a tenth of the screen
	 * width. For example, on a 1080-pixel-wide screen the limit is 108, so a fling with dx=150 and
	 * dy=40 finishes the page, while dx=-150 is ignored.
	 */
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Returns true whenever both events are present, even when the fling did nothing, and
			// false only when either event is null.
			if (e2 != null && e1 != null) {
				float x = e2.getX() - e1.getX();
				float y = e2.getY() - e1.getY();

				// 得到屏幕尺寸
				DisplayMetrics dm = getResources().getDisplayMetrics();
				float x_limit = dm.widthPixels / 10;
				float y_limit = dm.heightPixels / 10;

				float x_abs = Math.abs(x);
				float y_abs = Math.abs(y);
				if (x_abs >= y_abs) {
					if (x > x_limit || x < -x_limit) {
						if (x > 0) {// 向右
							finish();
							overridePendingTransition(R.anim.init_back_in,
									R.anim.init_back_out);
						}
					}
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Both items are added without ids, so `onOptionsItemSelected` tells them apart by title. The
	 * favourite title depends on whether the "listitemfa" table has a row with this `n_mark`,
	 * which is escaped with `sqlEscapeString` before being put into the where clause.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem fx_menu = menu.add("分享");
		fx_menu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		fav_menu = menu.add("收藏");
		fav_menu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (DBHelper.getDBHelper().counts("listitemfa",
				"n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark))) > 0) {
			fav_menu.setTitle("已收藏");
		} else {
			fav_menu.setTitle("收藏");

		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Kept so the favourite title can be flipped after a toggle.
	 */
	MenuItem fav_menu;
	/**
	 * Kept so the list listener can dismiss its own dialog after handling a choice.
	 */
	AlertDialog ad;
	WeiXinShareUtil wx;

	@Override
	public boolean onOptionsItemSelected(MenuItem mitem) {
		switch (mitem.getItemId()) {
		case android.R.id.home:
			this.finish();
			this.overridePendingTransition(R.anim.init_back_in,
					R.anim.init_back_out);
			break;
		default:
			if ("分享".equals(mitem.getTitle())) {
				ad = new AlertDialog.Builder(this).setTitle("分享")
						.setItems(new String[] { "微信", "朋友圈", "新浪微博" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Choices 0 and 1 set `weixin_type` before calling
										// `shareToWeixin`, which reads it to choose chat or
										// Moments. Every choice also logs a "new_share_type"
										// analytics event carrying the stored login name, user id
										// and phone.
										switch (which) {
										case 0:
											weixin_type = WEIXIN_ONE;
											try {
												shareToWeixin();
											} catch (Exception e) {
												e.printStackTrace();
											}

											Map<String, String> wx_one = new HashMap<String, String>();
											wx_one.put("login_name",
													PerfHelper.getStringData("login_user_name_key"));
											wx_one.put("uid",
													PerfHelper.getStringData("login_user_id_key"));
											wx_one.put("part_name", "微信");
											wx_one.put("article_title",
													item.title);
											wx_one.put("phone",
													PerfHelper.getStringData("login_user_phone_key"));

											MobclickAgent.onEvent(
													ArticleActivity.this,
													"new_share_type", wx_one);

											break;
										case 1:
											weixin_type = WEIXIN_QUAN;
											try {
												shareToWeixin();
											} catch (Exception e) {
												e.printStackTrace();
											}

											Map<String, String> wx_two = new HashMap<String, String>();
											wx_two.put("login_name",
													PerfHelper.getStringData("login_user_name_key"));
											wx_two.put("uid",
													PerfHelper.getStringData("login_user_id_key"));
											wx_two.put("part_name", "朋友圈");
											wx_two.put("article_title",
													item.title);
											wx_two.put("phone",
													PerfHelper.getStringData("login_user_phone_key"));

											MobclickAgent.onEvent(
													ArticleActivity.this,
													"new_share_type", wx_two);

											break;
										case 2:
											// The text starts with a tag and the title. Time,
											// address and `mobileURL` are appended only if the
											// JSON reads succeed; if `mobileURL` is missing, the
											// time and address already appended are kept.
											String info = "#闲时推荐# 美好生活，尽在休闲时光！["
													+ item.title + "] ";

											Map<String, String> wb = new HashMap<String, String>();
											wb.put("login_name",
													PerfHelper.getStringData("login_user_name_key"));
											wb.put("uid",
													PerfHelper.getStringData("login_user_id_key"));
											wb.put("part_name", "新浪微博");
											wb.put("article_title", item.title);
											wb.put("phone",
													PerfHelper.getStringData("login_user_phone_key"));

											MobclickAgent.onEvent(
													ArticleActivity.this,
													"new_share_type", wb);

											try {
												SimpleDateFormat sdf = new SimpleDateFormat(
														"yyyy-MM-dd");
												SimpleDateFormat sdf_1 = new SimpleDateFormat(
														"E HH:mm");

												JSONObject obj = data;
												String start = obj
														.getString("startdate");
												String end = obj
														.getString("enddate");

												// Formats the start as weekday plus time and removes
												// "00:00", so an event starting at midnight shows
												// the weekday followed only by a trailing space.
												// Start and end are in seconds, hence the
												// multiplication by 1000.
												String time_str = sdf_1
														.format(new Date(
																Long.parseLong(start) * 1000));
												if (time_str
														.endsWith("00:00")) {
													time_str = time_str
															.replace("00:00",
																	"");
												}

												String start_time = sdf
														.format(new Date(Long
																.parseLong(start) * 1000));
												String end_time = sdf
														.format(new Date(Long
																.parseLong(end) * 1000));

												String time;
												// When both dates fall on the same day only one date
												// is shown; otherwise the text is start, a range
												// word, then end.
												if (start_time
														.equals(end_time)) {
													time = start_time
															+ " "
															+ time_str;
												} else {
													time = start_time
															+ " 至 "
															+ end_time
															+ " " + time_str;
												}

												String address = obj
														.getString("address");

												info = info + time + " "
														+ address + " ";

												info = info + " "
														+ obj.getString(
																"mobileURL")
														+ "  ";
											} catch (Exception e) {
												e.printStackTrace();
											}

											Intent intent = new Intent();
											intent.setClass(ArticleActivity.this,
													WeibofenxiangActivity.class);
											intent.putExtra("pic",
													ArticleActivity.this.item.icon);
											intent.putExtra("info", info);
											startActivity(intent);
											break;
										}
										ad.dismiss();
									}
								}).show();
			} else if (mitem.getTitle().toString().endsWith("收藏")) {
				// Checks the table again instead of trusting the title. Deletion binds `n_mark` as
				// a parameter; insertion first sets `show_type` to "0" on the item being stored.
				if (DBHelper.getDBHelper().counts("listitemfa",
						"n_mark=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark))) > 0) {
					DBHelper.getDBHelper().delete("listitemfa",
							"n_mark=?",
							new String[] { item.n_mark });
					Utils.showToast("已取消收藏");
					fav_menu.setTitle("收藏");
				} else {
					try {
						item.show_type = "0";
						DBHelper.getDBHelper().insertObject(item,
								"listitemfa");
						fav_menu.setTitle("已收藏");
						Utils.showToast("收藏成功");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

	/**
	 * The thumbnail for the WeChat share; it is set from the image loader's completion callback.
	 */
	Bitmap bitmap;

	/**
	 * Requests the first header image into a throwaway `ImageView`. The load finishes
	 * asynchronously, so the share below uses whatever `bitmap` holds at that moment and falls
	 * back to the launcher icon when it is null. Requires `fillData` to have set `images_array`.
	 */
	public void shareToWeixin() throws Exception {
		if (images_array.length() > 0) {
			ImageView img = new ImageView(ArticleActivity.this);
			String url = images_array.getString(0);
			FrameActivity.imageLoader(img, url, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imgUri, View view,
						Bitmap loadedImage) {
					bitmap = loadedImage;
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		// When WeChat is not installed, a dialog offers to open its store page, and the method
		// returns without sharing.
		if (!wx.api.isWXAppInstalled()) {
			new AlertDialog.Builder(ArticleActivity.this).setTitle("提示")
					.setMessage("尚未安装“微信”，无法使用此功能")
					.setPositiveButton("现在安装", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							try {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("market://details?id=com.tencent.mm"));
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}

							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
			return;
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					com.quametor.controll.R.drawable.ic_launcher);
		}
		// A missing `mobileURL` throws here; the exception is caught, so nothing is sent.
		try {
			// WEIXIN_QUAN sends to Moments; WEIXIN_ONE sends to a chat.
			wx.share2Article(bitmap, item.title, "闲时推荐: 美好生活，尽在休闲时光！",
					data.getString("mobileURL"), weixin_type == WEIXIN_QUAN);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public final static int WEIXIN_ONE = 0;
	public final static int WEIXIN_QUAN = 1;
	public int weixin_type = WEIXIN_ONE;
	/**
	 * The parsed `item.des`, set by `fillData` and read later by the share, click and
	 * time-reminder handlers.
	 */
	JSONObject data;

	/**
	 * Runs on every resume, so coming back from another screen refills the page or fetches it
	 * again. With no flag the stored JSON is used at once; otherwise `LoadInfo` fetches by `nid`,
	 * replaces `item.des`, and then calls `fillData`.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (flag == null) {
			try {
				fillData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LoadInfo loadInfo = new LoadInfo();
			loadInfo.execute(item.nid);
		}
	}

	/**
	 * Requires `findView` to have bound the views. The `to_more` tag prefers `mobileURL` over
	 * `details`, and `things` later decides from the tag whether to open a web page or the details
	 * screen; with neither key the button is made invisible.
	 */
	public void fillData() throws Exception {
		data = new JSONObject(item.des);
		if (data.has("mobileURL")) {
			String str = data.getString("mobileURL");
			to_more.setTag(str);
		} else if (data.has("details")) {
			String str = data.getString("details");
			to_more.setTag(str);
		} else {
			to_more.setVisibility(View.INVISIBLE);
		}

		// `initPirce` fills the pinned price bar from the summary; the lines below apply the same
		// rules to the views held in the activity's fields.
		JSONObject obj = getPrice(data.getString("price"));
		initPirce(article_price_content, obj);
		
		// A summary without `price_currency` is a text label (free, pending, paid, or empty) and
		// is shown as is.
		if (!obj.has("price_currency")) {
			article_price.setText(obj.getString("txt"));
		} else {
			article_price_currency.setText(obj.getString("price_currency"));
			article_price.setText(obj.getString("price"));

			if (obj.has("discount")) {
				article_discount.setText(obj.getString("discount"));
				
				article_old_price.setText("原价:" + obj.getString("old_money"));
				article_price_old_content.setVisibility(View.VISIBLE);
				// 添加中划线
				article_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				
				article_discount_content.setVisibility(View.VISIBLE);
			} else {
				article_discount_content.setVisibility(View.GONE);
			}
		}

		String price_properties = "";
		// A property is shown in parentheses and also reveals the old-price row, even when there
		// is no discount.
		if (obj.has("property")) {
			price_properties = obj.getString("property");
			article_price_properties.setText("(" + price_properties + ")");
			article_price_old_content.setVisibility(View.VISIBLE);
		}

		// 如果为参展费用的 只要在里面类型为2，
		if (obj.has("price_type") && obj.getInt("price_type") == 2
				&& "".equals(price_properties)) {
			article_price_properties.setText("(参展费用)");
			article_price_old_content.setVisibility(View.VISIBLE);
		}

		article_title.setText(data.getString("title"));
		article_jq_text.setText(data.getString("feel"));
		aritlce_xq_text.setText(data.getString("detail"));
		// The rating bar gets half of `feelnum`; for example, 8 becomes 4.0.
		article_jq.setRating((float) (data.getDouble("feelnum") / 2));
		article_jq.setClickable(false);

		// Only the first two lines of the note are shown; a note without a newline gives a single
		// element.
		String[] xq = data.getString("note").split("\n");
		if (xq.length >= 2) {
			article_gmxz_text.setText(xq[0] + "\n" + xq[1]);
		} else {
			article_gmxz_text.setText(xq[0]);
		}
		article_address.setText(data.getString("address").trim());
		images_array = data.getJSONArray("imgs");
		String start = data.getString("startdate");
		String end = data.getString("enddate");
		// A value of 1 in `islongtime` shows a fixed "daily" label. Otherwise the seconds are read
		// through `BigDecimal`, so values with a fractional part are accepted and truncated by
		// `longValue`.
		if (data.getInt("islongtime") != 1) {

			// 显示活动时间
			String time_str = sdf_1.format(new Date(new BigDecimal(start)
					.longValue() * 1000));
			if (time_str.endsWith("00:00")) {
				time_str = time_str.replace("00:00", "");
			}

			String start_time = sdf.format(new Date(new BigDecimal(start)
					.longValue() * 1000));
			String end_time = sdf.format(new Date(new BigDecimal(end)
					.longValue() * 1000));

			// The same-day form joins the date and time with two spaces.
			if (start_time.equals(end_time)) {
				article_time.setText(start_time + "  " + time_str);
			} else {
				article_time.setText(start_time + " 至 " + end_time + " "
						+ time_str);
			}
		} else {
			article_time.setText("每天");
		}

		// 加载头部图片
		addHead();
		// The related strip is built 500 ms later on the main handler; a missing "more" array is
		// caught inside the runnable and leaves the strip as it was.
		Utils.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					addScroller(data.getJSONArray("more"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}
	
	
	/**
	 * Looks up the price views inside the given container, so the pinned bar gets its own copies
	 * filled by the same rules as `fillData`. It throws if a key the branch needs, such as `txt`
	 * or `old_money`, is missing.
	 */
	public void initPirce(View view,JSONObject obj) throws Exception{
		 TextView article_price_currency = (TextView) view.findViewById(R.id.article_price_currency);
		 TextView article_price = (TextView) view.findViewById(R.id.article_price);
		 TextView article_discount = (TextView) view.findViewById(R.id.article_discount);
		 TextView article_old_price = (TextView) view.findViewById(R.id.article_old_price);
		 TextView article_price_properties = (TextView) view.findViewById(R.id.article_price_properties);
		 
		 View article_discount_content = view.findViewById(R.id.article_discount_content);
		 View article_price_old_content = view.findViewById(R.id.article_price_old_content);

		 if (!obj.has("price_currency")) {
				article_price.setText(obj.getString("txt"));
			} else {
				article_price_currency.setText(obj.getString("price_currency"));
				article_price.setText(obj.getString("price"));

				if (obj.has("discount")) {
					article_discount.setText(obj.getString("discount"));
					
					article_old_price.setText("原价:" + obj.getString("old_money"));
					article_price_old_content.setVisibility(View.VISIBLE);
					// 添加中划线
					article_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					
					article_discount_content.setVisibility(View.VISIBLE);
				} else {
					article_discount_content.setVisibility(View.GONE);
				}
			}

			String price_properties = "";
			if (obj.has("property")) {
				price_properties = obj.getString("property");
				article_price_properties.setText("(" + price_properties + ")");
				article_price_old_content.setVisibility(View.VISIBLE);
			}

			// 如果为参展费用的 只要在里面类型为2，
			if (obj.has("price_type") && obj.getInt("price_type") == 2
					&& "".equals(price_properties)) {
				article_price_properties.setText("(参展费用)");
				article_price_old_content.setVisibility(View.VISIBLE);
			}
	}

	/**
	 * The threshold is the header height minus the action bar height. With a 648 header and a 144
	 * bar it is 504, so at t=252 the alpha is 50+205*252/504 = 152. Past 504 the bar turns opaque
	 * and the price bar is shown, pinned just under it. An offset of 0 or below changes nothing.
	 */
	@Override
	public void scroll(int t) {
		if (t > vpl.height - ab.getHeight()) {
			rlp.topMargin = ab.getHeight();
			article_price_content.setLayoutParams(rlp);
			backgroud.setAlpha(255);
			ab.setBackgroundDrawable(backgroud);
			article_price_content.setVisibility(View.VISIBLE);
		} else {
			if (t > 0) {
				int alpha = 50 + 205 * t / (vpl.height - ab.getHeight());
				backgroud.setAlpha(alpha);
				ab.setBackgroundDrawable(backgroud);
				article_price_content.setVisibility(View.GONE);
			}
		}
	}

	JSONArray images_array;

	/**
	 * Sizes `pages` to the image count and resets the counter. The counter is hidden for zero or
	 * one image, but its text is still set; page changes update it with a 1-based position.
	 */
	public void addHead() {
		final int count = images_array.length();
		pages = new ImageView[count];
		ViewPageAdapter adapter = new ViewPageAdapter();
		header.setAdapter(adapter);
		if (count <= 1) {
			article_header_num.setVisibility(View.GONE);
		}
		article_header_num.setText("1/" + count);

		header.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				article_header_num.setText((position + 1) + "/" + count);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Cards are 450/1080 of the screen width wide, and their images are 305/1080 of it tall; on a
	 * 720-pixel screen that is 300 by 203. The container is cleared first, so repeated `fillData`
	 * calls do not duplicate cards.
	 */
	public void addScroller(JSONArray items) throws Exception {
		int w = this.getResources().getDisplayMetrics().widthPixels * 450
				/ 1080;
		int h = this.getResources().getDisplayMetrics().widthPixels * 305
				/ 1080;
		int padding = ShareApplication.dip2px(10);

		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(w,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams llp_icon = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, h);
		vlp.rightMargin = padding;

		int count = items.length();
		if (count < 1) {
			article_klyk_title.setVisibility(View.GONE);
		} else {
			article_klyk_title.setVisibility(View.VISIBLE);
		}
		this.article_klyk_content.removeAllViews();
		for (int i = 0; i < count; i++) {
			JSONObject obj = items.getJSONObject(i);
			LinearLayout item = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.listitem_article_more, null);
			ImageView image = (ImageView) item
					.findViewById(R.id.listitem_article_icon);
			JSONArray array = obj.getJSONArray("imgs");
			if (array.length() > 0) {
				FrameActivity.imageLoader(image, array.getString(0));
			}
			image.setLayoutParams(llp_icon);
			TextView des = (TextView) item
					.findViewById(R.id.listitem_article_des);
			// Each card carries a `Listitem` whose `des` is the related entry's own JSON, so the
			// opened page can parse it the same way; `getMark` is called once `nid`, `des` and
			// `title` are set.
			Listitem d_item = new Listitem();
			d_item.nid = obj.getString("id");
			d_item.des = obj.toString();
			d_item.title = obj.getString("title");
			d_item.getMark();

			item.setTag(d_item);
			des.setText(obj.getString("title"));
			item.setOnClickListener(click);

			this.article_klyk_content.addView(item, vlp);
		}
	}

	/**
	 * Opens a new `ArticleActivity` for the tapped card, with "article_flag" set, so that page
	 * fetches its data by `nid` in `onResume`.
	 */
	public View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Listitem item = (Listitem) v.getTag();
			Intent intent = new Intent();
			intent.setClass(ArticleActivity.this, ArticleActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("item", item);
			intent.putExtra("article_flag", "article");
			startActivity(intent);
			ArticleActivity.this.overridePendingTransition(com.quametor.controll.R.anim.init_in,
					com.quametor.controll.R.anim.init_out);
		}
	};

	/**
	 * Shared layout params for the pinned price bar; `findView` adds the top-alignment rule once,
	 * and `scroll` updates the top margin to the bar height.
	 */
	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Must run after `configActionBar`, because it reads `ab`. The header height is 192/320 of the
	 * screen width; for example, 1080 gives 648. The view found by `main_layout` is the same
	 * `MyScrollView` that reports scrolling.
	 */
	public void findView() {
		article_klyk_title = this.findViewById(R.id.article_klyk_title);
		article_price_content = this.findViewById(R.id.article_price_content);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.topMargin = ab.getHeight();
		article_price_content.setLayoutParams(rlp);
		// 获取价格部分 控件
		article_price_currency = (TextView) this.findViewById(R.id.article_price_currency);
		article_price = (TextView) this.findViewById(R.id.article_price);
		article_discount = (TextView) this.findViewById(R.id.article_discount);
		article_price_old_content = this.findViewById(R.id.article_price_old_content);
		article_old_price = (TextView) this.findViewById(R.id.article_old_price);
		article_price_properties = (TextView) this.findViewById(R.id.article_price_properties);
		article_discount_content = this.findViewById(R.id.article_discount_content);

		header = (ViewPager) this.findViewById(R.id.header);
		article_header_num = (TextView) this.findViewById(R.id.article_header_num);
		article_title = (TextView) this.findViewById(R.id.article_title);
		article_jq_text = (TextView) this.findViewById(R.id.article_jq_text);
		article_jq = (RatingBar) this.findViewById(R.id.article_jq);
		article_length = (TextView) this.findViewById(R.id.article_length);
		aritlce_xq_text = (TextView) this.findViewById(R.id.aritlce_xq_text);
		article_address = (TextView) this.findViewById(R.id.article_address);
		article_time = (TextView) this.findViewById(R.id.article_time);
		article_gmxz_text = (TextView) this.findViewById(R.id.article_gmxz_text);
		article_klyk_content = (LinearLayout) this.findViewById(R.id.article_klyk_content);

		// 按屏幕宽度计算头图高度
		int h = this.getResources().getDisplayMetrics().widthPixels * 192
				/ 320;
		vpl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
		header.setLayoutParams(vpl);
		scroller = (MyScrollView) this.findViewById(R.id.main_layout);
		scroller.setOnScrollChanged(this);

		to_more = this.findViewById(R.id.to_more);
	}

	/**
	 * Takes `date` as a seconds string. The first row of the calendars query supplies
	 * `calendar_id`, which stays empty when there are no calendars. The event runs from one hour
	 * before the given time up to it, and a 60-minute reminder is then attached.
	 */
	public void setDate(String date, String title, String des) {
		String calId = "";
		Cursor userCursor = getContentResolver().query(Uri.parse(calanderURL),
				null, null, null, null);
		if (userCursor.getCount() > 0) {
			userCursor.moveToFirst();
			calId = userCursor.getString(userCursor.getColumnIndex("_id"));
		}
		userCursor.close();

		ContentValues event = new ContentValues();
		event.put("title", title);
		event.put("description", des);
		// 插入账户的id
		event.put("calendar_id", calId);

		long time = Long.parseLong(date) * 1000;
		long start = time - 3600 * 1000;
		long end = time;
		event.put("dtstart", start);
		event.put("dtend", end);

		event.put("hasAlarm", 1);
		event.put("eventTimezone", Time.getCurrentTimezone());

		Uri newEvent = getContentResolver().insert(Uri.parse(calanderEventURL), event);
		// The last path segment of the inserted event URI is the new row id, which the reminder
		// row refers to.
		long id = Long.parseLong(newEvent.getLastPathSegment());
		ContentValues values = new ContentValues();
		values.put("event_id", id);
		// 提前60分钟有提醒
		values.put("minutes", 60);

		getContentResolver().insert(Uri.parse(calanderRemiderURL), values);
		Toast.makeText(ArticleActivity.this, "已添加到日历!", Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Routes taps by view id; each branch that opens another screen uses the forward animation
	 * pair.
	 */
	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.to_buy:
			Intent intent = new Intent();
			intent.setClass(ArticleActivity.this, PreBuyActivity.class);
			intent.putExtra("item", item);
			startActivity(intent);
			overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			break;
		case R.id.to_more:

			// The tag set by `fillData` decides the target: values starting with "http" open the
			// web view, and anything else opens the details screen with `details`. A null tag does
			// nothing.
			if (view.getTag() != null) {
				if (view.getTag().toString().startsWith("http")) {
					Intent intent_w = new Intent();
					intent_w.setClass(ArticleActivity.this,
							ShowNewsWebInfo.class);
					intent_w.putExtra("url", view.getTag().toString());
					startActivity(intent_w);
					overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
				} else {
					try {
						Intent i = new Intent();
						i.setClass(ArticleActivity.this, MoreInfoActivity.class);
						i.putExtra("data", data.getString("details"));
						startActivity(i);
						overridePendingTransition(com.quametor.controll.R.anim.init_in,
								com.quametor.controll.R.anim.init_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.article_address_content:
			try {
				Intent intent_w = new Intent();
				intent_w.setClass(ArticleActivity.this, MapActivity.class);
				intent_w.putExtra("text", data.getString("address"));
				intent_w.putExtra("city", data.getString("city"));
				startActivity(intent_w);
				overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Offered only for non-daily events. An end date already in the past shows a toast and the
		// `break` leaves the switch; otherwise a confirmation dialog passes the truncated start
		// seconds, title and `des` to `setDate`.
		case R.id.article_time_content:
			try {
				if (data.getInt("islongtime") != 1) {
					String start = data.getString("startdate");
					String end = data.getString("enddate");

					final BigDecimal start_dec = new BigDecimal(start);
					final BigDecimal end_dec = new BigDecimal(end);
					// 时间过期了就不能设置了
					if (end_dec.longValue() * 1000 < System.currentTimeMillis()) {
						Utils.showToast("活动已过期，请选择其它活动");
						break;
					}

					new AlertDialog.Builder(ArticleActivity.this)
							.setTitle("设置时间提醒")
							.setPositiveButton("设置",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											try {
												setDate(start_dec.longValue()
														+ "", data
														.getString("title"),
														data.getString("des"));
											} catch (Exception e) {
												Utils.showToast("事件插入失败");
												e.printStackTrace();
											}
										}
									}).setNegativeButton("取消", null)
							.setMessage("是否设置时间提醒?\n此提醒将被设置到您的日历提醒中!").show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		// Opens the purchase-notes page from `questionURL`; if that key is missing, the screen is
		// still started, but without a URL extra.
		case R.id.to_more_gm:
			Intent intent_2 = new Intent();
			intent_2.setClass(ArticleActivity.this, ShowNewsWebInfo.class);
			try {
				intent_2.putExtra("url",
						data.getString("questionURL"));
				intent_2.putExtra("title", "购买须知");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivity(intent_2);
			overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event still goes on to the superclass after finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.init_back_in,
					R.anim.init_back_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The three calendar URIs are assigned in the static block near the top of the class.
	 */
	private static String calanderURL;
	private static String calanderEventURL;
	private static String calanderRemiderURL;
	/**
	 * `sdf` formats the dates shown on the page; `sdf_1` gives the weekday and time used by
	 * `fillData`.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd");
	SimpleDateFormat sdf_1 = new SimpleDateFormat("E HH:mm");

	/**
	 * Each image view is created and loaded on first use and kept in `pages`. `destroyItem` only
	 * detaches it, so paging back reuses the already loaded image. It uses the `View`-container
	 * overloads of `PagerAdapter`.
	 */
	public class ViewPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			if (pages[position] == null) {
				pages[position] = new ImageView(ArticleActivity.this);
				pages[position].setScaleType(ImageView.ScaleType.CENTER_CROP);
				try {
					FrameActivity.imageLoader(pages[position],
							images_array.getString(position));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			ViewPager vp = (ViewPager) container;
			vp.addView(pages[position], 0);
			return pages[position];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager vp = (ViewPager) container;
			vp.removeView(pages[position]);
		}

	}

	/**
	 * Fetches the event JSON by id off the main thread; `doInBackground` returns null if the
	 * request throws.
	 */
	public class LoadInfo extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String json = null;
			try {
				json = MySSLSocketFactory
						.getinfo_Get("http://www.eventapp.example/api/eventinfoapi/?eventid="
								+ params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// On null the toast is shown, and the parse below then fails and is caught, so the
			// page stays unfilled. On success the "data" string becomes `item.des` before
			// `fillData` runs.
			if (result == null) {
				Utils.showToast("网络异常");
			}
			try {
				JSONObject obj = new JSONObject(result);
				item.des = obj.getString("data");
				fillData();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// ------------------------选择价格---------------------------------------
	// 取折后最低价
	public static JSONObject getPrice(String price) throws Exception {
		// `getPrice` reduces the price JSON to a summary object: either `txt` alone, or `price`
		// and `price_currency` with optional discount fields. "#" rounds to a whole number using
		// `DecimalFormat`'s default half-even mode, so 79.5 gives "80" and 80.5 also gives "80".
		DecimalFormat myformat = new DecimalFormat("#");// 取整
		
		JSONObject price_obj = new JSONObject();
		price_obj.put("txt", "");
		JSONObject price1 = new JSONObject(price);
		// Type 0 holds a list of options, each with `money`, `discount`, `price_type` and
		// `property`; the cheapest option after its discount is summarised.
		if (price1.getInt("type") == 0) {
			JSONArray prices = price1.getJSONArray("list");
			int count = prices.length();
			double small = 0;
			JSONObject choise = null;
			for (int i = 0; i < count; i++) {
				JSONObject obj = prices.getJSONObject(i);
				double m = obj.getDouble("money") * obj.getDouble("discount");
				// The first entry is taken, then the entry with the lowest money × discount wins,
				// e.g. 100 × 0.8 = 80 beats 90 × 1 = 90.
				if (choise == null || small > m) {
					small = m;
					choise = obj;
				}
			}

			// If the chosen option's `money` string is exactly "0", only the free label is
			// returned.
			if ("0".equals(choise.getString("money"))) {
				price_obj.put("txt", "免费");
				return price_obj;
			}
			String str = myformat.format(small);
			price_obj.put("price", str);// 取整
			// Only the first character of `price_currency` is kept as the currency sign.
			price_obj.put("price_currency", price1.getString("price_currency")
					.substring(0, 1));

			// A discount below 1 counts as a sale; the undiscounted money is kept, rounded, for
			// the struck-through old price.
			if (choise.getDouble("discount") < 1) {// 打折
				price_obj.put("old_money",
						myformat.format(choise.getDouble("money")) );
				// The discount is stored in tenths: 0.8 × 10 gives "8", 0.85 gives "8.5".
				price_obj.put("discount",
						new DecimalFormat("#.#").format(choise.getDouble("discount") * 10) );
			}

			// Both keys must exist, since `getString` throws otherwise; they are copied into the
			// summary only when non-empty.
			if (!"".equals(choise.getString("price_type"))) {
				price_obj.put("price_type", choise.getString("price_type"));
			}

			if (!"".equals(choise.getString("property"))) {
				price_obj.put("property", choise.getString("property"));
			}

			return price_obj;

		} else if (price1.getInt("type") == 1) {
			// Types 1 to 3 set no price_currency, so callers take the branch that shows "txt",
			// which holds their label.
			price_obj.put("txt", "免费");
		} else if (price1.getInt("type") == 2) {
			price_obj.put("txt", "待定");
		} else if (price1.getInt("type") == 3) {
			price_obj.put("txt", "收费");
		}
		return price_obj;
	}

}
