/*
 * Prints the order item as one block of labelled lines, turning its three time fields from Unix
 * seconds into local date and time.
 */
package com.quametor.shj.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quametor.entity.Listitem;
import com.obrera.xianshi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One order (the extra "item", as OrderListFragment.parseJson fills it) with all its fields.
 */
public class OrderInfoActivity extends BaseActivity {
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderinfo);
		showBackBar("订单详情");

		Listitem item = (Listitem) getIntent().getSerializableExtra("item");
		((TextView) findViewById(R.id.order_info)).setText("订单编号: " + item.nid + "\n活动: " + item.title + "\n地点: " + item.other
				+ "\n活动时间: " + date(item.list_type) + " 至 " + date(item.other2) + "\n下单时间: " + date(item.u_date) + "\n数量: "
				+ item.share_image + "\n单价: " + item.author + "\n合计: " + item.other3 + "\n联系电话: " + item.other1 + "\n支付状态: "
				+ item.isad + "\n订单状态: " + item.ishead);
	}

	String date(String seconds) {
		// Seconds times 1000 gives Date's milliseconds; e.g. 86400 shows as 1970-01-02 00:00 in
		// UTC. A field that isn't a number throws NumberFormatException out of onCreate.
		return sdf.format(new Date(Long.parseLong(seconds) * 1000));
	}

	@Override
	public void things(View v) {
	}
}
