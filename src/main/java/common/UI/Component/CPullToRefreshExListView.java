/*
 * Puts an animated expandable list inside the pull-to-refresh base and adds two loading rows to
 * the list itself: a header row added when the list is created, and a footer row whose frame is
 * attached on the first setAdapter call. When the base shows its view while refreshing and the
 * adapter has rows, setRefreshingInternal hides the base's header or footer layout and shows the
 * matching in-list row instead. resetHeader undoes that swap. The label setters pass each label to
 * the base and to whichever in-list rows the mode covers. The inner list also builds a default
 * empty view on its first attach and keeps any empty-view title that was set before that view
 * existed.
 */
package common.UI.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import common.UI.Component.Internal.CLoadingLayout;
import common.UI.Component.Internal.IEmptyViewMethodAccessor;
import common.UI.R;
import common.util.Logger;

public class CPullToRefreshExListView extends
		CPullToRefreshAdapterViewBase<CAnimatedExpandableListView> {

	protected static final String TAG = CPullToRefreshExListView.class.getSimpleName();

	/**
	 * Both in-list loading rows are built in createRefreshableView and start as GONE; they stay
	 * null until then, which is why the label setters check for null.
	 */
	private CLoadingLayout mHeaderLoadingView;
	private CLoadingLayout mFooterLoadingView;

	/**
	 * Kept as a field because InternalListView.setAdapter attaches this frame later, not
	 * createRefreshableView.
	 */
	private FrameLayout mLvFooterLoadingFrame;

	/**
	 * Each constructor passes false to setDisableScrollingWhileRefreshing after super has built
	 * the view.
	 */
	public CPullToRefreshExListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}

	public CPullToRefreshExListView(Context context, Mode mode) {
		super(context, mode);
		setDisableScrollingWhileRefreshing(false);
	}

	public CPullToRefreshExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// The cast holds because createRefreshableView, which is final, always returns an
		// InternalListView.
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}

	@Override
	protected void resetHeader() {
		ListAdapter adapter = mRefreshableView.getAdapter();

		// This is the same test setRefreshingInternal uses, so a reset normally takes the same
		// path the refresh took and undoes what it showed.
		if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
			super.resetHeader();
			return;
		}

		int selection, scrollToHeight;

		boolean doScroll;
		CLoadingLayout originalLoadingLayout;
		CLoadingLayout originalLoadingView;

		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:

			// Set the Selection and Focus to the LAST row
			selection = mRefreshableView.getCount() - 1;

			// Scroll so that the list view loading view is in full view (it's
			// at the last row)
			scrollToHeight = getHeaderHeight();

			// The footer frame is the last list position once setAdapter has added it. For
			// example, a count of 21 gives selection 20, so the list scrolls back only if
			// getLastVisiblePosition() is 20.
			doScroll = mRefreshableView.getLastVisiblePosition() == selection;

			originalLoadingLayout = getFooterLayout();
			originalLoadingView = mFooterLoadingView;
			break;

		case PULL_DOWN_TO_REFRESH:
		default:
			// Set the Selection and Focus to the FIRST row
			selection = 0;

			// Scroll so that the list view loading view is in full view (it's
			// at the first row already)
			scrollToHeight = -getHeaderHeight();

			// Position 0 is the header frame, so the list scrolls back only when that row is on
			// screen.
			doScroll = mRefreshableView.getFirstVisiblePosition() == selection;

			originalLoadingLayout = getHeaderLayout();
			originalLoadingView = mHeaderLoadingView;
			break;
		}

		// Show the original Header/Footer Layout again
		originalLoadingLayout.setVisibility(View.VISIBLE);

		// If we're doing a Scroll, set it
		if (doScroll && getState() != MANUAL_REFRESHING) {
			// The list jumps to the loading row and the base scroll is offset by the header
			// height: positive for pull-up, negative for pull-down. This step is skipped while the
			// state is MANUAL_REFRESHING.
			mRefreshableView.setSelection(selection);
			setHeaderScroll(scrollToHeight);
		}

		// Hide our original Loading View
		originalLoadingView.setVisibility(View.GONE);

		// Finally call the super class
		super.resetHeader();
	}

	@Override
	public void setPullLabel(String pullLabel, Mode mode) {
		super.setPullLabel(pullLabel, mode);

		// The mode decides which in-list row gets the label; a mode that can pull both ways
		// updates both rows.
		if (null != mHeaderLoadingView && mode.canPullDown()) {
			mHeaderLoadingView.setPullLabel(pullLabel);
		}
		if (null != mFooterLoadingView && mode.canPullUp()) {
			mFooterLoadingView.setPullLabel(pullLabel);
		}
	}

	@Override
	protected void setRefreshingInternal(boolean doScroll) {
		ListAdapter adapter = mRefreshableView.getAdapter();

		if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
			super.setRefreshingInternal(doScroll);
			return;
		}

		// The base is always told not to scroll here, because this method does its own scrolling
		// below using the in-list row.
		super.setRefreshingInternal(false);

		final int scrollToY, selection;
		final CLoadingLayout listViewLoadingView, originalHeaderLayout;

		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			originalHeaderLayout = getFooterLayout();
			listViewLoadingView = mFooterLoadingView;
			selection = mRefreshableView.getCount() - 1;
			// For example, with getScrollY() at 0 and a header height of 60, scrollToY is -60 for
			// pull-up and +60 for pull-down.
			scrollToY = getScrollY() - getHeaderHeight();
			break;

		case PULL_DOWN_TO_REFRESH:
		default:
			originalHeaderLayout = getHeaderLayout();
			listViewLoadingView = mHeaderLoadingView;
			scrollToY = getScrollY() + getHeaderHeight();
			selection = 0;
			break;
		}

		if (doScroll) {
			// The base scroll is first offset by one header height; after the row swap,
			// smoothScrollTo(0) animates it back while setSelection keeps the loading row in view.
			setHeaderScroll(scrollToY);
		}

		// Hide our original Header Layout
		originalHeaderLayout.setVisibility(View.INVISIBLE);

		// Show the ListView Loading View and set it to refresh.
		listViewLoadingView.setVisibility(View.VISIBLE);
		// The original layout is INVISIBLE (it keeps its space), while the in-list row becomes
		// VISIBLE and enters its refreshing state.
		listViewLoadingView.refreshing();

		if (doScroll) {
			// Make sure the ListView is scrolled to show the loading view
			mRefreshableView.setSelection(selection);
			smoothScrollTo(0);
		}
	}

	@Override
	public void setRefreshingLabel(String refreshingLabel, Mode mode) {
		super.setRefreshingLabel(refreshingLabel, mode);

		if (null != mHeaderLoadingView && mode.canPullDown()) {
			mHeaderLoadingView.setRefreshingLabel(refreshingLabel);
		}
		if (null != mFooterLoadingView && mode.canPullUp()) {
			mFooterLoadingView.setRefreshingLabel(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(String releaseLabel, Mode mode) {
		super.setReleaseLabel(releaseLabel, mode);

		if (null != mHeaderLoadingView && mode.canPullDown()) {
			mHeaderLoadingView.setReleaseLabel(releaseLabel);
		}
		if (null != mFooterLoadingView && mode.canPullUp()) {
			mFooterLoadingView.setReleaseLabel(releaseLabel);
		}
	}

	@Override
	protected final CAnimatedExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// An InternalListView is used so that footer insertion and the empty-view handling happen
		// inside the list.
		CAnimatedExpandableListView lv = new InternalListView(context, attrs);

        // One TypedArray styles both loading rows and is recycled only after the footer row is
        // built, since a recycled array cannot be read again.
        TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

        // Create Loading Views ready for use later
        mHeaderLoadingView = new CLoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, style);
        mHeaderLoadingView.setVisibility(View.GONE);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(mHeaderLoadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The header frame is added here, before any adapter, with isSelectable false; the footer
        // frame is only stored until setAdapter.
        lv.addHeaderView(frame, null, false);

        mFooterLoadingView = new CLoadingLayout(context, Mode.PULL_UP_TO_REFRESH, style);
        mFooterLoadingView.setVisibility(View.GONE);
        mLvFooterLoadingFrame = new FrameLayout(context);
        mLvFooterLoadingFrame.addView(mFooterLoadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        style.recycle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The list background is set only on API 21 and above.
			lv.setBackgroundResource(R.drawable.int_list_bg_body_nor);
		}
		// Gives the list the platform id android.R.id.list.
		lv.setId(android.R.id.list);
		return lv;
	}

	class InternalListView extends CAnimatedExpandableListView implements IEmptyViewMethodAccessor {

		/**
		 * Holds a title that arrives before the empty view exists; onAttachedToWindow applies it.
		 */
		private String initEmptyViewString;
		/**
		 * Makes sure the footer frame is added only once, even across repeated setAdapter calls.
		 */
		private boolean mAddedLvFooter = false;
		private boolean isAttached = false;

		public InternalListView(Context context) {
			super(context);
		}

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public InternalListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();

			// The default empty view is built only on the first attach, and only if none was set
			// before; later re-attaches do nothing here.
			if (isAttached == false) {
				isAttached = true;
				if (getEmptyView() == null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					View empty = inflater.inflate(R.layout.ui_common_list_no_data, null, false);
					setEmptyView(empty);

					if (initEmptyViewString != null) {
						TextView textView = (TextView) getEmptyView().findViewById(R.id.no_data_text);
						textView.setText(initEmptyViewString);
					}
				}
			}
		}

		@Override
		public void setAdapter(ExpandableListAdapter adapter) {
			// Add the Footer View at the last possible moment
			if (!mAddedLvFooter) {
				// The footer frame is added as non-selectable just before the first adapter is
				// set.
				addFooterView(mLvFooterLoadingFrame, null, false);
				mAddedLvFooter = true;
			}

			super.setAdapter(adapter);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Passes the view to the outer container; the list's own empty view changes only
			// through setEmptyViewInternal from IEmptyViewMethodAccessor.
			CPullToRefreshExListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		/**
		 * If the empty view exists, the title is written at once (or a log is written if
		 * no_data_text is missing); otherwise it is stored for onAttachedToWindow.
		 */
		public void setEmptyViewTitle(String emptyTitle) {
			if (getEmptyView() != null) {
				View view = getEmptyView().findViewById(R.id.no_data_text);
				if (view != null) {
					TextView textView = (TextView) view;
					textView.setText(emptyTitle);
				} else {
					Logger.log(TAG, "no_data_text id의 TextView가 존재하지 않음");
				}
			} else {
				// Applied once the empty view is attached
				initEmptyViewString = emptyTitle;
			}
		}
	}

	public void setEmptyViewTitle(String emptyTitle) {
		// A null title is replaced by the data-query string before it is passed on.
		if (emptyTitle == null) {
			emptyTitle = getContext().getResources().getString(R.string.pull_to_refresh_emptytitle_dataquery);
		}
		((InternalListView) getRefreshableView()).setEmptyViewTitle(emptyTitle);
	}

	/**
	 * Sets the data-query string as the empty-view title.
	 */
	public void setEmptyViewTitleDataQuery() {
		((InternalListView) getRefreshableView()).setEmptyViewTitle(getContext().getResources().getString(R.string.pull_to_refresh_emptytitle_dataquery));
	}
	
	/**
	 * Sets the no-data string as the empty-view title.
	 */
	public void setEmptyViewTitleNoData() {
		((InternalListView) getRefreshableView()).setEmptyViewTitle(getContext().getResources().getString(R.string.pull_to_refresh_emptytitle_nodata));
	}
}
