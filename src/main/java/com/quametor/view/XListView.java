/*
 * Drives pull-to-refresh from onTouchEvent by growing the header content's height with the drag
 * and, on release, either holding it at refreshHeight while the listener refreshes or collapsing
 * it. Load-more goes through startLoadMore, from a footer tap or an idle scroll at the end. Both
 * stay busy until the caller ends them with stopRefresh or stopLoadMore. The view is its own
 * scroll listener and relays events to any listener given to setOnScrollListener.
 */
package com.quametor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quametor.controll.R;

/**
 * A ListView that refreshes when it is pulled down past its header and loads more rows when it is
 * scrolled to its end or its footer is tapped. The header and footer are the layouts
 * xlistview_header and xlistview_footer; the footer shows only after showFooter().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	IXListViewListener mListener;
	OnScrollListener mScrollListener;
	View mHeaderView, mHeaderContent, mHeaderProgress;
	TextView mHeaderHint;
	View mFooterView, mFooterProgress;
	TextView mFooterHint;
	boolean mPullRefreshEnable = true;
	/**
	 * The two busy flags block a second start until the matching stop call; mNoMore stops
	 * automatic loading at the end.
	 */
	boolean mPullRefreshing, mPullLoading, mFooterShown, mNoMore;
	/**
	 * Raw Y of the previous touch event, -1 once a gesture ends.
	 */
	float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The super call registers this view, since the override below only stores the caller's
		// listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed and opens only while pulled.
		setHeaderHeight(0);
		// Not selectable, so taps on it are not item clicks.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Tapping the footer loads the next page; startLoadMore ignores it during a load or
		// without a listener.
		mFooterView.findViewById(R.id.xlistview_footer_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * Only the first call adds the footer; later calls update the no-more state and its hint.
	 */
	public void showFooter(boolean noMore) {
		if (!mFooterShown) {
			mFooterShown = true;
			addFooterView(mFooterView, null, false);
		}
		mNoMore = noMore;
		// With noMore set, idle scrolls stop asking for pages, but a footer tap still calls
		// startLoadMore.
		mFooterHint.setText(noMore ? R.string.no_data : R.string.xlistview_footer_hint_normal);
	}

	public void removeFooter() {
		if (mFooterShown) {
			mFooterShown = false;
			removeFooterView(mFooterView);
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		// Until this is called after onRefresh, pulls and releases are ignored.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterHint.setVisibility(View.VISIBLE);
	}

	void startLoadMore() {
		if (mPullLoading || mListener == null) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		mListener.onLoadMore();
	}

	void setHeaderHeight(int height) {
		// Negative heights from an upward drag are clamped to 0.
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
	}

	int refreshHeight() {
		// Pull height that arms a refresh, 60 dp; at density 2 that is 120 px.
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderContent.getLayoutParams().height;
			// Pulls only with the list at its top, and once open the header follows the finger
			// both ways until it closes.
			if (mPullRefreshEnable && !mPullRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// the header follows the finger at a little over half its speed
				height += (int) (deltaY / 1.8f);
				// A 90 px downward drag adds 50 px of header.
				setHeaderHeight(height);
				mHeaderHint.setText(height > refreshHeight() ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Consuming the move keeps the list from scrolling while the header is pulled.
				return true;
			}
			break;
		default:
			// Up, cancel and every other action end the gesture here.
			mLastY = -1;
			if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > 0) {
				// Released past refreshHeight with a listener, the header stays open at
				// refreshHeight with its progress until stopRefresh; otherwise it snaps shut.
				if (mHeaderContent.getLayoutParams().height > refreshHeight() && mListener != null) {
					mPullRefreshing = true;
					setHeaderHeight(refreshHeight());
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// a scroll that comes to rest with the footer in view asks for the next page
		if (scrollState == SCROLL_STATE_IDLE && mFooterShown && !mNoMore && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		// Every scroll event still reaches the caller's listener.
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
