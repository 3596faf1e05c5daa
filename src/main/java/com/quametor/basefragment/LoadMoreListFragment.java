/*
 * Connects an XListView to BaseFragment's loading: onCreateView inflates the layout and builds
 * mHandler, then findView, addListener and initData run in that order so the views exist before
 * the listeners and the first load. A pull to refresh or to load more starts a thread for reFlush
 * or loadMore, which report back through mHandler; the handler replaces or extends the adapter,
 * then hides the spinner, ends both pull states, toggles the empty view and sets the footer.
 */
package com.quametor.basefragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quametor.controll.R;
import com.quametor.entity.AdType;
import com.quametor.entity.Data;
import com.quametor.loadimage.Utils;
import com.quametor.view.XListView;

/**
 * A list page that refreshes when pulled and loads the next page at its end. Subclasses say how a
 * page is fetched, parsed and drawn; the loads run off the main thread and report to mHandler:
 * 1011 first page, 1001 more rows or the cached page, 1002 no more rows, 1004 network error, 1007
 * a message for the user in obj.
 */
@SuppressLint("HandlerLeak")
public abstract class LoadMoreListFragment<T extends AdType> extends BaseFragment<T> implements XListView.IXListViewListener {
	public XListView mListview;
	public View mLoading;
	public LinearLayout.LayoutParams mIcon_Layout;
	View mMain;
	boolean isLoadStarted = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		super.onCreateView(inflater, containers, savedInstanceState);
		mMain = inflater.inflate(R.layout.list_loadmoresinglerlist, null);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1011:
					// Code 1011 always builds a fresh adapter, dropping the rows shown before.
					mlistAdapter = new ListAdapter(mData.list, mPartType, null);
					mListview.setAdapter(mlistAdapter);
					break;
				case 1001:
					if (mlistAdapter == null) {
						mlistAdapter = new ListAdapter(mData.list, mPartType, null);
						mListview.setAdapter(mlistAdapter);
					} else if (mlistAdapter.datas != mData.list) {
						mlistAdapter.addDatas(mData.list);
					}
					break;
				case 1004:
					Utils.showToast(getResources().getString(R.string.network_error));
					break;
				case 1007:
					Utils.showToast(String.valueOf(msg.obj));
					break;
				}
				if (mData != null) {
					update();
				}
				mLoading.setVisibility(View.GONE);
				mListview.stopRefresh();
				mListview.stopLoadMore();
				// No adapter, as after a failed first load, counts as empty.
				boolean empty = mlistAdapter == null || mlistAdapter.getCount() == 0;
				nodatadefault.setVisibility(empty ? View.VISIBLE : View.GONE);
				// The footer changes only when there are rows, and then on 1002 or once the row
				// count reaches mFooter_limit; e.g. with a limit of 10, 4 rows and code 1001 leave
				// it as it was.
				if (!empty && (msg.what == 1002 || mlistAdapter.getCount() >= mFooter_limit)) {
					mListview.showFooter(msg.what == 1002);
				}
			}
		};
		initListFragment(inflater);
		return mMain;
	}

	public void initListFragment(LayoutInflater inflater) {
		findView();
		addListener();
		initData();
	}

	@Override
	public void findView() {
		mListview = (XListView) mMain.findViewById(R.id.list_id_list);
		mLoading = mMain.findViewById(R.id.loading);
		nodatadefault = mMain.findViewById(R.id.nodatadefault);
	}

	@Override
	public void addListener() {
		mListview.setXListViewListener(this);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item != null) {
					// Header rows take list positions, so they are subtracted to index the data.
					dealClick((T) item, position - mListview.getHeaderViewsCount());
				}
			}
		});
	}

	public abstract boolean dealClick(T item, int position);

	@Override
	public void initData() {
		// Set first so onResume won't start a second load.
		isLoadStarted = true;
		super.initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A list whose initListFragment leaves its spinner waiting loads when it is first shown.
		if (!isLoadStarted && mLoading.getVisibility() == View.VISIBLE) {
			initData();
		}
	}

	@Override
	public void onRefresh() {
		new Thread() {
			@Override
			public void run() {
				reFlush();
			}
		}.start();
	}

	@Override
	public void onLoadMore() {
		// Only one load-more runs at a time; a pull while isloading is true is just closed.
		if (isloading) {
			mListview.stopLoadMore();
			return;
		}
		isloading = true;
		new Thread() {
			@Override
			public void run() {
				loadMore();
			}
		}.start();
	}

	@Override
	public void update() {
		onupdate(mData);
	}

	public void onupdate(Data data) {
	}
}
