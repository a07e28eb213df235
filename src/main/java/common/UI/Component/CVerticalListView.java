/*
 * Shows an adapter's items as a vertical stack inside a scrolling view, building every item view
 * at once instead of recycling them. All item views live in one vertical LinearLayout child. When
 * a divider height is set, a divider view sits between each pair of items, so item i is child 2i,
 * and helper methods convert between item positions and child indices. The adapter's observer
 * calls notifyDataSetChanged or notifyDataSetInvalidated, which rebind the views in place when the
 * item count is unchanged and rebuild the children otherwise. Clicks, long clicks and scroll
 * changes go to listeners set through the public setters.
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
import android.widget.ScrollView;

import common.util.DataUtils;
import common.util.DisplayUtil;
import common.util.Logger;

public class CVerticalListView extends ScrollView {
	public static interface OnItemClickListener {
		public void onItemClick(CVerticalListView list, View v, int position,
				long rowID);
	}

	public static interface OnItemLongClickListener {
		public boolean onItemLongClick(CVerticalListView list, View v,
				int position, long rowID);
	}

	public static interface OnVerticalOverScrollListener {
		public void onOverScrollEnd();

		public void onOverScrollStart();
	}

	private static final String TAG = CVerticalListView.class.getSimpleName();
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
	 * Item that setSelection scrolls to the top, and that onLayout scrolls back to whenever the
	 * layout bounds change; it defaults to item 0.
	 */
	private int mSelectedPosition;

	private IScrollChangedListener mScrollChangedListener;

	public CVerticalListView(Context context) {
		super(context);

		mContext = context;
		initView();
	}

	public CVerticalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * 获取item的个数（去掉分割线的个数之后）
	 */
	private int getViewCount() {
		// Items and dividers alternate with no divider after the last item, so n items give 2n-1
		// children. Adding one and halving gets n back: 5 children give 3 items.
		int len = mContentLayout.getChildCount();
		if (mDividerHeight > 0) {
			len = (len + 1) / 2;
		}
		return len;
	}

	/**
	 * 获取View的Index索引（为了兼容有分割线的item）
	 * 
	 * @param logicIndex
	 *            逻辑索引
	 * @return 真实index索引
	 */
	private int getViewIndex(int logicIndex) {
		int index = logicIndex;
		if (mDividerHeight > 0) {
			// Doubling skips the divider before each item, so item 2 is child 4 when dividers are
			// present. This and getItemPosition assume the children were built under the current
			// mDividerHeight.
			index = index << 1;
		}
		return index;
	}

	private void initView() {
		// A ScrollView can host only one direct child, so all items go into this layout rather
		// than into the list view itself.
		mContentLayout = new LinearLayout(mContext);
		mContentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mContentLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mRouteOnItemClickListener != null) {
				// The position comes from the view's place among the children. The row ID passed
				// on is the view's id, not an adapter item id.
				int position = getItemPosition(v);
				mRouteOnItemClickListener.onItemClick(CVerticalListView.this,
						v, position, v.getId());
			}
		}
	};

	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (mRouteOnItemLongClickListener != null) {
				int position = getItemPosition(v);
				return mRouteOnItemLongClickListener.onItemLongClick(
						CVerticalListView.this, v, position, v.getId());
			}

			// With no listener set, the long click is not consumed and the view's default handling
			// goes on.
			return false;
		}
	};

	private int getItemPosition(View v) {
		int index = mContentLayout.indexOfChild(v);
		if (mDividerHeight > 0) {
			// Halving maps a child index back to an item, so child 4 gives item 2. A view that is
			// not a child gets -1 from indexOfChild, and the arithmetic shift keeps it at -1.
			index = index >> 1;
		}
		return index;
	}

	private void unregisterDataSetObserver() {
		// The catch absorbs the exception that an adapter's observable, such as BaseAdapter's,
		// throws when this observer was never registered with it.
		try {
			if (mAdapter != null)
				mAdapter.unregisterDataSetObserver(mDataSetObserver);
		} catch (Exception e) {

		}
	}

	/**
	 * 滑动到居中位置
	 */
	public void doScrollCenter() {
		if (mContentLayout == null) {
			return;
		}
		// Scrolling by half the extra content height centres it: 1000 px of content in a 600 px
		// view scrolls to 200. If the content fits, diff is zero or negative and nothing scrolls.
		int diff = (mContentLayout.getHeight() - getHeight()) / 2;

		if (diff > 0) {
			smoothScrollTo(0, diff);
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
		// An item counts as visible when it has a tag and its vertical midpoint lies strictly
		// inside the window. With scrollY 100 and height 400 the window is 100..500, so a child
		// spanning 80..160 (midpoint 120) qualifies. If no item qualifies, the result stays 0.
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
	 * @param y
	 *            y轴坐标
	 */
	public int getFirstVisiblePosition(int y) {
		View child;
		int position = 0;

		int count = getViewCount();
		// The search is the same as the no-argument form, but the window starts at the given y
		// instead of the current scroll offset.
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
		// The default is the last item, which is -1 when there are no items.
		position = count - 1;
		int yStart = getScrollY();
		int yEnd = yStart + getHeight();
		// The scan runs backwards, so the lowest item that passes the same midpoint-and-tag test
		// is found first.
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
	 * @param y
	 *            y轴坐标
	 */
	public int getLastVisiblePosition(int y) {
		View child;
		int position = 0;

		int count = getViewCount();
		position = count - 1;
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
			Logger.log(TAG, "notifyDataSetChanged():viewCount=" + viewCount
					+ ", adapterCount=" + count);
		}
		// With the same count, each existing item view is handed back to the adapter as
		// convertView so it can rebind its contents; the tags and listeners set on those views
		// earlier stay in place.
		if (viewCount == count) {
			for (int i = 0; i < count; i++) {
				int index = getViewIndex(i);
				View view = mContentLayout.getChildAt(index);
				mAdapter.getView(i, view, this);
			}
		} else {
			// When the count has changed, all children are discarded and fresh views are built
			// with a null convertView.
			mContentLayout.removeAllViews();
			for (int i = 0; i < count; i++) {
				View view = mAdapter.getView(i, null, this);
				// An untagged view gets its position as its tag, because the visibility searches
				// skip views that have no tag.
				if (view.getTag() == null) {
					view.setTag(i);
				}

				// Views the adapter has already made clickable keep their own handlers and get no
				// item callbacks.
				if (!view.isClickable()) {
					view.setOnClickListener(mOnClickListener);
					view.setOnLongClickListener(mOnLongClickListener);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				mContentLayout.addView(view, lp);

				if (mDividerHeight > 0) {
					lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, mDividerHeight);
					View divider_layout = new View(mContext);
					if (mDivider != null) {
						divider_layout.setBackgroundDrawable(mDivider);
					}
					// No divider follows the last item, which keeps the 2n-1 child count that
					// getViewCount relies on.
					if (i != count - 1) {
						mContentLayout.addView(divider_layout, lp);
					}
				}
			}
		}
	}

	/**
	 * This observer is registered with the adapter in setAdapter and routes the adapter's change
	 * and invalidation events to the two refresh methods.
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
		// When the counts match, the views are rebound in place; otherwise this falls back to a
		// full rebuild.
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
		// Unregistering stops the adapter from calling back into a view that is no longer
		// attached.
		unregisterDataSetObserver();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each time the bounds change, the selected item's top is scrolled back to the top of the
		// viewport. An out-of-range position makes getChildAt return null, and the resulting
		// exception is swallowed.
		if (changed) {
			try {
				int distance = mContentLayout.getChildAt(
						getViewIndex(mSelectedPosition)).getTop();
				this.scrollTo(0, distance);
			} catch (Exception e) {

			}
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (mScrollChangedListener != null) {
			// Over-scroll reports the current offset as both the new and the old position, so the
			// listener sees no change between them.
			mScrollChangedListener
					.onScrollChanged(scrollX, scrollY, scrollX, scrollY);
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
		// The observer is removed from the previous adapter before being registered with the new
		// one. The argument must be non-null, and the views are built right away.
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
		// A null divider keeps the previous height. An intrinsic height of 0 falls back to the
		// drawable's minimum height.
		if (mDivider != null) {
			mDividerHeight = mDivider.getIntrinsicHeight();
			if (mDividerHeight == 0) {
				mDividerHeight = mDivider.getMinimumHeight();
			}
		}
	}

	public void setDividerEnable() {
		// Turns dividers on at 0.66 dp converted to pixels; if no drawable was set, the divider
		// views have no background.
		this.mDividerHeight = DisplayUtil.dipToPx(getContext(), 0.66f);
	}

	public void setDividerHeight(float dividerDp) {
		// The argument is in density-independent pixels, while the stored height is in pixels.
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

	/**
	 * The position is stored so onLayout can restore it, then the item's top is scrolled to the
	 * top now if that child exists. Failures are swallowed, and onLayout tries again once the
	 * layout changes.
	 */
	public void setSelection(int position) {
		this.mSelectedPosition = position;
		try {
			int distance = mContentLayout.getChildAt(getViewIndex(position))
					.getTop();
			this.scrollTo(0, distance);
		} catch (Exception e) {

		}
	}
}
