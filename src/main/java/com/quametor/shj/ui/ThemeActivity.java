/*
 * Puts a SinglerListFragment for the topic into content_frame under the topic title.
 */
package com.quametor.shj.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quametor.entity.Listitem;
import com.quametor.shj.fragment.SinglerListFragment;
import com.obrera.xianshi.R;

/**
 * The entries of one topic (the extra "item"), listed by SinglerListFragment.
 */
public class ThemeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		Listitem item = (Listitem) getIntent().getSerializableExtra("item");
		showBackBar(item.title);
		// A recreated activity already has the restored fragment under the tag "sub", so the check
		// avoids adding a second list.
		if (getSupportFragmentManager().findFragmentByTag("sub") == null) {
			// The list type is "theme-" plus the topic id, e.g. theme-42.
			Fragment frag = SinglerListFragment.newInstance("theme-" + item.nid, item.title, 0, null);
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, frag, "sub").commitAllowingStateLoss();
		}
	}

	@Override
	public void things(View v) {
	}
}
