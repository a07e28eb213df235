/*
 * Base adapter for list rows that each hold a CHorizontalScrollView, keeping every registered row
 * scroller and an optional column-header scroller at one shared horizontal offset, mScrollX.
 * getView must pass each row's scroller to pushScroller, which scrolls it to the shared offset and
 * attaches the single shared listener. When any row scrolls, that listener moves the header
 * scroller and then updateScroll moves every registered scroller to the new offset.
 */
package common.UI.Component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 带有水平滚动功能的ListView，使用时只需在getView中调用方法：
 * CBaseAdapter.pushScroller()
 * 也支持行列转换操作，在getView中，对同一个水平滚动条不同的对齐方式，对于label和值，需要调用
 * CTextView.setUseVertical(true)进行控制
 * */
public abstract class CBaseAdapter extends BaseAdapter {

	protected static final String TAG = "CBaseAdapter";
	protected Context mContext;
	protected LayoutInflater mInflater;

	protected CHorizontalScrollView mColumnScrollView;

	/**
	 * Row scrollers keyed by their toString(); nothing in this class removes entries.
	 */
	protected Hashtable<String, CHorizontalScrollView> mScrollerHash;
	protected IScrollChangedListener mScrollChangedListener;
	
	/**
	 * An mScrollX of -1 means no offset is recorded yet; the first pushScroller then fires the
	 * listener with 0, making it 0 for all rows.
	 */
	protected int mScrollX = -1,  mItemWidth = 0;    //mScrollX 代表滚动的X坐标

	protected AdapterView.OnItemClickListener    mRouteOnItemClickListener;
	protected AdapterView.OnItemLongClickListener mRouteOnItemLongClickListener;
	
	public CBaseAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		initScrollChangedListener();
	}

	public CBaseAdapter(Context context, CHorizontalScrollView columnScrollView) {
		mContext = context;
		mInflater = LayoutInflater.from(context);

		mColumnScrollView = columnScrollView;
		initScrollChangedListener();
	}

	public Context getContext() {
		return mContext;
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public LayoutInflater getLayoutInflater() {
		return mInflater;
	}

	/**
	 * 创建滚动监听：同步列标题滚动条，并让所有行滚动到同一位置，子类可覆盖
	 * */
	protected void initScrollChangedListener() {
		mScrollChangedListener = new IScrollChangedListener() {
			
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Comparing first avoids moving the header when it already sits at l.
				if (mColumnScrollView != null && l != mColumnScrollView.getCurrScrollX())
					mColumnScrollView.scrollTo(l, 0);
				
				updateScroll(l, t, oldl, oldt);
			}
			
		};
	}
	
	/**
	 * Reapplies the current mScrollX to every registered scroller without changing it.
	 */
	public void invalideScrollTo() {
		if (mScrollerHash == null)
			return;
		
		Enumeration<CHorizontalScrollView> scrollers = mScrollerHash.elements();
		while (scrollers.hasMoreElements()) {
			CHorizontalScrollView scroller = scrollers.nextElement();
			if (scroller.getCurrScrollX() != mScrollX)
				scroller.scrollTo(mScrollX, 0);
		}
	}

	/**
	 * 每行生成后必须执行该函数，主要保证滚动条可以左右移动
	 * */
	public void pushScroller(CHorizontalScrollView scroller) {
		if (scroller == null)
			return;
		
		//标记为行滚动条
		scroller.setTag("row");
		if (scroller.getCurrScrollX() != mScrollX)
			scroller.scrollTo(mScrollX, 0);

		//保存滚动条
		if (mScrollerHash == null)
			mScrollerHash = new Hashtable<String, CHorizontalScrollView>();
		mScrollerHash.put(scroller.toString(), scroller);
		scroller.setScrollChangedListener(mScrollChangedListener);
		
		//添加新生成的时候，重置修改过来的滚动条
		if (mScrollX == -1)
			mScrollChangedListener.onScrollChanged(0, 0, 0, 0);
	}

	//点击事件
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mRouteOnItemClickListener = l;
	}
	
	//长按事件
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
		mRouteOnItemLongClickListener = l;
	}

	public void updateScroll(int l, int t, int oldl, int oldt){
		if (mScrollerHash == null)
			return ;
		// An unchanged offset returns early, so repeated notifications with the same l do no work.
		// For example, scrolling one row from 0 to 120 sets mScrollX to 120 and then moves each
		// scroller not already at 120.
		if (mScrollX == l)
			return ;
		mScrollX = l;

		Enumeration<CHorizontalScrollView> scrollers = mScrollerHash.elements();
		while (scrollers.hasMoreElements()) {
			CHorizontalScrollView scroller = scrollers.nextElement();
			if (scroller.getCurrScrollX() != mScrollX){
				scroller.scrollTo(mScrollX, 0);
			}
		}
	}

}
