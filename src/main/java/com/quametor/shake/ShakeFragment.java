/*
 * onShake starts a thread that downloads today's events for the stored city, parses them with
 * HomeFragment.parseJson and posts show to the main thread; isLoading drops further shakes until
 * that request ends. show fills the hidden shake_result card with one event chosen at random and
 * makes a tap open it in ArticleActivity.
 */
package com.quametor.shake;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quametor.entity.Listitem;
import com.quametor.loadimage.Utils;
import com.quametor.shj.fragment.HomeFragment;
import com.quametor.shj.ui.ArticleActivity;
import com.quametor.shj.ui.FrameActivity;
import com.quametor.shj.ui.InitActivity;
import com.obrera.xianshi.R;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * The 摇一摇 tab: a shake picks one of the city's current events at random and shows it; tapping it
 * opens the event. Its buttons custom_ljdz and custom_ljbh are handled by FrameActivity.things.
 */
public class ShakeFragment extends Fragment implements ShakeListener.OnShakeListener {
	View main_view;
	View shake_result;
	boolean isLoading = false;
	Random random = new Random();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main_view = inflater.inflate(R.layout.fragment_shake, container, false);
		shake_result = main_view.findViewById(R.id.shake_result);
		shake_result.setVisibility(View.GONE);
		return main_view;
	}

	@Override
	public void onShake() {
		// Shakes that arrive before onCreateView, while main_view is still null, are ignored.
		if (isLoading || main_view == null) {
			return;
		}
		isLoading = true;
		new Thread() {
			@Override
			public void run() {
				try {
					// The date is today in the device's time zone as yyyy-MM-dd, and single quotes
					// in the answer are swapped for ‘ before parsing.
					String json = MySSLSocketFactory.getinfo_Get("http://life.events.example/api/dateapi/?date="
							+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "&cityid=" + PerfHelper.getStringData(InitActivity.PARAM_CITY_ID)
							+ "&order=1&new=1&offset=15&page=1").replaceAll("'", "‘");
					final List<Listitem> events = new HomeFragment().parseJson(json).list;
					Utils.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							show(events);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast("网络异常，请稍后再试");
				} finally {
					// Cleared in finally so a failed request doesn't block later shakes.
					isLoading = false;
				}
			}
		}.start();
	}

	void show(List<Listitem> events) {
		// An empty list leaves the card as it was, either hidden or showing the last pick.
		if (events.isEmpty()) {
			return;
		}
		// nextInt(size) gives an index from 0 to size minus 1, e.g. 0 to 4 for five events.
		final Listitem item = events.get(random.nextInt(events.size()));
		((TextView) shake_result.findViewById(R.id.listitem_item_title)).setText(item.title);
		((TextView) shake_result.findViewById(R.id.listitem_item_address)).setText(item.other1);
		if (!"".equals(item.icon)) {
			FrameActivity.imageLoader((ImageView) shake_result.findViewById(R.id.listitem_item_icon), item.icon);
		}
		// Each shake replaces the listener, so a tap opens the event from the latest pick.
		shake_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ArticleActivity.class);
				intent.putExtra("item", item);
				startActivity(intent);
				getActivity().overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			}
		});
		shake_result.setVisibility(View.VISIBLE);
	}
}
