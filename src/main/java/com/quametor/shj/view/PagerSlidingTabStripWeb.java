package com.quametor.shj.view;

import android.content.Context;
import android.util.AttributeSet;

import com.astuetz.PagerSlidingTabStrip;

/**
 * The tab strip of MoreInfoActivity's layout fragment_web.
 */
public class PagerSlidingTabStripWeb extends PagerSlidingTabStrip {

	public PagerSlidingTabStripWeb(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
