/*
 * Supplies a ViewPager with one summary view per event in mList. init builds all views up front
 * and caches them by event code in mViewHash; instantiateItem reuses a cached view and uses
 * mIsAdded to add it to the pager only once. destroyItem does nothing, so pages stay attached.
 * notifyDataSetChanged rebuilds the cache when the cache size and list size differ or when mKey is
 * not a cached code.
 */
package common.UI.Interest;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import common.Data.CEventInfo;
import common.util.Logger;

import java.util.Hashtable;
import java.util.List;

public class CInterestTopSummaryPagerAdapter extends PagerAdapter {

	private static final String TAG = CInterestTopSummaryPagerAdapter.class.getSimpleName();
	private Context mContext;
	private final List<CEventInfo> mList;
	private CInterestTopSummaryView.TopSummaryListener mListener;
	private boolean mUseSearch;
	private String mKey;

	private final Hashtable<String, CInterestTopSummaryEventView> mViewHash = new Hashtable<String, CInterestTopSummaryEventView>();

	public CInterestTopSummaryPagerAdapter(Context context, List<CEventInfo> list, String key,
			CInterestTopSummaryView.TopSummaryListener listener) {
		mContext = context;
		mList = list;
		mKey = key;
		mListener = listener;
		init();
	}

	public CInterestTopSummaryPagerAdapter(Context context, List<CEventInfo> list, String key,
			CInterestTopSummaryView.TopSummaryListener listener, boolean useSearch) {
		mContext = context;
		mList = list;
		mKey = key;
		mListener = listener;
		mUseSearch = useSearch;
		init();
	}

	/**
	 * Events with a null code get a view that is never cached, so instantiateItem builds a fresh
	 * one each time, without the search flag. Duplicate codes keep only the last view; for
	 * example, 5 events with one repeated code give 4 cache entries, so each notifyDataSetChanged
	 * call rebuilds.
	 */
	private void init() {
		mViewHash.clear();
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			CEventInfo eventInfo = mList.get(i);
			CInterestTopSummaryEventView view = new CInterestTopSummaryEventView(mContext, eventInfo, mListener,
					mUseSearch);
			if (eventInfo.code != null) {
				mViewHash.put(eventInfo.code, view);
			}
		}
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public CInterestTopSummaryEventView getSummaryEventView(String code) {
		return mViewHash.get(code);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (Logger.enabled) {
			Logger.debug(TAG, "instantiateItem:position=" + position);
		}

		ViewPager pager = (ViewPager) container;
		CEventInfo eventInfo = mList.get(position);
		CInterestTopSummaryEventView view = eventInfo.code != null ? mViewHash.get(eventInfo.code) : null;
		if (view == null) {
			view = new CInterestTopSummaryEventView(mContext, eventInfo, mListener);
			if (eventInfo.code != null) {
				mViewHash.put(eventInfo.code, view);
			}
		}

		// Adds the view to the pager only the first time; the flag is never cleared here.
		if (view.mIsAdded == false) {
			view.mIsAdded = true;
			pager.addView(view);
		}

		return view;
	}

	public boolean isSame(String key) {
		if (key.equals(mKey)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void notifyDataSetChanged() {
		// mKey is looked up as an event code among the cached views, so a list without that code
		// is rebuilt on every notify.
		if (mViewHash.size() != mList.size() || !mViewHash.containsKey(mKey)) {
			init();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
