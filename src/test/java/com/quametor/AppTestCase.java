package com.quametor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quametor.shj.ui.InitActivity;
import com.utils.MD5Util;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in, which the app reaches as its HTTP
 * proxy, as a device reaches its server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected BackendServer server;
	protected final List<String> serverLog = new ArrayList<String>();
	final Handler logHandler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			synchronized (serverLog) {
				serverLog.add(record.getMessage());
			}
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Logger.getLogger("stubserver").addHandler(logHandler);
	}

	@After
	public void stopServer() throws Exception {
		Logger.getLogger("stubserver").removeHandler(logHandler);
		server.stop();
		// the app's singletons belong to one application; every test starts a new one
		com.utils.DBHelper.getDBHelper().close();
		setStatic(Class.forName("com.utils.DBHelper"), "dbHelper", null);
		setStatic(Class.forName("com.quametor.shj.ui.FrameActivity"), "imageLoader", null);
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds, while the app's worker threads finish. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Starts the activity that the given one started last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The options menu as the host builds it for ActionBarSherlock. */
	protected static RoboMenu menu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(0, menu);
		activity.onPreparePanel(0, null, menu);
		return menu;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every text shown under the view, in layout order. */
	protected static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE || view.isLaidOut() && view.getHeight() == 0) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(screenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Registers a user through the server, as RegistActivity does, and returns its id. */
	protected String registerUser(String phone, String password, String name) throws Exception {
		MySSLSocketFactory.getinfo_Get("http://api.events.example/user/sendcheckcode?phone=" + phone);
		MySSLSocketFactory.getinfo_Get("http://api.events.example/user/verifycheckcode?phone=" + phone + "&checkcode=" + checkCode(phone));
		MySSLSocketFactory.getinfo_Get("http://api.events.example/user/register?phone=" + phone + "&password=" + MD5Util.MD5(password)
				+ "&name=" + java.net.URLEncoder.encode(name, "utf-8"));
		return new org.json.JSONObject(MySSLSocketFactory.getinfo_Get("http://api.events.example/user/login?phone=" + phone + "&password="
				+ MD5Util.MD5(password))).getJSONObject("data").getString("id");
	}

	/** The last check code the server's SMS stand-in sent to the phone. */
	protected String checkCode(String phone) {
		String code = null;
		synchronized (serverLog) {
			for (String line : serverLog) {
				Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(line);
				if (m.find()) {
					code = m.group(1);
				}
			}
		}
		return code;
	}

	/** Stores the logged-in user as LoginActivity does. */
	protected static void loggedIn(String id, String name, String phone) {
		PerfHelper.setInfo(InitActivity.LOGIN_USER_ID_KEY, id);
		PerfHelper.setInfo(InitActivity.LOGIN_USER_NAME_KEY, name);
		PerfHelper.setInfo(InitActivity.LOGIN_USER_PHONE_KEY, phone);
	}
}
