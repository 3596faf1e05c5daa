/*
 * Robolectric tests for the settings screen: feedback sending, the version check dialogs, the
 * about screen and cache clearing. dialog() waits until the newest dialog is a showing AlertDialog
 * other than a ProgressDialog, so a test skips past the progress shown while work runs.
 * installedVersion() edits the version name the shadow package manager reports, so a later version
 * check compares against it. Each test builds SettingActivity directly, except the feedback test,
 * which reaches it through the frame's "setting" tab and menu.
 */
package com.quametor.shj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obrera.xianshi.R;
import com.quametor.AppTestCase;
import com.quametor.app.ShareApplication;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingTest extends AppTestCase {

	static SettingActivity setting() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** The dialog the screen shows after its progress dialog. */
	static AlertDialog dialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// ProgressDialog extends AlertDialog, so it has to be ruled out by name.
				return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
			}
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void installedVersion(String versionName) {
		// Changes the package info held by the shadow package manager in place; it must run before
		// the check that reads it.
		shadowOf(ShareApplication.share.getPackageManager()).getInternalMutablePackageInfo(ShareApplication.share.getPackageName()).versionName = versionName;
	}

	@Test
	public void feedbackFromSettingsMenuIsSentAndCloses() throws Exception {
		loggedIn("1", "测试用户", "13800138000");
		PerfHelper.setInfo(InitActivity.PARAM_CITY_ID, "101");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// On the "setting" tab, menu item 0 opens the settings screen.
		frame.getWindow().getDecorView().findViewWithTag("setting").performClick();
		frame.onMenuItemSelected(0, menu(frame).getItem(0));
		SettingActivity setting = next(frame, SettingActivity.class);
		setting.findViewById(R.id.setting_part_1).performClick();
		FeedBackActivity feedback = next(setting, FeedBackActivity.class);

		// An empty send only shows a toast; the screen stays open.
		feedback.findViewById(R.id.send_btn).performClick();
		waitForToast("来点只言自语");
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.comment_article)).setText("希望多些成都的活动");
		((EditText) feedback.findViewById(R.id.comment_phone)).setText("13800138000");
		feedback.findViewById(R.id.send_btn).performClick();
		waitForToast("发送成功");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void newerVersionShowsNotesAndUpgradeOpensItsUrl() throws Exception {
		SettingActivity setting = setting();
		setting.findViewById(R.id.setting_part_2).performClick();
		AlertDialog d = dialog();
		assertEquals("1.1版：新增特价活动与订单查询，修复已知问题。", shadowOf(d).getMessage());
		assertEquals("取消", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		assertEquals(View.VISIBLE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the work posted by the upgrade click runs before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://download.events.example/xianshi.apk", view.getDataString());
	}

	@Test
	public void versionCheckOffersNoCancelForAMustAndSaysWhenLatest() throws Exception {
		// With "0.9" installed the upgrade is required: "升级" is offered and cancel is hidden;
		// "1.0" shows cancel, as in the test above, and "1.1" counts as the latest.
		installedVersion("0.9");
		SettingActivity setting = setting();
		setting.findViewById(R.id.setting_part_3).performClick();
		AlertDialog d = dialog();
		assertEquals("升级", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// Dismissed so the next dialog() wait cannot return this still-showing dialog.
		d.dismiss();

		installedVersion("1.1");
		setting.findViewById(R.id.setting_part_3).performClick();
		d = dialog();
		assertEquals("已经是最新版本", shadowOf(d).getMessage());
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		SettingActivity setting = setting();
		setting.findViewById(R.id.setting_part_4).performClick();
		AboutActivity about = next(setting, AboutActivity.class);
		String shown = screenText(about.findViewById(android.R.id.content));
		// Name and version appear on consecutive lines of the screen text.
		assertTrue(shown, shown.contains("闲时\n版本 1.0"));
	}

	@Test
	public void clearCacheAsksThenDeletesFilesAndImageCaches() throws Exception {
		// One file on disk and one memory-cache entry are seeded, so both kinds of cache are
		// checked.
		final File cached = new File(FileUtils.sdPath, "uil-images/photo.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		FrameActivity.getImageLoader().getMemoryCache().put("http://x/a.png", Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
		SettingActivity setting = setting();

		setting.findViewById(R.id.setting_part_5).performClick();
		AlertDialog d = dialog();
		assertEquals("确定要清除所有缓存吗?", shadowOf(d).getMessage());
		// Cancelling leaves the file in place.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(cached.exists());

		setting.findViewById(R.id.setting_part_5).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clearing finishes later: the file must be gone and the latest dialog a progress dialog
		// that is no longer showing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !cached.exists() && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertNull(FrameActivity.getImageLoader().getMemoryCache().get("http://x/a.png"));
	}
}
