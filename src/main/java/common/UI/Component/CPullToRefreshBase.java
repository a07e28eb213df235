/*
 * Moves the whole layout under the finger in two steps. onInterceptTouchEvent takes over a gesture
 * once it moves vertically past the touch slop at an edge the subclass reports ready, and then
 * onTouchEvent feeds each move to pullEvent. pullEvent scrolls by the pull distance divided by
 * FRICTION and switches mState between pull and release at the measured loading height. On
 * release, the RELEASE_TO_REFRESH state with a listener set enters refreshing; otherwise the
 * layout animates back to 0. createRefreshableView and addRefreshableView are called from the
 * super constructor, before subclass field initializers run.
 */
package common.UI.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import common.UI.Component.Internal.CLoadingLayout;
import common.UI.R;

/**
 * Base of the pull-to-refresh views: a vertical layout holding the header loading layout, the
 * refreshable view made by the subclass, and the footer loading layout. The loading layouts sit
 * outside the visible area (negative padding) and are brought in by scrolling the whole layout
 * while the user drags past the first or last row. Releasing beyond the header height starts a
 * refresh and calls the OnRefreshListener; onRefreshComplete scrolls back.
 *
 * States: 0 pull to refresh, 1 release to refresh, 2 refreshing, 3 manual refreshing.
 */
public abstract class CPullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The layout moves by the finger distance divided by this value; a 120 px drag moves it 60 px.
	 */
	static final float FRICTION = 2.0f;
	/**
	 * Length of each smooth scroll. At 16 ms per step this is about 12 frames.
	 */
	static final int ANIMATION_DURATION_MS = 190;

	static final int PULL_TO_REFRESH = 0;
	static final int RELEASE_TO_REFRESH = 1;
	static final int REFRESHING = 2;
	static final int MANUAL_REFRESHING = 3;

	/**
	 * The int values are the ones the ptrMode attribute carries.
	 */
	public static enum Mode {
		PULL_DOWN_TO_REFRESH(0x1), PULL_UP_TO_REFRESH(0x2), BOTH(0x3);

		private final int mIntValue;

		Mode(int intValue) {
			mIntValue = intValue;
		}

		/**
		 * Any unknown value falls back to pull down.
		 */
		static Mode mapIntToMode(int modeInt) {
			for (Mode mode : values()) {
				if (mode.mIntValue == modeInt) {
					return mode;
				}
			}
			return PULL_DOWN_TO_REFRESH;
		}

		public boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		public boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(CPullToRefreshBase<V> refreshView);
	}

	private int mTouchSlop;
	/**
	 * mInitialMotionY is where the gesture went down and anchors the pull distance; mLastMotionY
	 * follows the finger.
	 */
	private float mLastMotionX, mLastMotionY, mInitialMotionY;
	private boolean mIsBeingDragged = false;

	private int mState = PULL_TO_REFRESH;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	/**
	 * The edge the current or last drag came from. It chooses header or footer in pullEvent and
	 * the scroll direction in setRefreshingInternal.
	 */
	private Mode mCurrentMode;

	protected T mRefreshableView;

	private boolean mShowViewWhileRefreshing = true;
	/**
	 * When true, every touch is consumed while refreshing, so the list cannot scroll under the
	 * loading layout.
	 */
	private boolean mDisableScrollingWhileRefreshing = true;

	private CLoadingLayout mHeaderLayout;
	private CLoadingLayout mFooterLayout;
	/**
	 * Measured height of one loading layout. It serves as padding for both ends, as the release
	 * threshold and as the refreshing scroll offset.
	 */
	private int mHeaderHeight;

	/**
	 * Bound to the main looper, so scroll steps run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnRefreshListener<T> mOnRefreshListener;
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

	public CPullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public CPullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CPullToRefreshBase(Context context, Mode mode) {
		super(context);
		// Set before init so that the null attributes cannot override it and updateUIForMode lays
		// out for this mode.
		mMode = mode;
		init(context, null);
	}

	/**
	 * Creates the view the user scrolls (the list). Called from the constructor.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view is at its top, so a pull down may start. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the refreshable view is at its bottom, so a pull up may start. */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final boolean getShowViewWhileRefreshing() {
		return mShowViewWhileRefreshing;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final boolean isRefreshing() {
		return mState == REFRESHING || mState == MANUAL_REFRESHING;
	}

	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
		mDisableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Ends a refresh: the loading layouts go back to their idle labels and the view scrolls back.
	 */
	public void onRefreshComplete() {
		// Does nothing when already idle, so no reset scroll starts.
		if (mState != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		if (null != mHeaderLayout) {
			mHeaderLayout.setSubHeaderText(label);
		}
		if (null != mFooterLayout) {
			mFooterLayout.setSubHeaderText(label);
		}
		// The sub text changes the loading layouts' height.
		refreshLoadingViewsHeight();
	}

	public void setPullLabel(String pullLabel, Mode mode) {
		// The mode argument chooses the target: pull down sets the header, pull up the footer, and
		// BOTH sets both.
		if (null != mHeaderLayout && mode.canPullDown()) {
			mHeaderLayout.setPullLabel(pullLabel);
		}
		if (null != mFooterLayout && mode.canPullUp()) {
			mFooterLayout.setPullLabel(pullLabel);
		}
	}

	public void setRefreshingLabel(String refreshingLabel, Mode mode) {
		if (null != mHeaderLayout && mode.canPullDown()) {
			mHeaderLayout.setRefreshingLabel(refreshingLabel);
		}
		if (null != mFooterLayout && mode.canPullUp()) {
			mFooterLayout.setRefreshingLabel(refreshingLabel);
		}
	}

	public void setReleaseLabel(String releaseLabel, Mode mode) {
		if (null != mHeaderLayout && mode.canPullDown()) {
			mHeaderLayout.setReleaseLabel(releaseLabel);
		}
		if (null != mFooterLayout && mode.canPullUp()) {
			mFooterLayout.setReleaseLabel(releaseLabel);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Intercepting here keeps every touch away from the list during a refresh.
		if (isRefreshing() && mDisableScrollingWhileRefreshing) {
			return true;
		}

		final int action = event.getAction();

		// The end of a gesture clears the drag flag. It returns false so the child still receives
		// its up or cancel.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}

		// Once dragging has started, the rest of the gesture stays with this layout.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}

		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				if (isReadyForPull()) {
					final float y = event.getY();
					final float dy = y - mLastMotionY;
					final float yDiff = Math.abs(dy);
					final float xDiff = Math.abs(event.getX() - mLastMotionX);

					// dy is measured from the down position, because mLastMotionY is not updated
					// here until a drag starts. Example: with a slop of 16, moving 20 down and 5
					// across starts a pull down.
					if (yDiff > mTouchSlop && yDiff > xDiff) {
						if (mMode.canPullDown() && dy >= 1f && isReadyForPullDown()) {
							// mInitialMotionY stays at the down point, so the slop distance
							// already counts toward the pull.
							mLastMotionY = y;
							mIsBeingDragged = true;
							mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
						} else if (mMode.canPullUp() && dy <= -1f && isReadyForPullUp()) {
							mLastMotionY = y;
							mIsBeingDragged = true;
							mCurrentMode = Mode.PULL_UP_TO_REFRESH;
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					mIsBeingDragged = false;
				}
				break;
			}
		}

		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing() && mDisableScrollingWhileRefreshing) {
			return true;
		}

		// A down touch on a screen edge is ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				// Claiming the down event keeps later events of the gesture coming here when no
				// child took it.
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (mIsBeingDragged) {
					mIsBeingDragged = false;

					// A refresh needs the threshold to be passed and a listener to be set.
					// Refreshing state is set before onRefresh, so the listener already sees
					// isRefreshing as true.
					if (mState == RELEASE_TO_REFRESH && null != mOnRefreshListener) {
						setRefreshingInternal(true);
						mOnRefreshListener.onRefresh(this);
					} else {
						smoothScrollTo(0);
					}
					return true;
				}
				break;
			}
		}

		return false;
	}

	protected final int getState() {
		return mState;
	}

	protected final Mode getCurrentMode() {
		return mCurrentMode;
	}

	protected final int getHeaderHeight() {
		return mHeaderHeight;
	}

	protected final CLoadingLayout getHeaderLayout() {
		return mHeaderLayout;
	}

	protected final CLoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	/**
	 * Adds the refreshable view to this layout. The adapter-view base wraps it in a frame that
	 * also holds the empty view.
	 */
	protected void addRefreshableView(Context context, T refreshableView) {
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * Back to the idle state: labels reset and the view scrolls back to 0.
	 */
	protected void resetHeader() {
		// State and drag flag are cleared before the scroll back starts.
		mState = PULL_TO_REFRESH;
		mIsBeingDragged = false;

		if (mMode.canPullDown()) {
			mHeaderLayout.reset();
		}
		if (mMode.canPullUp()) {
			mFooterLayout.reset();
		}

		smoothScrollTo(0);
	}

	protected void setRefreshingInternal(boolean doScroll) {
		mState = REFRESHING;

		if (mMode.canPullDown()) {
			mHeaderLayout.refreshing();
		}
		if (mMode.canPullUp()) {
			mFooterLayout.refreshing();
		}

		if (doScroll) {
			if (mShowViewWhileRefreshing) {
				// Scrolls so the whole loading layout shows: negative for the header and positive
				// for the footer. A height of 80 gives -80 or 80.
				smoothScrollTo(mCurrentMode == Mode.PULL_DOWN_TO_REFRESH ? -mHeaderHeight : mHeaderHeight);
			} else {
				smoothScrollTo(0);
			}
		}
	}

	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	protected final void smoothScrollTo(int y) {
		if (null != mCurrentSmoothScrollRunnable) {
			mCurrentSmoothScrollRunnable.stop();
		}

		// Any running animation is stopped first, so two runnables never move the layout at once.
		// Nothing is posted when the scroll is already at the target.
		if (getScrollY() != y) {
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), y);
			mHandler.post(mCurrentSmoothScrollRunnable);
		}
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// With null attributes this yields defaults, so hasValue is false and mMode keeps its
		// value.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
			mMode = Mode.mapIntToMode(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0));
		}

		// Refreshable View. By passing the attrs, the list takes the id, padding etc. given in XML.
		mRefreshableView = createRefreshableView(context, attrs);
		// Overridable and called during construction, so an override cannot rely on its own
		// class's initialized fields.
		addRefreshableView(context, mRefreshableView);

		// Loading views
		mHeaderLayout = new CLoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, a);
		// Both layouts read the styled attributes before they are recycled.
		mFooterLayout = new CLoadingLayout(context, Mode.PULL_UP_TO_REFRESH, a);

		a.recycle();

		updateUIForMode();
	}

	private void updateUIForMode() {
		// Removing before adding lets this method run again without adding a layout twice.
		if (this == mHeaderLayout.getParent()) {
			removeView(mHeaderLayout);
		}
		if (mMode.canPullDown()) {
			// Index 0 puts the header above the refreshable view.
			addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		if (this == mFooterLayout.getParent()) {
			removeView(mFooterLayout);
		}
		if (mMode.canPullUp()) {
			addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		refreshLoadingViewsHeight();

		// BOTH starts as pull down until a drag picks an edge.
		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_DOWN_TO_REFRESH;
	}

	/**
	 * Measures the loading layout and hides the header/footer by a negative padding of that height.
	 */
	private void refreshLoadingViewsHeight() {
		// Only one layout is measured, the header when pull down is possible, and its height is
		// used for both ends.
		CLoadingLayout layout = mMode.canPullDown() ? mHeaderLayout : mFooterLayout;
		// Unspecified specs measure the layout's natural size.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.measure(childWidthSpec, childHeightSpec);
		mHeaderHeight = layout.getMeasuredHeight();

		switch (mMode) {
			case BOTH:
				// Negative padding pushes the loading layouts just out of view; scrolling by the
				// same height brings them in.
				setPadding(0, -mHeaderHeight, 0, -mHeaderHeight);
				break;
			case PULL_UP_TO_REFRESH:
				setPadding(0, 0, 0, -mHeaderHeight);
				break;
			case PULL_DOWN_TO_REFRESH:
			default:
				setPadding(0, -mHeaderHeight, 0, 0);
				break;
		}
	}

	private boolean isReadyForPull() {
		switch (mMode) {
			case PULL_DOWN_TO_REFRESH:
				return isReadyForPullDown();
			case PULL_UP_TO_REFRESH:
				return isReadyForPullUp();
			case BOTH:
				// For BOTH, either edge is enough.
				return isReadyForPullUp() || isReadyForPullDown();
		}
		return false;
	}

	/**
	 * Moves the layout with the finger and switches between "pull" and "release" labels when the
	 * pull passes the header height.
	 */
	private void pullEvent() {
		final int newHeight;

		switch (mCurrentMode) {
			case PULL_UP_TO_REFRESH:
				// A pull up moves the finger upward, so the difference is positive; max clamps any
				// downward move to 0. Example: from 500 to 380 gives 120 / 2 = 60.
				newHeight = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
				break;
			case PULL_DOWN_TO_REFRESH:
			default:
				// A pull down gives a negative scroll. Example: from 300 to 500 gives -200 / 2 =
				// -100, which reveals the header above.
				newHeight = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
				break;
		}

		setHeaderScroll(newHeight);

		if (newHeight != 0) {
			CLoadingLayout layout = mCurrentMode == Mode.PULL_UP_TO_REFRESH ? mFooterLayout : mHeaderLayout;
			// The pull fraction passed on is relative to the layout height; a 100 px pull on an 80
			// px layout gives 1.25. The max with 1 avoids dividing by zero for an unmeasured
			// height.
			layout.onPullY(Math.abs(newHeight) / (float) Math.max(mHeaderHeight, 1));

			// Release is armed only strictly past the height. With a height of 80, a pull of 81
			// arms it and a pull of 80 does not.
			if (mState == PULL_TO_REFRESH && mHeaderHeight < Math.abs(newHeight)) {
				mState = RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			} else if (mState == RELEASE_TO_REFRESH && mHeaderHeight >= Math.abs(newHeight)) {
				mState = PULL_TO_REFRESH;
				layout.pullToRefresh();
			}
		}
	}

	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator = new DecelerateInterpolator();
		private final int mScrollToY;
		private final int mScrollFromY;

		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		public SmoothScrollRunnable(int fromY, int toY) {
			mScrollFromY = fromY;
			mScrollToY = toY;
		}

		@Override
		public void run() {
			// The first run only records the start time; movement begins on the next frame.
			if (mStartTime == -1) {
				mStartTime = SystemClock.uptimeMillis();
			} else {
				// Elapsed time in thousandths of the duration, clamped to 0 to 1000; 95 ms of 190
				// gives 500.
				long normalizedTime = (1000 * (SystemClock.uptimeMillis() - mStartTime)) / ANIMATION_DURATION_MS;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				// Example: from -80 to 0 at 500, the decelerate curve gives 0.75, so deltaY is -60
				// and the scroll is -20.
				final int deltaY = Math.round((mScrollFromY - mScrollToY) * mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				setHeaderScroll(mCurrentY);
			}

			// Reposts about once per frame until the target is reached or stop is called.
			if (mContinueRunning && mScrollToY != mCurrentY) {
				mHandler.postDelayed(this, 16);
			}
		}

		public void stop() {
			mContinueRunning = false;
			// Also drops a step that is already posted, so a stopped runnable does not move again.
			mHandler.removeCallbacks(this);
		}
	}
}
