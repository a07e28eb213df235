/*
 * Lays out an adapter's items in a vertical LinearLayout, building every item view up front
 * instead of recycling them. The group itself holds the items, so mContentLayout refers to this
 * view. When a divider height is set, dividers alternate with items so item i is child 2i, and
 * helper methods convert between item positions and child indices. An adapter observer triggers
 * notifyDataSetChanged or notifyDataSetInvalidated, which rebind the views in place when the
 * counts are equal and rebuild them otherwise. Item clicks, long clicks and scroll callbacks go to
 * listeners set through the setters.
 */
package common.UI.Component;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

import common.util.DataUtils;
import common.util.DisplayUtil;
import common.util.Logger;

public class CVerticalViewGroup extends LinearLayout {
	public static interface OnItemClickListener {
		public void onItemClick(CVerticalViewGroup list, View v, int position, long rowID);
	}

	public static interface OnItemLongClickListener {
		public boolean onItemLongClick(CVerticalViewGroup list, View v, int position, long rowID);
	}

	public static interface OnVerticalOverScrollListener {
		public void onOverScrollEnd();

		public void onOverScrollStart();
	}

	private static final String TAG = CVerticalViewGroup.class.getSimpleName();
	private Context mContext;
	/** list content */
	private LinearLayout mContentLayout;
	/** list item divider */
	private Drawable mDivider;
	/** list item data adapter */
	private Adapter mAdapter;
	/** divider height */
	private int mDividerHeight = 0;
	private OnItemClickListener mRouteOnItemClickListener;
	private OnItemLongClickListener mRouteOnItemLongClickListener;
	/**
	 * Item whose top setSelection and onLayout scroll to; it defaults to 0.
	 */
	private int mSelectedPosition;

	private IScrollChangedListener mScrollChangedListener;

	public CVerticalViewGroup(Context context) {
		super(context);

		mContext = context;
		initView();
	}

	public CVerticalViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * 获取item的个数（去掉分割线的个数之后）
	 */
	private int getViewCount() {
		// n items and n-1 dividers make 2n-1 children, so (len+1)/2 gives n back: 7 children mean
		// 4 items.
		int len = mContentLayout.getChildCount();
		if (mDividerHeight > 0) {
			len = (len + 1) / 2;
		}
		return len;
	}

	/**
	 * 获取View的Index索引（为了兼容有分割线的item）
	 * 
	 * @param logicIndex 逻辑索引
	 * @return 真实index索引
	 */
	private int getViewIndex(int logicIndex) {
		int index = logicIndex;
		if (mDividerHeight > 0) {
			// A left shift doubles the position to skip the dividers, so item 3 is child 6. The
			// mapping holds only if the children were built with the current mDividerHeight.
			index = index << 1;
		}
		return index;
	}

	private void initView() {
		// The group is its own item container, so the code written against mContentLayout acts on
		// this view's own children.
		mContentLayout = this;
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mRouteOnItemClickListener != null) {
				// The position comes from the view's place among the children. The row ID is the
				// view's id.
				int position = getItemPosition(v);
				mRouteOnItemClickListener.onItemClick(CVerticalViewGroup.this, v, position, v.getId());
			}
		}
	};

	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (mRouteOnItemLongClickListener != null) {
				int position = getItemPosition(v);
				return mRouteOnItemLongClickListener.onItemLongClick(CVerticalViewGroup.this, v, position, v.getId());
			}

			// Returning false leaves the long click unconsumed when no listener is set.
			return false;
		}
	};

	private int getItemPosition(View v) {
		int index = mContentLayout.indexOfChild(v);
		if (mDividerHeight > 0) {
			// Halving reverses getViewIndex, so child 6 gives item 3.
			index = index >> 1;
		}
		return index;
	}

	private void unregisterDataSetObserver() {
		// The catch absorbs the exception that BaseAdapter's observable throws for an observer
		// that was never registered.
		try {
			if (mAdapter != null)
				mAdapter.unregisterDataSetObserver(mDataSetObserver);
		} catch (Exception e) {

		}
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * 获取当前可以看到的第一个item，如果没有，则取显示位置里排在第一的item
	 */
	public int getFirstVisiblePosition() {
		View child;
		int position = 0;

		int count = getViewCount();
		int yStart = getScrollY();
		int yEnd = yStart + getHeight();
		// An item counts as visible when it is tagged and its midpoint lies strictly between the
		// scroll offset and that offset plus the height. With offset 0 and height 300, a child
		// spanning 250..350 has its midpoint at 300 and does not count. If nothing qualifies, the
		// result is 0.
		for (int i = 0; i < count; i++) {
			child = mContentLayout.getChildAt(getViewIndex(i));
			int yMid = (child.getTop() + child.getBottom()) / 2;
			if (child.getTag() != null && yStart < yMid && yMid < yEnd) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * 获取指定y轴坐标的第一个item，如果没有，则取显示位置里排在第一的item
	 * 
	 * @param y y轴坐标
	 */
	public int getFirstVisiblePosition(int y) {
		View child;
		int position = 0;

		int count = getViewCount();
		// The given y is used as the window start in place of getScrollY().
		int yStart = y;
		int yEnd = yStart + getHeight();
		for (int i = 0; i < count; i++) {
			child = mContentLayout.getChildAt(getViewIndex(i));
			int yMid = (child.getTop() + child.getBottom()) / 2;
			if (child.getTag() != null && yStart < yMid && yMid < yEnd) {
				position = i;
				break;
			}
		}
		return position;
	}

	public Object getItemAtPosition(int position) {
		if (mAdapter == null) {
			return null;
		}
		return mAdapter.getItem(position);
	}

	/**
	 * 获取当前可以看到的最后一个item，如果没有，则取显示位置里排在最后一个的item
	 */
	public int getLastVisiblePosition() {
		View child;
		int position = 0;

		int count = getViewCount();
		// The fallback is the last item, or -1 when there are no items.
		position = count - 1;
		int yStart = getScrollY();
		int yEnd = yStart + getHeight();
		// Walking from the end finds the bottom-most qualifying item first.
		for (int i = count - 1; i >= 0; i--) {
			child = mContentLayout.getChildAt(getViewIndex(i));
			int yMid = (child.getTop() + child.getBottom()) / 2;
			if (child.getTag() != null && yStart < yMid && yMid < yEnd) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * 获取指定y轴坐标的最后一个可见item，如果没有，则取显示位置里排在最后一个的item
	 * 
	 * @param y y轴坐标
	 */
	public int getLastVisiblePosition(int y) {
		View child;
		int position = 0;

		int count = getViewCount();
		position = count - 1;
		// This is the same backward search, with the window starting at y.
		int yStart = y;
		int yEnd = yStart + getHeight();
		for (int i = count - 1; i >= 0; i--) {
			child = mContentLayout.getChildAt(getViewIndex(i));
			int yMid = (child.getTop() + child.getBottom()) / 2;
			if (child.getTag() != null && yStart < yMid && yMid < yEnd) {
				position = i;
				break;
			}
		}
		return position;
	}

	public void notifyDataSetChanged() {
		if (mAdapter == null) {
			return;
		}
		int viewCount = getViewCount();
		int count = mAdapter.getCount();
		if (Logger.enabled) {
			Logger.log(TAG, "notifyDataSetChanged():viewCount=" + viewCount + ", adapterCount=" + count);
		}
		// With equal counts, each current item view is passed to the adapter as convertView, which
		// refreshes it without recreating views or listeners.
		if (viewCount == count) {
			for (int i = 0; i < count; i++) {
				int index = getViewIndex(i);
				View view = mContentLayout.getChildAt(index);
				mAdapter.getView(i, view, this);
			}
		} else {
			// With different counts, the group is cleared and every item is created anew with no
			// convertView.
			mContentLayout.removeAllViews();
			for (int i = 0; i < count; i++) {
				View view = mAdapter.getView(i, null, this);
				// The tag defaults to the position so that the visibility searches, which ignore
				// untagged children, consider the view.
				if (view.getTag() == null) {
					view.setTag(i);
				}

				// Item callbacks are wired only to views that are not already clickable, so click
				// handling the adapter set up is left alone.
				if (!view.isClickable()) {
					view.setOnClickListener(mOnClickListener);
					view.setOnLongClickListener(mOnLongClickListener);
				}
				LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mContentLayout.addView(view, lp);

				if (mDividerHeight > 0) {
					lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mDividerHeight);
					View divider_layout = new View(mContext);
					if (mDivider != null) {
						divider_layout.setBackgroundDrawable(mDivider);
					}
					// Skipping the divider after the last item keeps the 2n-1 child layout that
					// the index helpers assume.
					if (i != count - 1) {
						mContentLayout.addView(divider_layout, lp);
					}
				}
			}
		}
	}

	/**
	 * This observer bridges adapter notifications to the refresh methods; it is registered in
	 * setAdapter and removed on detach or when the adapter changes.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		public void onChanged() {
			notifyDataSetChanged();
		}

		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/**
	 * 局部刷新，避免把之间设置好的item点击监听取消掉
	 */
	public void notifyDataSetInvalidated() {
		if (mAdapter == null) {
			return;
		}
		int viewCount = getViewCount();
		int count = mAdapter.getCount();
		// The views are refreshed in place when the counts match; otherwise notifyDataSetChanged
		// rebuilds them.
		if (viewCount == count) {
			for (int i = 0; i < count; i++) {
				View view = mContentLayout.getChildAt(getViewIndex(i));
				mAdapter.getView(i, view, this);
			}
		} else {
			notifyDataSetChanged();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterDataSetObserver();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// When the bounds change, the view scrolls so the selected item's top sits at the top. A
		// missing child makes getChildAt return null, and the exception is swallowed.
		if (changed) {
			try {
				int distance = mContentLayout.getChildAt(getViewIndex(mSelectedPosition)).getTop();
				this.scrollTo(0, distance);
			} catch (Exception e) {

			}
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (mScrollChangedListener != null) {
			// The clamped offset is reported as both the new and the old value.
			mScrollChangedListener.onScrollChanged(scrollX, scrollY, scrollX, scrollY);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollChangedListener != null) {
			mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * set data adapter
	 */
	public void setAdapter(Adapter adapter) {
		// The observer is removed from the old adapter first. A null argument fails on
		// registerDataSetObserver, and the views are built right away.
		unregisterDataSetObserver();
		adapter.registerDataSetObserver(mDataSetObserver);
		mAdapter = adapter;

		notifyDataSetChanged();
	}

	/**
	 * set list item divider
	 */
	public void setDivider(Drawable divider) {
		this.mDivider = divider;
		// A null drawable leaves the height unchanged, and a zero intrinsic height falls back to
		// the minimum height.
		if (mDivider != null) {
			mDividerHeight = mDivider.getIntrinsicHeight();
			if (mDividerHeight == 0) {
				mDividerHeight = mDivider.getMinimumHeight();
			}
		}
	}

	public void setDividerEnable() {
		// Enables 0.66 dp dividers; if no drawable was set, they have no background.
		this.mDividerHeight = DisplayUtil.dipToPx(getContext(), 0.66f);
	}

	public void setDividerHeight(float dividerDp) {
		// Converts the dp argument to pixels.
		this.mDividerHeight = DisplayUtil.dipToPx(getContext(), dividerDp);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mRouteOnItemClickListener = l;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener l) {
		mRouteOnItemLongClickListener = l;
	}

	public void setScrollChangedListener(IScrollChangedListener l) {
		mScrollChangedListener = l;
	}

	public void setSelection(int position) {
		// The position is stored first so onLayout can apply it again; the immediate scroll is
		// skipped silently if the item does not exist yet.
		this.mSelectedPosition = position;
		try {
			int distance = mContentLayout.getChildAt(getViewIndex(position)).getTop();
			this.scrollTo(0, distance);
		} catch (Exception e) {

		}
	}
}
