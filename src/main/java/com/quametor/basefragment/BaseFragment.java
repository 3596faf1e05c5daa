/*
 * A generic list fragment base that loads pages of AdType rows from a local cache and from the
 * network, adds an optional head row, and reports progress to subclasses by sending numeric codes
 * to mHandler. initData runs on its own thread: it shows cached page 0 if there is one, then
 * fetches page 0 from the network and rewrites that type's cache. loadMore and reFlush run on the
 * caller's thread and use the same check on mOldtype and isNeedNoData before publishing a result.
 * ListAdapter picks a head, an ad view or a subclass item view for each row. mHandler is not
 * assigned in this class, so a subclass must set it before any load starts.
 */
package com.quametor.basefragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.cuubonandroid.sugaredlistanimations.SpeedScrollListener;
import com.quametor.controll.R;
import com.quametor.datasource.DNDataSource;
import com.quametor.datasource.JsonParser;
import com.quametor.entity.AdType;
import com.quametor.entity.Data;
import com.quametor.loadimage.Utils;
import com.utils.DBHelper;
import com.utils.Urls;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

@SuppressLint({ "HandlerLeak", "NewApi" })
public abstract class BaseFragment<T extends AdType> extends Fragment {
	public View nodatadefault;
	// Next page index to request: initData and reFlush reset it to 0, and loadMore advances it
	// after each page it delivers.
	public int mPage;

	// getView picks each row's kind from its ishead and isad flags; a mPartType starting with
	// FAV_TAG turns off both head and ad rows.
	public class ListAdapter extends BaseAdapter {
		public List datas;
		String type = "";

		public ListAdapter(List datas, String type, SpeedScrollListener scrollListener) {
			this.datas = datas;
			this.type = type;
		}

		/**
		 * One view shared by every ad row; while it is null, rows flagged as ads fall through to
		 * the normal item view.
		 */
		public View adview;

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Items are appended to the adapter's own list; if that list is null they are dropped, but
		 * the change is still notified.
		 */
		public void addDatas(List list) {
			if (datas != null) {
				datas.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view = null;
			T li = (T) datas.get(position);
			AdType adType = null;
			if (li instanceof AdType)
				adType = li;
			// A head is shown only at position 0. With mHeadType 0 the row item itself is passed;
			// otherwise headobj and mHeadType go to the two-argument overload, which returns null
			// unless a subclass overrides it.
			if (adType != null && "true".equals(adType.ishead) && position == 0 && !mPartType.startsWith("FAV_TAG")) {
				view = mHeadType == 0 ? getListHeadview(li) : getListHeadview(headobj, mHeadType);
			} else if (adType != null && null != adview && "true".equals(li.isad) && !mPartType.startsWith("FAV_TAG")) {
				// Ads whose sa is home_ad_i are drawn as normal items using the recycled view; all
				// other ads return the shared adview.
				view = "home_ad_i".equals(adType.sa) ? getListItemview(v, li, position) : adview;
			} else {
				// recycled ad or web views can't be reused for normal items
				if (v instanceof FrameLayout || v instanceof WebView) {
					v = null;
				}
				view = getListItemview(v, li, position);
			}
			return view;
		}
	}

	public ListAdapter mlistAdapter;
	// getId() is appended to each key so several instances in one activity keep separate entries,
	// e.g. id 7 gives SinglerListFragment:parttype7.
	private static final String KEY_CONTENT_PARTTYPE = "SinglerListFragment:parttype";
	private static final String KEY_CONTENT_HEADTYPE = "SinglerListFragment:headtype";
	private static final String KEY_CONTENT_OLDTYPE = "SinglerListFragment:oldtype";
	private static final String KEY_CONTENT_HEADOBJ = "SinglerListFragment:headobj";

	public Data mData;
	// Page size: 15 until onCreateView replaces it with the R.integer.mleng resource and copies it
	// to mFooter_limit.
	public int mLength = 15;
	public int mFooter_limit = mLength;
	public Handler mHandler;
	public String mOldtype = "";
	public Context mContext;
	public String mPartType = "";
	public boolean isloading = false;
	// -1 means no head; fillHead copies mData.headtype here.
	public int mHeadType = -1;
	public Object headobj;
	public boolean isShowAD = true;
	public int ad_type = 3;
	public int ad_pos = 1;
	// While true, the next network result of initData, loadMore or reFlush is discarded and the
	// flag is cleared, so exactly one pending result is dropped.
	public boolean isNeedNoData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		// Saved values are restored only when initType has not already set a part type, so values
		// set before creation win over the bundle.
		if ((mPartType == null || mPartType.equals("")) && savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT_PARTTYPE + getId())) {
			mPartType = savedInstanceState.getString(KEY_CONTENT_PARTTYPE + getId());
			mOldtype = savedInstanceState.getString(KEY_CONTENT_OLDTYPE + getId());
			mHeadType = savedInstanceState.getInt(KEY_CONTENT_HEADTYPE + getId());
			headobj = savedInstanceState.getSerializable(KEY_CONTENT_HEADOBJ + getId());
		}
		mContext = inflater.getContext();
		mLength = mContext.getResources().getInteger(R.integer.mleng);
		mFooter_limit = mLength;
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT_PARTTYPE + getId(), mPartType);
		outState.putString(KEY_CONTENT_OLDTYPE + getId(), mOldtype);
		outState.putInt(KEY_CONTENT_HEADTYPE + getId(), mHeadType);
		// The cast requires headobj to be Serializable or null; any other object makes this throw
		// ClassCastException.
		outState.putSerializable(KEY_CONTENT_HEADOBJ + getId(), (Serializable) headobj);
	}

	@Override
	public void onDestroy() {
		headobj = null;
		super.onDestroy();
	}

	// Must run before the first load: mOldtype selects the data set and the cache rows, and
	// mPartType's FAV_TAG prefix disables head and ad rows.
	public void initType(String type, String partType) {
		mOldtype = type;
		mPartType = partType;
	}

	public abstract void findView();

	public abstract void addListener();

	public abstract View getListItemview(View v, T li, int position);

	public abstract void update();

	public abstract View getListHeadview(T li);

	public View getListHeadview(Object obj, int parttype) {
		return null;
	}

	// headtype -1 means no head. Type 0 uses the item itself as the head row; any other type
	// stores the object in headobj and inserts a placeholder. The head is always put at index 0 of
	// the new list, so run this once per freshly loaded Data. No Data has no head.
	public void fillHead() {
		if (mData != null && mData.headtype != -1) {
			mHeadType = mData.headtype;
			if (mData.headtype == 0) {
				T head = (T) mData.obj;
				head.ishead = "true";
				mData.list.add(0, head);
			} else {
				headobj = mData.obj;
				AdType h = new AdType();
				h.ishead = "true";
				mData.list.add(0, h);
			}
		}
	}

	public void initData() {
		mPage = 0;
		new Thread() {
			// Snapshot of mOldtype taken at the start; if the type changes during the network
			// call, the result is not published.
			String old;

			@Override
			public void run() {
				isloading = true;
				old = mOldtype;
				try {
					// Cached rows are announced with 1001 before the network answers; a failure
					// here is only logged, and the network step still runs.
					mData = getDataFromDB(mOldtype, 0, mLength, mPartType);
					if (mData != null && mData.list != null && mData.list.size() > 0) {
						fillHead();
						mHandler.sendEmptyMessage(1001);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				try {
					// isfirst true makes getDataFromNet clear this type's cached rows before it
					// stores the fresh page.
					Data d = getDataFromNet(Urls.list_url, mOldtype, 0, mLength, true, mPartType);
					if (mOldtype.equals(old) && !isNeedNoData) {
						mData = d;
						fillHead();
						onDataLoadComplete(mData, true);
					} else {
						isNeedNoData = false;
					}
				} catch (Exception e) {
					onDataError(e);
				} finally {
					isloading = false;
				}
			}
		}.start();
	}

	public void onDataError(Exception e) {
		e.printStackTrace();
		Message msg = new Message();
		// JSON errors send 1007 with text: messages containing cannot be converted or End of input
		// become the data_type_error string, and other messages pass through. Any other exception
		// sends 1004 with no text.
		if (e instanceof JSONException) {
			msg.what = 1007;
			if (e.getMessage() != null && (e.getMessage().indexOf("cannot be converted") != -1 || e.getMessage().indexOf("End of input") != -1))
				msg.obj = mContext.getResources().getString(R.string.data_type_error);
			else
				msg.obj = e.getMessage();
			mHandler.sendMessage(msg);
		} else {
			msg.what = 1004;
			mHandler.sendMessage(msg);
		}
	}

	// First pages send 1011 and later pages 1001. 1002 is also sent when loadmorestate is 0, and
	// it is sent alone when data or its list is null.
	public void onDataLoadComplete(Data data, boolean isFirst) {
		if (data != null && data.list != null) {
			if (isFirst) {
				mHandler.sendEmptyMessage(1011);
			} else {
				mHandler.sendEmptyMessage(1001);
			}
			if(data.loadmorestate==0)
			mHandler.sendEmptyMessage(1002);
		} else {
			mHandler.sendEmptyMessage(1002);
		}
	}

	public void loadMore() {
		// Page 0 is moved to 1 because initData or reFlush has already loaded page 0.
		if (mPage == 0) {
			mPage += 1;
		}
		String old = mOldtype;
		try {
			mData = getDataFromDB(mOldtype, mPage, mLength, mPartType);
			// A full cached page, e.g. 15 rows for mLength 15, is delivered without using the
			// network; a shorter one falls through to a network fetch.
			if (mData != null && mData.list.size() >= mLength) {
				mHandler.sendEmptyMessage(1001);
				mPage += 1;
				return;
			}
			// With no network, the short cached page stays in mData and is delivered below.
			if (Utils.isNetworkAvailable(mContext))
				mData = getDataFromNet(Urls.list_url, mOldtype, mPage, mLength, false, mPartType);
			if (mData == null || mData.list == null || mData.list.size() <= 0) {
				mHandler.sendEmptyMessage(1002);
			} else if (mOldtype.equals(old) && !isNeedNoData) {
				onDataLoadComplete(mData, false);
				mPage += 1;
			} else {
				isNeedNoData = false;
			}
		} catch (Exception e) {
			onDataError(e);
			e.printStackTrace();
		} finally {
			isloading = false;
		}
	}

	// Skips the cache entirely and builds its error message inline, using the same rules as
	// onDataError.
	public void reFlush() {
		String old = mOldtype;
		try {
			mPage = 0;
			isloading = true;
			mData = getDataFromNet(Urls.list_url, mOldtype, 0, mLength, true, mPartType);
			if (mOldtype.equals(old) && !isNeedNoData) {
				fillHead();
				onDataLoadComplete(mData, true);
			} else {
				isNeedNoData = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			if (e instanceof JSONException) {
				msg.what = 1007;
				if (e.getMessage() != null && (e.getMessage().indexOf("cannot be converted") != -1 || e.getMessage().indexOf("End of input") != -1))
					msg.obj = mContext.getResources().getString(R.string.data_type_error);
				else
					msg.obj = e.getMessage();
				mHandler.sendMessage(msg);
			} else {
				msg.what = 1004;
				mHandler.sendMessage(msg);
			}
		} finally {
			isloading = false;
		}
	}

	public void resumeAction() {
		if (mlistAdapter != null) {
			// Favourite lists are fully reloaded on each resume; other lists are only redrawn.
			if (mPartType.startsWith("FAV_TAG")) {
				initData();
			} else {
				mlistAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		resumeAction();
		super.onResume();
	}

	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		Data data;
		// Favourite types skip JSON parsing and the cache: every FAV_TAG occurrence is removed and
		// the rest is passed to list_Fav.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			String json = DNDataSource.list_FromNET(url, oldtype, page, count, parttype, isfirst);
			data = parseJson(json);
			if (data != null && data.list != null && data.list.size() > 0 ) {
				if (isfirst) {
					DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { oldtype });
				}
				// Only non-empty pages are cached, keyed by type plus page number, e.g. type news,
				// page 2 gives news2.
				DBHelper.getDBHelper().insert(new StringBuilder(oldtype).append(page).toString(), json, oldtype);
			}
		}
		return data;
	}

	public Data parseJson(String json) throws Exception {
		return JsonParser.ParserArticleList(json);
	}

	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		String jsons = DNDataSource.list_FromDB(oldtype, page, count, parttype);
		// An empty string or the literal text null from the cache yields null, which callers treat
		// as no cached page.
		Data data = (jsons != null && !"".equals(jsons) && !"null".equals(jsons)) ? parseJson(jsons) : null;
		return data;
	}

}
