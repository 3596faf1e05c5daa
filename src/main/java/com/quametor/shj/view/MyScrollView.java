/*
 * Forwards each scroll change's new top offset to one registered listener after ScrollView has
 * handled the change; with no listener it scrolls as usual.
 */
package com.quametor.shj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll position to an OnScrollChanged listener.
 */
public class MyScrollView extends ScrollView {

	public interface OnScrollChanged {
		void scroll(int t);
	}

	OnScrollChanged mOnScrollChanged;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A later call replaces the earlier listener; null removes it.
	 */
	public void setOnScrollChanged(OnScrollChanged onScrollChanged) {
		mOnScrollChanged = onScrollChanged;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChanged != null) {
			mOnScrollChanged.scroll(t);
		}
	}
}
