package common.UI.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import common.UI.Component.Internal.CLoadingLayout;
import common.UI.Component.Internal.IEmptyViewMethodAccessor;
import common.UI.R;
import common.util.Logger;

/**
 * Pull-to-refresh ListView. With the refreshing view shown and a non-empty adapter, loading is
 * displayed by frames inside the list in place of the outer header or footer layout. The header
 * row serves pull-down and the footer row serves pull-up.
 */
public class CPullToRefreshListView extends CPullToRefreshAdapterViewBase<ListView> {
    private static final String TAG = CPullToRefreshListView.class.getSimpleName();

    private CLoadingLayout mHeaderLoadingView;
    private CLoadingLayout mFooterLoadingView;

    private FrameLayout mLvFooterLoadingFrame;

    /**
     * 생성자 ListView Layout Xml에서 inflate되었을 때 호출되는 메소드
     */
    public CPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Leaves the list scrollable during a refresh. All three constructors do this.
        setDisableScrollingWhileRefreshing(false);
    }

    /**
     * 생성자 Dynamic하게 View를 생성했을 때 호출되는 메소드
     */
    public CPullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    /**
     * 생성자 Dynamic하게 View를 생성했을 때 호출되는 메소드
     */
    public CPullToRefreshListView(Context context) {
        super(context);
        setDisableScrollingWhileRefreshing(false);
    }

    /**
     * Context Menu Info값을 붙여주는 메소드
     *
     * @return ContextMenuInfo
     * @see {@link ListView#getContextMenuInfo()}
     */
    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    /**
     * pull to refresh 상태값을 Reset값으로 넘겨주는 메소드
     *
     * @see {@link CPullToRefreshBase#resetHeader()}
     */
    @Override
    protected void resetHeader() {
        ListAdapter adapter = mRefreshableView.getAdapter();

        // Both this check and the adapter check below fall back to the base header handling. The
        // in-list loading rows are used only with a non-empty adapter.
        if (getShowViewWhileRefreshing()) {
            if (null != adapter && !adapter.isEmpty()) {
                int selection;
                int scrollToHeight;

                boolean doScroll;
                CLoadingLayout originalLoadingLayout;
                CLoadingLayout originalLoadingView;

                CPullToRefreshBase.Mode currentMode = getCurrentMode();
                switch (currentMode) {
                    case PULL_UP_TO_REFRESH:
                        // Set the Selection and Focus to the LAST row
                        selection = mRefreshableView.getCount() - 1;

                        // Scroll so that the list view loading view is in full
                        // view (it's at the last row)
                        scrollToHeight = getHeaderHeight();

                        // The list is moved back only when its last row is visible, so a list
                        // scrolled elsewhere stays where it is.
                        doScroll = mRefreshableView.getLastVisiblePosition() == selection;

                        originalLoadingLayout = getFooterLayout();
                        originalLoadingView = mFooterLoadingView;
                        break;

                    case PULL_DOWN_TO_REFRESH:
                    default:
                        // Set the Selection and Focus to the FIRST row
                        selection = 0;

                        // Scroll so that the list view loading view is in full
                        // view (it's at the first row already)
                        scrollToHeight = -getHeaderHeight();

                        doScroll = mRefreshableView.getFirstVisiblePosition() == selection;

                        originalLoadingLayout = getHeaderLayout();
                        originalLoadingView = mHeaderLoadingView;
                        break;
                }

                // Show the original Header/Footer Layout again
                originalLoadingLayout.setVisibility(View.VISIBLE);

                // If we're doing a Scroll, set it
                if (doScroll && getState() != MANUAL_REFRESHING) {
                    // Selecting the last or first row keeps it in view while the outer scroll is
                    // set to one header height. The value is positive for pull-up and negative for
                    // pull-down.
                    mRefreshableView.setSelection(selection);
                    setHeaderScroll(scrollToHeight);
                }

                // Hide our original Loading View
                originalLoadingView.setVisibility(View.GONE);

                // Finally call the super class
                super.resetHeader();

            } else {

                super.resetHeader();

            }
        } else {
            super.resetHeader();
        }
    }

    /**
     * Pull part에서 현재 쓰는 mode의 Label값을 바꿔주는 메소드
     *
     * @param pullLabel
     * @param mode
     */
    @Override
    public void setPullLabel(String pullLabel, Mode mode) {
        super.setPullLabel(pullLabel, mode);

        // The loading views exist only after createRefreshableView, so earlier calls update the
        // base labels alone.
        if (null != mHeaderLoadingView && mode.canPullDown()) {
            mHeaderLoadingView.setPullLabel(pullLabel);
        }
        if (null != mFooterLoadingView && mode.canPullUp()) {
            mFooterLoadingView.setPullLabel(pullLabel);
        }
    }

    /**
     * Refresh 중일 때 Loading View를 세팅해 주는 메소드
     *
     * @param doScroll
     */
    @Override
    protected void setRefreshingInternal(boolean doScroll) {
        ListAdapter adapter = mRefreshableView.getAdapter();

        if (getShowViewWhileRefreshing()) {
            if (null != adapter && !adapter.isEmpty()) {

                // The base class must not scroll here. Scrolling happens below, after the in-list
                // loading view is shown.
                super.setRefreshingInternal(false);

                final int scrollToY;
                final int selection;

                final CLoadingLayout listViewLoadingView;
                final CLoadingLayout originalHeaderLayout;

                CPullToRefreshBase.Mode currentMode = getCurrentMode();
                switch (currentMode) {
                    case PULL_UP_TO_REFRESH:
                        originalHeaderLayout = getFooterLayout();
                        listViewLoadingView = mFooterLoadingView;
                        selection = mRefreshableView.getCount() - 1;
                        // One header height from the current scroll. With scrollY 20 and an 80 px
                        // header this gives -60, and pull-down gives 100.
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
                    // Jumps the outer scroll first so the switch from the outer layout to the
                    // in-list view does not shift the content.
                    setHeaderScroll(scrollToY);
                }

                // Hide our original Header Layout
                originalHeaderLayout.setVisibility(View.INVISIBLE);

                // Show the ListView Loading View and set it to refresh.
                listViewLoadingView.setVisibility(View.VISIBLE);
                // Starts the loading animation only after the view is visible.
                listViewLoadingView.refreshing();

                if (doScroll) {
                    // Make sure the ListView is scrolled to show the loading
                    // view
                    mRefreshableView.setSelection(selection);
                    // The jump made above is then animated back to 0, leaving the in-list loading
                    // row on screen.
                    smoothScrollTo(0);
                }

            } else {
                super.setRefreshingInternal(doScroll);
            }
        } else {
            super.setRefreshingInternal(doScroll);
        }

    }

    /**
     * Pull part에서 현재 쓰는 mode의 Label값을 바꿔주는 메소드
     *
     * @param refreshingLabel
     * @param mode
     */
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

    /**
     * Pull part에서 현재 쓰는 mode의 Label값을 바꿔주는 메소드
     *
     * @param releaseLabel
     * @param mode
     */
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

    /**
     * Dynamic하게 List를 생성하는 메소드
     * 
     * @param context
     * @param attrs
     * @return CListView
     * @see {@link CListView}
     */
    @Override
    protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new InternalListView(context, attrs);

        TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

        // Create Loading Views ready for use later
        mHeaderLoadingView = new CLoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, style);
        mHeaderLoadingView.setVisibility(View.GONE);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(mHeaderLoadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The header frame is not selectable. It is added at creation, while the footer frame is
        // added in setAdapter.
        lv.addHeaderView(frame, null, false);

        mFooterLoadingView = new CLoadingLayout(context, Mode.PULL_UP_TO_REFRESH, style);
        mFooterLoadingView.setVisibility(View.GONE);
        mLvFooterLoadingFrame = new FrameLayout(context);
        mLvFooterLoadingFrame.addView(mFooterLoadingView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Both loading layouts have read the style, so it is recycled and must not be used
        // afterwards.
        style.recycle();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lv.setBackgroundResource(R.drawable.int_list_bg_body_nor);
        }
        // The standard list id lets lookups by android.R.id.list find this view.
        lv.setId(android.R.id.list);
        return lv;
    }

    /**
     * 데이터가 없을 때 노출되는 View의 문자열을 바꿔주는 메서드
     * 
     * @param emptyTitle
     */
    public void setEmptyViewTitle(String emptyTitle) {
        ((InternalListView) getRefreshableView()).setEmptyViewTitle(emptyTitle);
    }

    /**
     * The list inside the pull view. It adds the loading footer and a default empty view, and
     * routes setEmptyView through the outer view.
     */
    class InternalListView extends CListView implements IEmptyViewMethodAccessor {

        private String initEmptyViewString;
        private boolean mAddedLvFooter = false;
        private boolean isAttached = false;

        public InternalListView(Context context) {
            super(context);
        }

        public InternalListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            // The default empty view is inflated on the first attach only, and only if none was
            // set before.
            if (isAttached == false) {
                isAttached = true;
                if (getEmptyView() == null) {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View empty = inflater.inflate(R.layout.ui_common_list_no_data, null, false);
                    setEmptyView(empty);

                    // Applies a title given before the empty view existed. The layout is expected
                    // to contain no_data_text.
                    if (initEmptyViewString != null) {
                        TextView textView = (TextView) getEmptyView().findViewById(R.id.no_data_text);
                        textView.setText(initEmptyViewString);
                    }
                }
            }
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // Add the Footer View at the last possible moment
            if (!mAddedLvFooter) {
                // The flag stops a second setAdapter call from adding the footer frame again.
                addFooterView(mLvFooterLoadingFrame, null, false);
                mAddedLvFooter = true;
            }

            super.setAdapter(adapter);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Hands the empty view to the outer view. The list's own setEmptyView is reached only
            // through setEmptyViewInternal, so there is no loop.
            CPullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

        public void setEmptyViewTitle(String emptyTitle) {
            if (getEmptyView() != null) {
                View view = getEmptyView().findViewById(R.id.no_data_text);
                if (view != null) {
                    TextView textView = (TextView) view;
                    textView.setText(emptyTitle);
                } else {
                    // Without a no_data_text view the title is logged and dropped.
                    Logger.log(TAG, "no_data_text id의 TextView가 존재하지 않음");
                }
            } else {
                // Applied once the empty view is attached
                initEmptyViewString = emptyTitle;
            }
        }
    }

    public void setEmptyViewTitleDataQuery() {
        ((InternalListView) getRefreshableView()).setEmptyViewTitle(getContext().getResources().getString(R.string.pull_to_refresh_emptytitle_dataquery));
    }

    public void setEmptyViewTitleNoData() {
        ((InternalListView) getRefreshableView()).setEmptyViewTitle(getContext().getResources().getString(R.string.pull_to_refresh_emptytitle_nodata));
    }

}
