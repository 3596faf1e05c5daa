package com.quametor.shj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView over a HomeSectionedBaseAdapter that keeps the header of the section at its top
 * drawn pinned there; the next section's header pushes it up as it arrives.
 */
public class HoemPinnedHeaderListView extends ListView {

	/** Receives clicks as a section and a position inside it, or as a click on a section header. */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
			int[] at = ((HomeSectionedBaseAdapter) adapterView.getAdapter()).locate(rawPosition);
			if (at[1] < 0) {
				onSectionClick(adapterView, view, at[0], id);
			} else {
				onItemClick(adapterView, view, at[0], at[1], id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}

	View mPinnedHeader;

	public HoemPinnedHeaderListView(Context context) {
		super(context);
	}

	public HoemPinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HoemPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!(getAdapter() instanceof HomeSectionedBaseAdapter) || getChildCount() == 0) {
			return;
		}
		HomeSectionedBaseAdapter adapter = (HomeSectionedBaseAdapter) getAdapter();
		int first = getFirstVisiblePosition();
		mPinnedHeader = adapter.getSectionHeaderView(adapter.locate(first)[0], mPinnedHeader, this);
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedHeader.getMeasuredHeight();
		mPinnedHeader.layout(0, 0, mPinnedHeader.getMeasuredWidth(), height);
		int top = 0;
		View next = getChildAt(1);
		if (next != null && adapter.locate(first + 1)[1] < 0 && next.getTop() < height) {
			top = next.getTop() - height;
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mPinnedHeader.draw(canvas);
		canvas.restore();
	}
}
