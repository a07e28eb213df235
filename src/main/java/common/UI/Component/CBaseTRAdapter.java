/*
 * Base list adapter over a packet body whose rows each hold a horizontal scroller kept at one
 * shared X offset. pushScroller registers each row's scroller with a single listener. A scroll on
 * any of them moves the optional column header scroller, and updateScroll then moves every
 * registered row to the same X, stored in mScrollX. mScrollX starts at -1, meaning no position has
 * been set yet.
 */
package common.UI.Component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import common.Data.Network.CPacketBody;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class CBaseTRAdapter extends BaseAdapter {
	protected static final String	TAG				= "CBaseTRAdapter";

	protected Context					mContext;
	protected LayoutInflater 			mInflater;
	protected CPacketBody					mOriginTrData;
	protected AdapterView.OnItemClickListener					mRouteOnItemClickListener;
	protected AdapterView.OnItemLongClickListener				mRouteOnItemLongClickListener;

	/**
	 * -1 until the first sync; after that, the last X applied to all row scrollers.
	 */
	protected int						mScrollX		= -1;
	protected CHorizontalScrollView	mColumnScrollView;
	protected IScrollChangedListener	mScrollChangedListener;
	/**
	 * Created lazily on the first pushScroller call; until then updateScroll does nothing.
	 */
	protected Hashtable<String, CHorizontalScrollView>	mScrollerHash;

	protected int						mItemWidth		= 0;
	
	public CBaseTRAdapter(Context context, CPacketBody packetData) {
		mContext = context;
		mOriginTrData = packetData;
		mInflater = LayoutInflater.from(context);
		initScrollChangedListener();
	}

	public CBaseTRAdapter(Context context, CPacketBody packetData, CHorizontalScrollView columnScrollView) {
		mContext = context;
		mOriginTrData = packetData;
		mInflater = LayoutInflater.from(context);
		mColumnScrollView = columnScrollView;
		initScrollChangedListener();
	}
	
	public Context getContext(){
		return mContext;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public LayoutInflater getLayoutInflater() {
		return mInflater;
	}

	public CPacketBody getPacketData() {
		return mOriginTrData;
	}

	protected void initScrollChangedListener() {
		mScrollChangedListener = new IScrollChangedListener() {
			@Override
			public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// The header is moved only when its offset differs, so it is not re-scrolled to
				// where it already is.
				if (mColumnScrollView != null && scrollX != mColumnScrollView.getCurrScrollX()) mColumnScrollView.scrollTo(scrollX, 0);
				updateScroll(scrollX, scrollY, oldScrollX, oldScrollY);
			}
		};
	}

	public void pushScroller(final CHorizontalScrollView scroller) {
		if (scroller == null) return;

		scroller.setTag("row");
		if (scroller.getCurrScrollX() != mScrollX) scroller.scrollTo(mScrollX, 0);

		if (mScrollerHash == null) mScrollerHash = new Hashtable<String, CHorizontalScrollView>();

		// Entries are keyed by toString(), so pushing a scroller whose text matches an existing
		// key replaces that entry instead of adding another.
		String scrollerId = scroller.toString();
		mScrollerHash.put(scrollerId, scroller);

		scroller.setScrollChangedListener(mScrollChangedListener);

		// no scroll position yet: sync all rows to the start
		if (mScrollX == -1) {
			// Going through the listener resets the header scroller to 0 as well as the rows.
			mScrollChangedListener.onScrollChanged(0, 0, 0, 0);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener routeOnItemClickListener) {
		mRouteOnItemClickListener = routeOnItemClickListener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener routeOnItemLongClickListener) {
		mRouteOnItemLongClickListener = routeOnItemLongClickListener;
	}

	public void updatePacketData(CPacketBody packetData) {
		mOriginTrData = packetData;
	}

	public void updateScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		if (mScrollerHash == null) return;
		// Skipping an unchanged X means a call repeating the current offset touches no scrollers.
		if (mScrollX == scrollX) return;

		mScrollX = scrollX;
		Enumeration<CHorizontalScrollView> scrollerItems = mScrollerHash.elements();

		while (scrollerItems.hasMoreElements()) {
			CHorizontalScrollView scroller = scrollerItems.nextElement();
			if (scroller.getCurrScrollX() != mScrollX) scroller.scrollTo(mScrollX, 0);
		}
	}
}
