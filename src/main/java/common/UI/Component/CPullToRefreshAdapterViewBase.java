/*
 * Answers the base class's pull-readiness checks from the list's scroll position: a pull down
 * needs the first row fully in view, and a pull up needs the last row fully in view. Each
 * constructor registers this object as the list's scroll listener, so every scroll can refresh the
 * indicators. Only the constructor that takes attributes reads ptrShowIndicator; the others leave
 * it false. The indicators are created on attach for the sides the mode allows, and they are
 * updated again whenever the base resets the header or starts refreshing.
 */
package common.UI.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import common.UI.Component.Internal.CIndicatorLayout;
import common.UI.Component.Internal.IEmptyViewMethodAccessor;
import common.UI.R;

/**
 * Pull-to-refresh base for list views. The list sits in a frame that also holds the empty view;
 * a pull may start when the first (or last) row is fully in view. With ptrShowIndicator set,
 * small indicators slide in at the pulling side while the list rests at its top or bottom.
 */
public abstract class CPullToRefreshAdapterViewBase<T extends AbsListView> extends CPullToRefreshBase<T> implements OnScrollListener {

	/**
	 * The empty view currently held in the frame; it is removed from the frame when a new one is
	 * set.
	 */
	private View mEmptyView;
	/**
	 * Assigned in addRefreshableView, which the base init calls while the super constructor is
	 * still running. It has no initializer, so that assignment survives; adding an initializer
	 * would reset it to null after super returns.
	 */
	private FrameLayout mRefreshableViewHolder;

	private boolean mShowIndicator;
	private CIndicatorLayout mIndicatorIvTop;
	private CIndicatorLayout mIndicatorIvBottom;

	public CPullToRefreshAdapterViewBase(Context context) {
		super(context);
		// mRefreshableView already exists here because the base init created it.
		mRefreshableView.setOnScrollListener(this);
	}

	public CPullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Indicators stay off unless the layout XML turns them on.
		mShowIndicator = a.getBoolean(R.styleable.PullToRefresh_ptrShowIndicator, false);
		a.recycle();
	}

	public CPullToRefreshAdapterViewBase(Context context, Mode mode) {
		super(context, mode);
		mRefreshableView.setOnScrollListener(this);
	}

	@Override
	abstract public ContextMenu.ContextMenuInfo getContextMenuInfo();

	/**
	 * The empty view is shown in the frame over the list. Lists implementing
	 * IEmptyViewMethodAccessor get it through setEmptyViewInternal, so their own setEmptyView can
	 * route here without a loop.
	 */
	public final void setEmptyView(View newEmptyView) {
		// If we already have an Empty View, remove it
		if (null != mEmptyView) {
			mRefreshableViewHolder.removeView(mEmptyView);
		}

		if (null != newEmptyView) {
			// New view needs to be clickable so that the list doesn't get the touches
			newEmptyView.setClickable(true);

			// A view can have only one parent, and addView throws if it already has one, so the
			// view is detached from its old parent first.
			ViewParent newEmptyViewParent = newEmptyView.getParent();
			if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
				((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
			}

			// Added after the list, so it draws over the list and fills the frame.
			mRefreshableViewHolder.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			if (mRefreshableView instanceof IEmptyViewMethodAccessor) {
				((IEmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(newEmptyView);
			} else {
				mRefreshableView.setEmptyView(newEmptyView);
			}
		}
		// Passing null removes the old view and leaves no empty view in the frame.
		mEmptyView = newEmptyView;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Visibility is recomputed on every scroll callback, but only while indicators are
		// enabled.
		if (mShowIndicator) {
			updateIndicatorViewsVisibility();
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void addRefreshableView(Context context, T refreshableView) {
		mRefreshableViewHolder = new FrameLayout(context);
		mRefreshableViewHolder.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A height of 0 with weight 1 lets the frame take the space left over by the header and
		// footer layouts.
		addView(mRefreshableViewHolder, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible();
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mShowIndicator) {
			// Built on attach rather than in the constructor. The null checks in addIndicatorViews
			// stop a second attach from adding duplicates.
			addIndicatorViews();
		}
	}

	@Override
	protected void resetHeader() {
		super.resetHeader();
		if (mShowIndicator) {
			updateIndicatorViewsVisibility();
		}
	}

	@Override
	protected void setRefreshingInternal(boolean doScroll) {
		super.setRefreshingInternal(doScroll);
		if (mShowIndicator) {
			updateIndicatorViewsVisibility();
		}
	}

	private void addIndicatorViews() {
		Mode mode = getMode();

		// Only the sides the current mode can pull get an indicator; a missing one stays null and
		// is skipped in updateIndicatorViewsVisibility.
		if (mode.canPullDown() && null == mIndicatorIvTop) {
			mIndicatorIvTop = new CIndicatorLayout(getContext(), Mode.PULL_DOWN_TO_REFRESH);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
			mRefreshableViewHolder.addView(mIndicatorIvTop, params);
		}

		if (mode.canPullUp() && null == mIndicatorIvBottom) {
			mIndicatorIvBottom = new CIndicatorLayout(getContext(), Mode.PULL_UP_TO_REFRESH);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
			mRefreshableViewHolder.addView(mIndicatorIvBottom, params);
		}
	}

	private void updateIndicatorViewsVisibility() {
		if (null != mIndicatorIvTop) {
			// Shown only when idle and at that edge, and hidden while refreshing or away from the
			// edge. The isVisible checks avoid restarting show or hide on every scroll.
			if (!isRefreshing() && isReadyForPullDown()) {
				if (!mIndicatorIvTop.isVisible()) {
					mIndicatorIvTop.show();
				}
			} else if (mIndicatorIvTop.isVisible()) {
				mIndicatorIvTop.hide();
			}
		}

		if (null != mIndicatorIvBottom) {
			if (!isRefreshing() && isReadyForPullUp()) {
				if (!mIndicatorIvBottom.isVisible()) {
					mIndicatorIvBottom.show();
				}
			} else if (mIndicatorIvBottom.isVisible()) {
				mIndicatorIvBottom.hide();
			}
		}
	}

	private boolean isFirstItemVisible() {
		final Adapter adapter = mRefreshableView.getAdapter();

		// With no adapter or no rows, both edges count as reached, so an empty list can still be
		// pulled.
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}

		// The first row must be row 0 and its top not above the list's top. A top of -5 means the
		// row is partly scrolled off, so the check fails.
		if (mRefreshableView.getFirstVisiblePosition() == 0) {
			final View firstVisibleChild = mRefreshableView.getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= 0;
			}
		}

		return false;
	}

	private boolean isLastItemVisible() {
		final Adapter adapter = mRefreshableView.getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;
		}

		// Example: 20 rows give a last position of 19. If positions 12 to 19 are visible, the last
		// row is child 7.
		final int lastItemPosition = mRefreshableView.getCount() - 1;
		final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();

		if (lastVisiblePosition >= lastItemPosition) {
			final int childIndex = lastVisiblePosition - mRefreshableView.getFirstVisiblePosition();
			final View lastVisibleChild = mRefreshableView.getChildAt(childIndex);
			if (lastVisibleChild != null) {
				// The last row must end within the list's height, so a partly hidden last row does
				// not count.
				return lastVisibleChild.getBottom() <= mRefreshableView.getHeight();
			}
		}

		return false;
	}
}
