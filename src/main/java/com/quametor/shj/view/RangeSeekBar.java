/*
 * Keeps each thumb as a fraction of the bar and converts only at the edges: toScreen and
 * toNormalized map between fractions and pixels, and toValue maps a fraction into the bounds'
 * number type. A touch down picks a thumb with thumbAt, each move shifts it while keeping min at
 * or below max, then redraws and reports both values.
 */
package com.quametor.shj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between absoluteMinValue and absoluteMaxValue. The
 * listener hears the range each time a dragged thumb moves.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * Which thumb the current gesture drags; NONE between gestures.
	 */
	static final int NONE = 0, MIN = 1, MAX = 2;

	T absoluteMinValue, absoluteMaxValue;
	/** The thumbs' places on the bar, from 0 (left end) to 1 (right end). */
	double normalizedMinValue = 0, normalizedMaxValue = 1;
	int pressedThumb = NONE;
	float density, thumbRadius;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		density = getResources().getDisplayMetrics().density;
		thumbRadius = 12 * density;
		paint.setStrokeWidth(3 * density);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit it asks for 200 dp; the height prefers 40 dp within the parent's
		// spec.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (200 * density) : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize((int) (40 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(toScreen(0), y, toScreen(1), y, paint);
		paint.setColor(0xFF2E8BD8);
		canvas.drawCircle(toScreen(normalizedMinValue), y, thumbRadius, paint);
		paint.setColor(0xFFE8542E);
		canvas.drawCircle(toScreen(normalizedMaxValue), y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = thumbAt(event.getX());
			if (pressedThumb == NONE) {
				// Refusing the down leaves the rest of this gesture to other views.
				return false;
			}
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != NONE) {
				double value = toNormalized(event.getX());
				if (pressedThumb == MIN) {
					// Clamping against the other thumb keeps min never past max; the thumbs may
					// meet.
					normalizedMinValue = Math.min(value, normalizedMaxValue);
				} else {
					normalizedMaxValue = Math.max(value, normalizedMinValue);
				}
				invalidate();
				if (listener != null) {
					listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMinValue), toValue(normalizedMaxValue));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = NONE;
			break;
		}
		// Any other event of a gesture the view took is consumed too.
		return true;
	}

	/** The thumb within two radii of x, the nearer one; of two thumbs on one spot, the one that can move inwards. */
	int thumbAt(float x) {
		float toMin = Math.abs(x - toScreen(normalizedMinValue));
		float toMax = Math.abs(x - toScreen(normalizedMaxValue));
		// The grab zone is twice the radius, 24 dp at the 12 dp radius.
		if (Math.min(toMin, toMax) > thumbRadius * 2) {
			return NONE;
		}
		if (toMin == toMax) {
			// At 0.7 both thumbs sit right of centre, so MIN is chosen and the drag can go left;
			// at 0.3 MAX is chosen.
			return normalizedMinValue > 0.5 ? MIN : MAX;
		}
		return toMin < toMax ? MIN : MAX;
	}

	float toScreen(double normalized) {
		// Inset by the thumb radius so a thumb at 0 or 1 is drawn whole. Width 300, no padding,
		// radius 12: barWidth is 276 and 0.5 maps to 12 + 138 = 150.
		return (float) (getPaddingLeft() + thumbRadius + normalized * barWidth());
	}

	double toNormalized(float x) {
		// A view too narrow for both thumbs has no bar; every place then reads as 0 instead of
		// dividing by zero or a negative width.
		if (barWidth() <= 0) {
			return 0;
		}
		// Clamped so a finger past either end pins the thumb at that end.
		return Math.min(1, Math.max(0, (x - getPaddingLeft() - thumbRadius) / barWidth()));
	}

	float barWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
	}

	/** The value at a place on the bar, of the same Number type as the bounds. */
	@SuppressWarnings("unchecked")
	T toValue(double normalized) {
		// Linear between the bounds: bounds 10 and 50 at 0.25 give 20.
		double value = absoluteMinValue.doubleValue() + normalized * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
		Number number;
		// Whole-number types are rounded, not cut, so 20.6 becomes 21; Float keeps float precision
		// and the remaining types get the double itself.
		if (absoluteMinValue instanceof Integer) {
			number = (int) Math.round(value);
		} else if (absoluteMinValue instanceof Long) {
			number = Math.round(value);
		} else if (absoluteMinValue instanceof Short) {
			number = (short) Math.round(value);
		} else if (absoluteMinValue instanceof Byte) {
			number = (byte) Math.round(value);
		} else if (absoluteMinValue instanceof Float) {
			number = (float) value;
		} else {
			number = value;
		}
		return (T) number;
	}
}
