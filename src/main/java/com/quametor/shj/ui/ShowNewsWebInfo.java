package com.quametor.shj.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quametor.controll.R;

/**
 * Shows the page at the extra "url" under the title in the extra "title".
 */
public class ShowNewsWebInfo extends BaseActivity {
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showwebinfo);
		String title = getIntent().getStringExtra("title");
		showBackBar(title == null ? "活动详情" : title);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// links open in this page, not in a browser
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void things(View v) {
	}
}
