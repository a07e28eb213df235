package common.UI.Component;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import common.util.DataUtils;
import common.util.DisplayUtil;
import common.util.Logger;

/**
 * 支持横向，可替代ListView的视图控件
 */
public class CHorizontalListView extends HorizontalScrollView {
	
	/**
	 * Item views and divider views share one LinearLayout. When mDividerWidth > 0 item i sits at
	 * child index 2i, with a divider only between items and none after the last. The methods below
	 * depend on this layout, so the divider width must be set before setAdapter builds the
	 * children.
	 */
	private static final String TAG = "CHorizontalListView";
	
	private Adapter mAdapter;
	private Drawable mDivider;
	private int mDividerWidth;
	private LinearLayout mContentLayout;

	private Context mContext;

	public CHorizontalListView(Context context) {
		super(context);
		this.mDividerWidth = 0;

		this.mContext = context;
		initView();
	}

	public CHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mDividerWidth = 0;

		this.mContext = context;
		initView();
	}

	/**
	 * 获得分隔的View个数
	 */
	private int getViewCount() {
		// With dividers there are 2n - 1 children for n items, so (2n - 1 + 1) / 2 = n. For
		// example, 5 children give 3 items, and 0 children give 0.
		int childCount = mContentLayout.getChildCount();
		if (mDividerWidth > 0) {
			childCount += 1;
			childCount /= 2;
		}
		return childCount;
	}

	/**
	 * 获得View，子view的索引位置
	 * 
	 * @param viewIndex
	 */
	private int getViewIndex(int viewIndex) {
		// Maps an item position to its child index, skipping dividers. For example, item 2 is
		// child 4 when dividers are on and child 2 when they are off.
		int index;
		if (mDividerWidth > 0) {
			index = viewIndex * 2;
		} else {
			index = viewIndex;
		}
		return index;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mContentLayout = new LinearLayout(mContext);
		mContentLayout.setOrientation(LinearLayout.HORIZONTAL);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(mContentLayout, layoutParams);
	}

	private int getItemPosition(View v) {
		int index = mContentLayout.indexOfChild(v);
		if (mDividerWidth > 0) {
			index = index / 2;
		}
		return index;
	}

	/**
	 * uninstall observer
	 */
	private void unregisterDataSetObserver() {
		// Unregistering an observer that is not registered throws in DataSetObservable. The catch
		// lets a repeated call, such as detach followed by setAdapter, go through.
		try {
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(mDataSetObserver);
			}
		} catch (Exception ex) {
		}
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * 子view是否在当前横向滚动可视范围内
	 */
	private boolean isInScrollWindow(View child) {
		int left = mContentLayout.getLeft() + child.getLeft() - getScrollX();
		int right = left + child.getWidth();
		return child.isShown() && right > 0 && left < getWidth();
	}

	/**
	 * 获得可视化的列表开始位置，可以相对于整个数据而言
	 */
	public int getFirstVisiblePosition() {
		// Returns 0 when there are no items or no child is shown.
		int pos = 0;
		int viewCount = getViewCount();
		for (int i = 0; i < viewCount; i++) {
			int position = getViewIndex(i);
			View childAt = mContentLayout.getChildAt(position);
			if (isInScrollWindow(childAt)) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * 获得某个位置的数据
	 * 
	 * @param position
	 */
	public Object getItemAtPosition(int position) {
		// Returns null until an adapter is set.
		if (mAdapter == null) {
			return null;
		}
		return mAdapter.getItem(position);
	}

	public int getLastVisiblePosition() {
		// Returns -1 when there are no items. Returns viewCount - 1 when no child is shown,
		// because pos only changes on a match.
		int pos = 0;
		int viewCount = getViewCount();
		pos = viewCount - 1;
		for (int i = pos; i >= 0; i--) {
			int position = getViewIndex(i);
			View childAt = mContentLayout.getChildAt(position);
			if (isInScrollWindow(childAt)) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * 当前数据设置变化
	 */
	public void notifyDataSetChanged() {

		if (mAdapter == null) {
			return;
		}

		int viewCount = getViewCount();
		int adapterCount = mAdapter.getCount();
		if (Logger.DEBUG) {
			Logger.d(TAG, "notifyDataSetChanged():viewCount" + "=" + viewCount + ", adapterCount" + "=" + adapterCount);
		}
		// Same count: each existing view is passed as convertView and the returned view is not
		// used. The adapter must therefore update the given view in place. Tags and listeners are
		// kept because the positions are unchanged.
		if (viewCount == adapterCount) {
			for (int i = 0; i < adapterCount; i++) {
				int position = getViewIndex(i);
				View childAt = mContentLayout.getChildAt(position);

				mAdapter.getView(i, childAt, this);
			}
		} else {
			// Count changed: every view is rebuilt from scratch, with no view reuse.
			mContentLayout.removeAllViews();

			for (int i = 0; i < adapterCount; i++) {
				View view = mAdapter.getView(i, null, this);
				// A tag the adapter set on the view is kept.
				if (view.getTag() == null) {
					view.setTag(i);
				}
				view.setOnClickListener(mOnClickListener);
				view.setOnLongClickListener(mOnLongClickListener);

				mContentLayout.addView(view);
				if (mDividerWidth > 0) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					View dividerView = new View(mContext);
					// With no divider drawable, the divider is blank space mDividerWidth wide.
					if (mDivider != null) {
						dividerView.setBackgroundDrawable(mDivider);
					}

					// No divider follows the last item, which keeps the child count at 2n - 1.
					if (i != adapterCount - 1) {
						mContentLayout.addView(dividerView, layoutParams);
					}
				}
			}
		}

	}

	/**
	 * 由于视图位置大小等变化，需要重新更新设置
	 */
	public void notifyDataSetInvalidated() {
		if (mAdapter == null) {
			return;
		}

		int viewCount = getViewCount();
		int adapterCount = mAdapter.getCount();
		// Same rebinding as notifyDataSetChanged. A count mismatch falls through to a full
		// rebuild.
		if (viewCount == adapterCount) {
			for (int i = 0; i < viewCount; i++) {
				int position = getViewIndex(i);
				View childAt = mContentLayout.getChildAt(position);
				mAdapter.getView(i, childAt, this);
			}
		} else {
			notifyDataSetChanged();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After detach, adapter changes are no longer observed until setAdapter is called again.
		unregisterDataSetObserver();
	}

	/**
	 * Interface definition for a callback to be invoked when an item in this
	 * HorizontalListView has been clicked.
	 */
	public interface OnItemClickListener {

		/**
		 * Callback method to be invoked when an item in this HorizontalListView
		 * has been clicked.
		 * <p>
		 * Implementers can call getItemAtPosition(position) if they need to
		 * access the data associated with the selected item.
		 * 
		 * @param horizontalListView
		 *            The HorizontalListView where the click happened
		 * @param view
		 *            The view within the HorizontalListView that was clicked
		 *            (this will be a view provided by the adapter)
		 * @param position
		 *            The position of the view in the adapter
		 * @param id
		 *            The id of the view that was clicked
		 */
		void onItemClick(CHorizontalListView horizontalListView, View view, int position, long id);
	}

	/**
	 * Interface definition for a callback to be invoked when an item in this
	 * HorizontalListView has been clicked and held
	 */
	public interface OnItemLongClickListener {

		/**
		 * Callback method to be invoked when an item in this HorizontalListView
		 * has been clicked and held
		 * <p>
		 * Implers can call horizontalListView.getItemAtPosition(position) if
		 * they need to access the data associatedwith the selected item.
		 * 
		 * @param horizontalListView
		 * @param view
		 * @param position
		 * @param id
		 * @return true if the callback consumed the long click, false otherwise
		 */
		boolean onItemLongClick(CHorizontalListView horizontalListView, View view, int position, long id);
	}

	/**
	 * 设置要使用的适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(final Adapter adapter) {
		// uninstall observer
		unregisterDataSetObserver();
		// The adapter must be non-null. Views are built at once by the notify call below.
		adapter.registerDataSetObserver(mDataSetObserver);
		mAdapter = adapter;
		notifyDataSetChanged();
	}

	/**
	 * 设置view分隔的drawable
	 */
	public void setDivider(Drawable divider) {
		mDivider = divider;
	}

	/**
	 * 设置使用view分隔绘制
	 */
	public void setDividerEnable() {
		// Divider width of 0.66dp. It is used for dividers only when the views are next rebuilt.
		mDividerWidth = DisplayUtil.dipToPx(getContext(), 0.66f);
	}

	public void setDividerHeight(float dividerHeight) {
		// The value is in dp and sets the divider width.
		mDividerWidth = DisplayUtil.dipToPx(getContext(), dividerHeight);
	}

	/**
	 * Register a callback to be invoked when an item in this HorizontalListView
	 * has been clicked.
	 * 
	 * @param listener
	 *            The callback that will be invoked.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mRouteOnItemClickListener = listener;
	}

	/**
	 * Register a callback to be invoked when an item in this HorizontalListView
	 * has been clicked and held.
	 * 
	 * @param listener
	 *            The callback that will be invoked.
	 */
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mRouteOnItemLongClickListener = listener;
	}

	/**
	 * 定位到某个数据位置
	 * 
	 * @param position
	 */
	public void setSelection(final int position) {
		// The position must be a valid item index, or getChildAt returns null. Before layout
		// getLeft() is 0, so no scroll happens.
		int index = getViewIndex(position);
		View view = mContentLayout.getChildAt(index);
		int left = view.getLeft();
		smoothScrollTo(left, 0);
	}

	private OnItemClickListener mRouteOnItemClickListener;
	private OnItemLongClickListener mRouteOnItemLongClickListener;

	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mRouteOnItemClickListener != null) {
				// The position comes from the view's place among the children. The id passed is
				// the view's id, not the adapter's item id.
				int index = getItemPosition(v);
				mRouteOnItemClickListener.onItemClick(CHorizontalListView.this, v, index, v.getId());
			}
		}
	};

	private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (mRouteOnItemLongClickListener != null) {
				// Returns false when no listener is set, so the long click is not consumed.
				int index = getItemPosition(v);
				return mRouteOnItemLongClickListener.onItemLongClick(CHorizontalListView.this, v, index, v.getId());
			}
			return false;
		}
	};

	public interface OnVerticalOverScrollListener {
		void onOverScrollEnd();

		void onOverScrollStart();
	}

}
