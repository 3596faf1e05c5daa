/*
 * Sends a web-page link card to WeChat through its open SDK. The constructor creates an IWXAPI for
 * the app id in the string resources and registers it. share2Article then builds the card from a
 * title, a description, a URL and a 100 by 100 JPEG thumbnail, and sends it to a chat or to
 * Moments. The boolean it returns only tells whether the SDK took the request.
 */
package com.weibo.sdk.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.quametor.controll.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page to a WeChat chat or to Moments through the WeChat open SDK.
 */
public class WeiXinShareUtil {
	public IWXAPI api;

	public WeiXinShareUtil(Context context) {
		String appId = context.getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
	}

	public boolean share2Article(Bitmap bitmap, String title, String description, String url, boolean toTimeline) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = description;
		// WeChat takes a small thumbnail only
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		msg.thumbData = out.toByteArray();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time is appended so that shares made a millisecond or more apart carry
		// different transaction strings.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return api.sendReq(req);
	}
}
