package com.quametor.shj.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obrera.xianshi.R;

/**
 * Shares the text in the extra "info" to Sina Weibo. The picture at the extra "pic" ("" for none)
 * is only shown here; the text, which can be edited first, is all that is handed to the Weibo app.
 */
public class WeibofenxiangActivity extends BaseActivity {
	static final String WEIBO_PACKAGE = "com.sina.weibo";
	EditText weibo_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo);
		showBackBar("新浪微博");
		weibo_text = (EditText) findViewById(R.id.weibo_text);
		weibo_text.setText(getIntent().getStringExtra("info"));
		String pic = getIntent().getStringExtra("pic");
		ImageView weibo_pic = (ImageView) findViewById(R.id.weibo_pic);
		if (pic == null || "".equals(pic)) {
			weibo_pic.setVisibility(View.GONE);
		} else {
			FrameActivity.imageLoader(weibo_pic, pic);
		}
	}

	@Override
	public void things(View view) {
		if (view.getId() != R.id.weibo_send) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(WEIBO_PACKAGE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, weibo_text.getText().toString());
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
			finish();
			return;
		}
		new AlertDialog.Builder(this).setTitle("提示").setMessage("尚未安装“新浪微博”，无法使用此功能")
				.setPositiveButton("现在安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WEIBO_PACKAGE)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}
}
