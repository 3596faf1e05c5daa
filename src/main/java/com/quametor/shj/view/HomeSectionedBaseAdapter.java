/*
 * Maps flat ListView positions onto a section and a place inside it, so subclasses answer only
 * per-section questions. Every flat-position override asks locate first, then sends header rows to
 * the section callbacks and other rows to the item callbacks.
 */
package com.quametor.shj.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter over sections. The flat list holds, for each section, a header row followed by
 * that section's items.
 */
public abstract class HomeSectionedBaseAdapter extends BaseAdapter {

	/**
	 * View type ids from getItemViewType; ListView needs them below the 2 that getViewTypeCount
	 * returns.
	 */
	static final int TYPE_HEADER = 0;
	static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/** The section of a flat position and the position inside it, -1 for the section's header. */
	int[] locate(int position) {
		int section = 0;
		// Each section takes its count plus one rows. With counts 2 and 3, position 4 is above 2,
		// so 3 is subtracted and section 1 holds 1; 1 is not above 3, giving {1, 0}. Position 3
		// gives {1, -1}, the header.
		while (position > getCountForSection(section)) {
			position -= getCountForSection(section) + 1;
			section++;
		}
		return new int[] { section, position - 1 };
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			// The one added is the header row, so an empty section still adds a row.
			count += getCountForSection(section) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? null : getItem(at[0], at[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] at = locate(position);
		// Header rows report their section number as their id.
		return at[1] < 0 ? at[0] : getItemId(at[0], at[1]);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] < 0) {
			return getSectionHeaderView(at[0], convertView, parent);
		}
		return getItemView(at[0], at[1], convertView, parent);
	}
}
