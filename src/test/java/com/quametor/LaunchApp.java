package com.quametor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obrera.xianshi.R;
import com.quametor.shj.ui.FrameActivity;
import com.quametor.shj.ui.InitActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The README's example: launches the app as the launcher of a phone set to Chinese would, chooses
 * 北京 on the guide's last page and prints what the screen then shows. Run it with
 * mvn -q test -Dtest=LaunchApp
 */
@Config(qualifiers = "zh-rCN")
public class LaunchApp extends AppTestCase {
	@Test
	public void launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.obrera.xianshi", InitActivity.class.getName());
		InitActivity init = Robolectric.buildActivity(InitActivity.class, launcher).setup().get();
		ViewGroup guide = (ViewGroup) ((ViewGroup) init.findViewById(android.R.id.content)).getChildAt(0);
		((ViewPager) guide.getChildAt(0)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		init.findViewById(R.id.init_go).performClick();
		final FrameActivity frame = next(init, FrameActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return frame.findViewById(R.id.realtabcontent).findViewById(com.quametor.controll.R.id.loading).getVisibility() != View.VISIBLE;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + frame.getSupportActionBar().getTitle() + " ==");
		System.out.println(screenText(frame.getWindow().getDecorView()));
	}
}
