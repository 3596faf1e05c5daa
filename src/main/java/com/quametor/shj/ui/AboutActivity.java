/*
 * Shows the version name from ShareApplication.getVersion after the word 版本, under a back bar;
 * things has no clicks to handle.
 */
package com.quametor.shj.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quametor.app.ShareApplication;
import com.obrera.xianshi.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_version)).setText("版本 " + ShareApplication.getVersion());
		showBackBar("关于");
	}

	@Override
	public void things(View v) {
	}
}
