/*
 * Checks the 我 tab of FrameActivity. It covers choosing an avatar from the camera or the gallery
 * through PhotoActivity, merging favourites kept on the device with the user's favourites on the
 * server, and the tab's entries for help, sharing, dialing and screens that need a login. It
 * borrows AccountTest's login and tab helpers. Activity results are handed back by hand with
 * receiveResult, because Robolectric runs no other app.
 */
package com.quametor.shj.fragment;

import static com.quametor.shj.ui.AccountTest.PHONE;
import static com.quametor.shj.ui.AccountTest.click;
import static com.quametor.shj.ui.AccountTest.meTab;
import static com.quametor.shj.ui.AccountTest.serverLogin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrera.xianshi.R;
import com.quametor.AppTestCase;
import com.quametor.entity.Listitem;
import com.quametor.shj.ui.FrameActivity;
import com.quametor.shj.ui.LoginActivity;
import com.quametor.shj.ui.OrdersActivity;
import com.quametor.shj.ui.PhotoActivity;
import com.quametor.shj.ui.ShowNewsWebInfo;
import com.quametor.shj.ui.WeibofenxiangActivity;
import com.quametor.shj.view.CircleImageView;
import com.utils.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class PersonalCenterTest extends AppTestCase {

	/** A picture as the camera or the gallery leaves it: twice as wide as high. */
	static void picture(OutputStream out) throws Exception {
		// The picture is 400 by 200, so a quarter turn shows up as swapped width and height.
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Returns the bitmap an ImageView shows; the cast fails if its drawable is not a
	 * BitmapDrawable.
	 */
	static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void avatarFromCameraIsCroppedRotatedAndUploaded() throws Exception {
		loggedIn("1", "测试用户", PHONE);
		ActivityController<FrameActivity> c = meTab();
		FrameActivity frame = c.get();
		click(frame, R.id.user_photo);
		assertArrayEquals(new CharSequence[] { "相机", "图库", "取消" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		// In the avatar chooser, item 0 is the camera and item 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(frame).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the picture to the file that the capture intent named as its output, as a camera
		// app would.
		picture(new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The frame is paused while the camera would be in front, and resumed at the end, where
		// the avatar is read again.
		c.pause();
		shadowOf(frame).receiveResult(camera, Activity.RESULT_OK, null);
		final PhotoActivity photo = next(frame, PhotoActivity.class);
		// a picture without an EXIF orientation comes in turned a quarter to the left
		assertEquals(200, shown(photo, R.id.circleimage).getWidth());
		// One press of rotate turns it back to 400 by 200.
		click(photo, R.id.rotating_btn);
		assertEquals(400, shown(photo, R.id.circleimage).getWidth());
		assertEquals(200, shown(photo, R.id.circleimage).getHeight());
		click(photo, R.id.title_sure);
		// Confirming starts the upload, and PhotoActivity finishing marks its end.
		waitFor(() -> photo.isFinishing());

		// the server holds the crop: a square as wide as the circle
		String url = serverLogin(PHONE, "123456").getJSONObject("data").getString("headphoto");
		// Downloads the picture at the headphoto address the server now returns for the user.
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(url).openStream());
		CircleImageView civ = (CircleImageView) photo.findViewById(R.id.circleimage);
		// The side of the square is the circle view's screen width less the mask padding on both
		// sides.
		assertEquals((int) (civ.widthScreen - 2 * civ.mMaskPadding), uploaded.getWidth());
		assertEquals(uploaded.getWidth(), uploaded.getHeight());
		// 我 then shows it, cut to the background's size less 13dp
		assertEquals(100, shown(frame, R.id.user_photo).getWidth());
		c.resume();
		assertEquals(107, shown(frame, R.id.user_photo).getWidth());
	}

	@Test
	public void avatarFromGalleryOpensThePickedPicture() throws Exception {
		loggedIn("1", "测试用户", PHONE);
		FrameActivity frame = meTab().get();
		click(frame, R.id.user_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(frame).getNextStartedActivity();
		// Item 1 asks for any image through ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
		// the picture's row in the media store
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// External storage must read as mounted for the media store insert to succeed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The new row's DATA column gives a file path; its folder is made and the picture written
		// there, so the content URI resolves to a real file.
		Uri picked = frame.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor row = frame.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		new File(row.getString(0)).getParentFile().mkdirs();
		picture(new FileOutputStream(row.getString(0)));
		// The result carries the content URI as its data, as a gallery returns it.
		shadowOf(frame).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked picture is also turned a quarter and shows 200 wide.
		assertEquals(200, shown(next(frame, PhotoActivity.class), R.id.circleimage).getWidth());
	}

	@Test
	public void serverFavouritesJoinLocalOnesOnceAndAreCounted() throws Exception {
		// Two favourites are stored on the device before login. Once the server's favourites are
		// joined and duplicates counted once, the test expects 3 in all.
		for (String nid : new String[] { "10101", "5401" }) {
			Listitem local = new Listitem();
			local.nid = nid;
			local.show_type = "0";
			local.getMark();
			DBHelper.getDBHelper().insertObject(local, "listitemfa");
		}
		loggedIn("1", "测试用户", PHONE);
		final FrameActivity frame = meTab().get();
		// The tab's counter is polled because it changes only after the server's favourites
		// arrive.
		waitFor(() -> "3".equals(((TextView) frame.findViewById(R.id.user_fav_text)).getText().toString()));
		// the favourites list shows them all
		assertEquals(3, DBHelper.getDBHelper().select("listitemfa", Listitem.class, "show_type='0'", 0, 100).size());
	}

	@Test
	public void personalCenterEntries() throws Exception {
		FrameActivity frame = meTab().get();
		click(frame, R.id.user_part_4);
		ShowNewsWebInfo web = next(frame, ShowNewsWebInfo.class);
		assertEquals("帮助中心", web.getSupportActionBar().getTitle());
		assertEquals("file:///android_asset/quest.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// Opening the asset fails if quest.html is not packaged, so this checks that the page the
		// web view loads exists.
		frame.getAssets().open("quest.html").close();
		click(frame, R.id.user_part_7);
		web = next(frame, ShowNewsWebInfo.class);
		assertEquals("应用推荐", web.getSupportActionBar().getTitle());
		assertEquals("http://m.leisure-app.example/app/html/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		click(frame, R.id.user_part_6);
		Intent dial = shadowOf(frame).getNextStartedActivity();
		// The help entry loads a packaged page, the recommendation entry loads a web page, and the
		// phone entry only opens the dialer with the number.
		assertEquals(Intent.ACTION_DIAL + " tel:4001234567", dial.getAction() + " " + dial.getData());

		click(frame, R.id.user_part_5);
		ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "微信", "朋友圈", "新浪微博" }, share.getItems());
		share.clickOnItem(0);
		// WeChat is not installed under Robolectric, so the first share item shows an alert
		// instead of sharing; that dialog is dismissed before the chooser opens again.
		assertEquals("尚未安装“微信”，无法使用此功能", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowDialog.getLatestDialog().dismiss();
		click(frame, R.id.user_part_5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Item 2 opens WeibofenxiangActivity with the share text in the extra "info".
		assertTrue(next(frame, WeibofenxiangActivity.class).getIntent().getStringExtra("info").startsWith("我正在使用闲时App"));

		// favourites open without a login, orders and the profile ask for one
		for (int id : new int[] { R.id.user_fav_btn, R.id.user_part_8 }) {
			click(frame, id);
			// Both entries open OrdersActivity with type fav.
			assertEquals("fav", next(frame, OrdersActivity.class).getIntent().getStringExtra("type"));
		}
		for (int id : new int[] { R.id.user_part_2, R.id.user_part_1, R.id.user_photo }) {
			click(frame, id);
			// With no login stored, each of these opens LoginActivity; next fails if some other
			// activity starts.
			next(frame, LoginActivity.class);
		}
	}
}
