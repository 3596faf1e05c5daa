package com.quametor.shj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PhotoActivity's avatar cropper. The whole picture is shown scaled to fit, under a dimmed mask
 * with a round hole in the middle whose diameter is widthScreen - 2 * mMaskPadding.
 * CreatNewPhoto saves what shows inside the hole as a JPEG file.
 */
public class CircleImageView extends ImageView {

	public int widthScreen;
	public float mMaskPadding;
	Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path mMask = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		widthScreen = getResources().getDisplayMetrics().widthPixels;
		mMaskPadding = 20 * getResources().getDisplayMetrics().density;
		mMaskPaint.setColor(0x99000000);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** Turns the shown picture by degrees more, clockwise. */
	public void setRotate(int degrees) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}

	float getMaskRadius() {
		return (widthScreen - mMaskPadding * 2.0f) / 2.0f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mMask.reset();
		mMask.setFillType(Path.FillType.EVEN_ODD);
		mMask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		mMask.addCircle(getWidth() / 2f, getHeight() / 2f, getMaskRadius(), Path.Direction.CW);
		canvas.drawPath(mMask, mMaskPaint);
	}

	/**
	 * Draws the part of the picture inside the round hole, on white, into a square JPEG file in
	 * FileUtils.sdPath. Returns the file's path, or null when it could not be written.
	 */
	public String CreatNewPhoto() {
		int size = (int) (getMaskRadius() * 2);
		Bitmap photo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.WHITE);
		Path circle = new Path();
		circle.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
		canvas.clipPath(circle);
		canvas.translate((size - getWidth()) / 2f, (size - getHeight()) / 2f);
		super.onDraw(canvas);

		File dir = new File(FileUtils.sdPath);
		dir.mkdirs();
		File file = new File(dir, "head_photo.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
