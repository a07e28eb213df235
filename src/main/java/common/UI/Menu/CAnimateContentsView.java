/*
 * Keeps a bounded back-stack of content screens inside a ViewAnimator. addContentsView pushes a
 * screen with a left-push animation. If a screen of the same class is already kept, it is moved to
 * the top instead of being duplicated, and the oldest child is dropped once mMaxHistoryCount is
 * reached. goBack shows the previous child with a right-push animation, and canBack prunes stale
 * children before deciding whether a previous child exists. mIsAnimation is the shared busy flag:
 * add and back set it, and the two animation listeners clear it, or a delayed fake run clears it
 * when animation is off. Child tags are read as CMenuItemInfo, and children whose tag is null are
 * removed on the next add or canBack.
 */
package common.UI.Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ViewAnimator;

import common.UI.Component.Content.CBaseView;
import common.UI.Order.CMainStockFirmManager;
import common.UI.R;
import common.util.Logger;

public class CAnimateContentsView extends ViewAnimator {
	private static final String TAG = "CAnimateContentsView";

	private Context mContext;
	
	private static final int MAX_VIEW_COUNT = 5;
	private boolean mUseAnimation = true;

	/**
	 * Set from the start of a transition until its end callback; goBack refuses to run while it is
	 * true unless forced.
	 */
	private boolean mIsAnimation = false;
	private ContentsViewChangedListener mContentsViewChangedListener;
	/**
	 * Checked only when a screen of a new class is pushed: with 5 children, a sixth class first
	 * removes index 0.
	 */
	private int mMaxHistoryCount = MAX_VIEW_COUNT;
	
	public CAnimateContentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public CAnimateContentsView(Context context) {
		super(context);
		this.mContext = context;
	}

	public void setUseAnimation(boolean useAnimation) {
		this.mUseAnimation = useAnimation;
	}

	public void setMaxHistoryCount(int maxHistoryCount) {
		this.mMaxHistoryCount = maxHistoryCount;
	}

	public void setOnContentsViewChangedListener(ContentsViewChangedListener contentsViewChangedListener) {
		mContentsViewChangedListener = contentsViewChangedListener;
	}

	public boolean isAnimation() {
		return mIsAnimation;
	}

	/**
	 * Forward transitions pass their start and end through to the outside listener, so it learns
	 * when the pushed screen has settled.
	 */
	private AnimationListener mAddAnimationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mIsAnimation = true;
			if (mContentsViewChangedListener != null) {
				mContentsViewChangedListener.onAnimaionStart();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mIsAnimation = false;
			if (mContentsViewChangedListener != null) {
				mContentsViewChangedListener.onAnimaionEnd();
			}
		}
	};

	private AnimationListener mRemoveAnimationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mIsAnimation = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mIsAnimation = false;

			// After goBack the last child is the screen just left; clearing its tag marks it for
			// removeNullTagView, which drops it on the next add or canBack.
			if (getChildCount() > 1) {
				getChildAt(getChildCount() - 1).setTag(null);
			}
		}
	};

	/**
	 * Used when animations are off, so the busy flag and callbacks still toggle after 100 ms; null
	 * is passed as the Animation because neither listener reads it.
	 */
	private void dummayAnimation(final AnimationListener listener) {

		postDelayed(new Runnable() {

			@Override
			public void run() {
				listener.onAnimationStart(null);
				listener.onAnimationEnd(null);
			}
		}, 100);
	}

	/**
	 * Reached only by the refresh and first-add paths of addContentsView, because the push path
	 * returns before it.
	 */
	private void dummyAnimation() {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mContentsViewChangedListener != null) {
					mContentsViewChangedListener.onAnimaionStart();
					mContentsViewChangedListener
							.onAnimaionEnd();
				}
			}
		}, 100);
	}

	/**
	 * Returns contains index <br/>
	 * -1 : not contains
	 */
	private int isContains(CBaseView newView) {
		// Screens are matched by runtime class only, and the first match wins: with children
		// [A,B,C], a new B gives 1.
		String newViewCls = newView.getClass().toString();

		int result = -1;

		String oldViewCls;
		for (int i = 0, end = getChildCount(); i < end; ++i) {
			oldViewCls = getChildAt(i).getClass().toString();
			if (newViewCls.equals(oldViewCls)) {
				result = i;
				break;
			}
		}

		return result;
	}

	private void removeMainStockViewView() {
		// Iterates backwards so each removeViewAt does not shift indices still to be visited;
		// untagged children are skipped.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			CMenuItemInfo info = (CMenuItemInfo)getChildAt(i).getTag();
			
			if (info != null) {
				if (CMainStockFirmManager.getInstance().isMenuForMainStockFirm(
						info.viewID)) {
					removeViewAt(i);
				}	
			}
		}
	}

	private void removeNullTagView() {
		// Backwards for the same reason, so consecutive null-tag children are all removed.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i).getTag() == null) {
				removeViewAt(i);
			}
		}
	}

	/**
	 * Returns false only when an exception is caught; the three paths are a push, a refresh of the
	 * top screen, and the first add.
	 */
	public synchronized boolean addContentsView(CBaseView contentView) {
		try {
			removeNullTagView();
			// null 로 초기화
			setInAnimation(null);
			setOutAnimation(null);

			// Clearing both first means removals and the refresh or first-add switch happen
			// without a transition; only the push path installs new animations.
			int count = getChildCount();

			if (count > 0) {
				int currentIdx = count - 1;
				View currentView = getChildAt(currentIdx);

				int containsIdx = isContains(contentView);

				if (Logger.isTestMode) {
					Logger.log(TAG, "count : " + count + ", idx : "
							+ containsIdx + ", last view : "
							+ currentView.getClass().toString()
							+ ", new view : "
							+ contentView.getClass().toString());
				}

				// Equal indices mean the same class is already on top. Otherwise it is a push:
				// with [A,B,C] and a new A, index 0 is removed and A is appended, giving [B,C,A].
				if (containsIdx != currentIdx) {
					if (Logger.isTestMode) {
						Logger.log(TAG, "addContentsView():animate");
					}
					mIsAnimation = true;
					if (containsIdx != -1) {
						removeViewAt(containsIdx);
					} else {
						// remove first view when max
						if (getChildCount() >= mMaxHistoryCount) {
							// With the default limit and [A,B,C,D,E], a new F removes A and leaves
							// [B,C,D,E,F].
							removeViewAt(0);
						}
					}

					super.addView(contentView);

					if (mUseAnimation) {
						setInAnimation(mContext, R.anim.push_left_in);
						setOutAnimation(mContext, R.anim.push_left_out);

						// Only the in animation carries the listener, so each transition yields
						// one start/end pair.
						getInAnimation().setAnimationListener(
								mAddAnimationListener);
					} else {
						dummayAnimation(mAddAnimationListener);
					}

					int newChildIndex = getChildCount() - 1;
					// Decided by what is on screen, not the kept index: removeViewAt above may leave
					// the displayed index on the new view while it is still hidden.
					if (contentView.getVisibility() != VISIBLE) {
						setDisplayedChild(newChildIndex);
					}
					return true;
				} else {
					if (Logger.isTestMode) {
						Logger.log(TAG, "addContentsView():refresh");
					}
					// 동일화면 refresh(Top으로 오도록)
					removeViewAt(containsIdx);
					
					// The old instance was last, so the new one lands back at containsIdx, which
					// is why that index is displayed below.
					addView(contentView);
					
					if (contentView.getVisibility() != VISIBLE) {
						setDisplayedChild(containsIdx);
					}
				}
			} else {
				if (Logger.isTestMode) {
					Logger.log(TAG, "addContentsView():first add");
				}

				super.addView(contentView);
			}

			dummyAnimation();

		} catch (Exception e) {
			Logger.error(TAG, "addContentsView", e);
			return false;
		}

		return true;
	}

	/**
	 * Marked deprecated, like the other addView overloads; direct calls skip the class check,
	 * history cap and animation setup of addContentsView.
	 */
	@Override
	@Deprecated
	public void addView(View child, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, params);
	}

	@Override
	@Deprecated
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	@Override
	@Deprecated
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
	}

	@Override
	@Deprecated
	public void addView(View child, int index) {
		super.addView(child, index);
	}

	@Override
	@Deprecated
	public void addView(View child) {
		super.addView(child);
	}

	public boolean goBack() {
		return goBack(false);
	}

	public synchronized boolean goBack(boolean forceAnimation) {
		if (Logger.isTestMode) {
			Logger.log(TAG, "goBack():mIsAnimation=" + mIsAnimation);
		}

		// Returning false lets a caller tell that the back request was ignored because a
		// transition is still running.
		if (mIsAnimation && !forceAnimation) {
			return false;
		}

		mIsAnimation = true;

		// null 로 초기화
		setInAnimation(null);
		setOutAnimation(null);

		if (mUseAnimation) {
			setInAnimation(mContext, R.anim.push_right_in);
			setOutAnimation(mContext, R.anim.push_right_out);

			getInAnimation().setAnimationListener(mRemoveAnimationListener);
		} else {
			dummayAnimation(mRemoveAnimationListener);
		}

		// canBack is what reports whether a child before the current one exists.
		showPrevious();

		if (mContentsViewChangedListener != null) {
			if (Logger.isTestMode) {
				StringBuilder sb = new StringBuilder();

				for (int i = 0, end = getChildCount(); i < end; ++i) {
					sb.append(((CMenuItemInfo) getChildAt(i).getTag()).label
							+ ">");
				}

				Logger.log(TAG, "goBack():history=" + sb.toString());
			}

			View currView = getCurrentView();
			CMenuItemInfo info = (CMenuItemInfo) currView.getTag();

			if (Logger.isTestMode) {
				Logger.log(TAG, "goBack():curr=" + info.label);
			}

			// Fires immediately with the newly current view and its menu info, before the back
			// animation has finished.
			mContentsViewChangedListener.onChange(currView, info);
		}

		return true;
	}

	public boolean canBack() {
		removeNullTagView();
		
		// When checkMainStockFirm fails, main-stock-firm menus are removed from history so going
		// back cannot land on them.
		if (!CMainStockFirmManager.getInstance().checkMainStockFirm(mContext)) {
			removeMainStockViewView();	
		}

		// True only when at least two children remain and the shown child is not the first.
		boolean isCanBack = getChildCount() > 1 && !getCurrentView().equals(getChildAt(0));

		if (Logger.isTestMode) {
			Logger.log(TAG, "canBack():isCanBack=" + isCanBack);
		}

		return isCanBack;
	}

	@Override
	@Deprecated
	public void removeAllViews() {
		super.removeAllViews();
	}

	/**
	 * The start and end callbacks come from either the real in animation or the 100 ms fake run.
	 */
	public interface ContentsViewChangedListener {
		void onChange(View contentsView, CMenuItemInfo menuInfo);

		void onAnimaionStart();

		void onAnimaionEnd();
	}
}
