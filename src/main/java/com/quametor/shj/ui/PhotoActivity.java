/*
 * Shows the picture at the path in the "imagePath" extra in a CircleImageView, downsampled against
 * one and a half screen widths, and lets the user rotate it. Confirming starts a background upload
 * of the file that civ.CreatNewPhoto() produces, sent as the "headphoto" form field with the
 * stored user id. When the server replies with code 1, the local file path is saved under
 * "login_user_email_key" and the activity finishes. Any failure dismisses the progress dialog and
 * shows a toast.
 */
package com.quametor.shj.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.quametor.app.FormFile;
import com.quametor.app.HttpUtil;
import com.quametor.loadimage.Utils;
import com.quametor.shj.view.CircleImageView;
import com.obrera.xianshi.R;
import com.utils.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PhotoActivity extends Activity {

	CircleImageView civ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		View root = LayoutInflater.from(this).inflate(R.layout.photo, null);
		setContentView(root);
		civ = (CircleImageView) findViewById(R.id.circleimage);

		// Hides the navigation bar only above API level 14.
		if (Build.VERSION.SDK_INT > 14) {
			root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		path = getIntent().getStringExtra("imagePath");
		try {
			FileInputStream fi = new FileInputStream(path);
			BitmapFactory.Options op = new BitmapFactory.Options();
			// The first pass reads only the dimensions into op.outWidth and op.outHeight, so
			// decodeFile returns no pixels here.
			op.inJustDecodeBounds = true;
			op.inPreferredConfig = Bitmap.Config.RGB_565;
			op.inPurgeable = true;
			op.inInputShareable = true;
			Rect rect = new Rect();
			Bitmap bm = BitmapFactory.decodeFile(path, op);
			int w = (int) (getResources().getDisplayMetrics().widthPixels * 1.5);
			int width_tmp = op.outWidth;
			int height_tmp = op.outHeight;
			int scale = 1;
			// Sizing uses the shorter side. Example: a 1080 px wide screen gives w = 1620; a
			// 4000x3000 image starts at 3000, halves once to 1500, which is below 1620, so
			// inSampleSize is 2.
			width_tmp = Math.min(width_tmp, height_tmp);
			while (true) {
				if (width_tmp >= w) {
					scale *= 2;
					width_tmp /= 2;
				} else {
					break;
				}
			}
			op.inSampleSize = scale;
			op.inJustDecodeBounds = false;
			// The stream was opened before the bounds pass but has not been read yet, so the full
			// decode starts at the beginning of the file.
			bm = BitmapFactory.decodeStream(fi, rect, op);
			fi.close();
			
			//旋转
			civ.setImageBitmap(bm);
			ExifInterface exif = new ExifInterface(path);
			String exifOrientation=exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			// Applies a -90 rotation only when the EXIF orientation attribute is exactly "0".
			if("0".equals(exifOrientation)){
				civ.setRotate(-90);
			}
		} catch (Exception e) {
		}

		RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		float f = (int) ((civ.widthScreen - civ.mMaskPadding * 2.0f) / 2.0f);

		rll.setMargins(0, (int) f * 2, 0, 0);
	}

	/**
	 * Click handler that dispatches on view id to rotate, go back, or confirm and upload.
	 */
	public void things(View view) {
		switch (view.getId()) {
		case R.id.rotating_btn:
			civ.setRotate(90);
			break;
			case R.id.back:
				finish();
				break;
			case R.id.title_sure:
				Utils.showProcessDialog(this, "正在上传...");
				try {
					new Thread() {
						@Override
						public void run() {
							// Runs on the worker thread; the returned path is both uploaded and,
							// on success, stored as the avatar path.
							String image = civ.CreatNewPhoto();
							try {
								ByteArrayOutputStream bao = new ByteArrayOutputStream();
								File im = new File(image);
								FileInputStream fis = new FileInputStream(im);
								byte bytes[] = new byte[1024];
								int count = fis.read(bytes);
								// Copies the file into memory in 1024-byte chunks until read
								// returns 0 or -1.
								while (count > 0) {
									bao.write(bytes, 0, count);
									bao.flush();
									count = fis.read(bytes);
								}
								fis.close();
								FormFile f = new FormFile(im.getName(), bao.toByteArray(), "headphoto", null);
								FormFile[] fs = { f };
								Map<String, String> map = new HashMap<String, String>();
								map.put("userid", PerfHelper.getStringData("login_user_id_key"));
								InputStream is = HttpUtil.post("http://uploads.example/user/uploadphoto/", map, fs);
								byte byt[] = new byte[2024];
								// Only the first read, at most 2024 bytes, is parsed as the UTF-8
								// JSON reply.
								int n = is.read(byt);
								is.close();
								bao.close();
								// Any code other than 1 throws, so control goes to the catch
								// block, the toast shows and the path is not stored.
								if (new JSONObject(new String(byt, 0, n, "utf-8")).getInt("code") != 1)
									throw new Exception("upload refused");
								PerfHelper.setInfo("login_user_email_key", image);
								// finish is posted to the main thread's handler because this code
								// runs on the background thread.
								Utils.mainHandler.post(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								});
								Utils.dismissProcessDialog();
							} catch (Exception e) {
								e.printStackTrace();
								Utils.dismissProcessDialog();
								Utils.showToast("上传失败");
							}
						}
					}.start();
				} catch (Exception e) {
				}
				break;
		}
	}

	Object fail;
	Object success;
	String path;

	@Override
	public void finish() {
		super.finish();
	}
}
