/*
 * Shows the "me" screen with the user's avatar and name. The layout is inflated once and kept in
 * main_view; each onCreateView wraps it in a fresh LinearLayout. onResume calls initPhoto, which
 * reads the stored login name and image location: no name shows the default avatar, otherwise the
 * name is shown, page tracking starts and the avatar comes from a URL through the image loader or
 * from a local file. Every avatar is scaled to the background bitmap size minus 13 dp on each side
 * of the measurement, and onPause ends tracking only when a name is stored, pairing with
 * initPhoto.
 */
package com.quametor.shj.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quametor.app.ShareApplication;
import com.quametor.shj.ui.FrameActivity;
import com.obrera.xianshi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.utils.PerfHelper;

/**
 * "我"列表 Fragment
 */
public class SettingFragment extends Fragment {
	/**
	 * Kept across view recreation so the layout is inflated only once.
	 */
	private View main_view;
	private LinearLayout home_main_content;

	private Context mContext;
	private LinearLayout containers;

	ImageView roundView;
	TextView user_name;
	/**
	 * Decoded once in initPhoto; its width and height set the avatar thumbnail size.
	 */
	Bitmap src;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (main_view == null) {
			containers = new LinearLayout(getActivity());
			main_view = inflater.inflate(R.layout.activity_setting, null);
			mContext = getActivity();
			containers.addView(main_view);
			roundView = (ImageView) main_view.findViewById(R.id.user_photo);
			user_name = (TextView) main_view.findViewById(R.id.user_name);
		} else {
			// 缓存的rootView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			containers.removeAllViews();
			// mContext is refreshed because the hosting activity may have changed since the first
			// inflation.
			containers = new LinearLayout(getActivity());
			mContext = getActivity();
			containers.addView(main_view);

		}

		return containers;
	}

	public void things(View view) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so a login or logout made elsewhere shows up when the screen
		// returns.
		initPhoto();
	}

	@Override
	public void onPause() {
		super.onPause();
		// ends the page that initPhoto started for a logged-in user
		if (!"".equals(PerfHelper.getStringData("login_user_name_key")))
			MobclickAgent.onPageEnd("personal_center");
	}

	public void initPhoto() {
		String name = PerfHelper
				.getStringData("login_user_name_key");

		if (src == null) {
			src = BitmapFactory.decodeResource(getResources(),
					R.drawable.avatarbackground);
		}
		if (name.equals("")) {
			Bitmap bit = BitmapFactory.decodeResource(getResources(),
					R.drawable.avatar);
			// If src is 200 px wide and dip2px(13.0F) returns 39, the thumbnail is 161 px wide;
			// height is derived the same way.
			bit = ThumbnailUtils.extractThumbnail(bit, src.getWidth()
					- ShareApplication.dip2px(13.0F), src.getHeight()
					- ShareApplication.dip2px(13.0F));
			roundView.setImageBitmap(bit);
		} else {
			user_name.setText(name);
			MobclickAgent.onPageStart("personal_center");// 友盟统计
			// 决定是那种处理办法
			String image = PerfHelper
					.getStringData("login_user_email_key");

			// Dropping the cached copies forces a fresh fetch on each resume; the options below
			// cache the result again.
			FrameActivity.getImageLoader().getMemoryCache().remove(image);
			FrameActivity.getImageLoader().getDiscCache().remove(image);
			if (image.startsWith("http://") || image.startsWith("https://")) {
				if (!"".equals(image)) {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.avatar)
							.cacheInMemory(true).cacheOnDisk(true)
							.considerExifParams(true).build();
					FrameActivity.getImageLoader().displayImage(image, roundView,
							options, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// Scaling happens here rather than in the options so the
									// loaded image gets the same size as the other avatar paths.
									Bitmap bit = ThumbnailUtils.extractThumbnail(
											loadedImage, src.getWidth()
													- ShareApplication.dip2px(13.0F),
											src.getHeight()
													- ShareApplication.dip2px(13.0F));
									roundView.setImageBitmap(bit);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				}
			} else {
				if (!"".equals(image)) {
					// Decodes the file straight from the stored path on the calling thread.
					Bitmap bit = BitmapFactory.decodeFile(image);
					bit = ThumbnailUtils.extractThumbnail(bit, src.getWidth()
							- ShareApplication.dip2px(13.0F), src.getHeight()
							- ShareApplication.dip2px(13.0F));
					roundView.setImageBitmap(bit);
				}
			}
		}
	}
}
