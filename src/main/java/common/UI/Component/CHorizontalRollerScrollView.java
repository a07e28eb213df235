/*
 * Hosts a single horizontal LinearLayout inside a HorizontalScrollView and reports scroll changes
 * and content clicks to caller-supplied listeners. dispatchTouchEvent keeps a private copy of the
 * latest touch event. The content layout's click handler hands that copy, with the clicked view,
 * to the touch-click listener. Touches pass to the scroll view only once a scroll listener has
 * been set.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 可以同时支持手势和滚轮显示的视图
 */
public class CHorizontalRollerScrollView extends HorizontalScrollView {
	private LinearLayout mContentLayout;
	private IScrollChangedListener mScrollChangedListener;
	private IOnTouchClickListener mRouteTouchClickListener;
	/**
	 * Owned copy of the most recent touch event. It is recycled and replaced on each dispatch, and
	 * stays null until the first touch.
	 */
	private MotionEvent mLastMotionEvent;

	private Context mContext;

	public CHorizontalRollerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;
		initView();
	}

	public CHorizontalRollerScrollView(Context context) {
		super(context);

		this.mContext = context;
		initView();
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		setSmoothScrollingEnabled(true);
		setAlwaysDrawnWithCacheEnabled(true);

		mContentLayout = new LinearLayout(mContext);
		mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the copy saved by dispatchTouchEvent, so the listener gets the coordinates
				// of the touch that produced this click.
				MotionEvent event = mLastMotionEvent;
				if (event != null && mRouteTouchClickListener != null) {
					mRouteTouchClickListener.onClick(v, event);
				}
			}
		};
		mContentLayout.setOnClickListener(onClickListener);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// The content fills the height and is centred vertically, while its width grows with its
		// children so it can scroll.
		layoutParams.gravity = Gravity.CENTER_VERTICAL;

		addView(mContentLayout, layoutParams);
	}
	
	/**
	 * 添加内容
	 * 
	 * @param view
	 * @param options
	 */
	public void addContentView(View view, LinearLayout.LayoutParams options) {
		if (options == null) {
			mContentLayout.addView(view);
		} else {
			mContentLayout.addView(view, options);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The previous copy is recycled before it is replaced, so at most one pooled event is held
		// at a time.
		if (mLastMotionEvent != null) {
			mLastMotionEvent.recycle();
		}
		// A copy is kept because the framework may recycle the event it passes in once dispatch
		// returns.
		mLastMotionEvent = MotionEvent.obtain(ev);
		// Without a scroll listener, the event is recorded but not dispatched, so neither
		// scrolling nor the content click fires.
		if (mScrollChangedListener == null) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 获取指定位置的内容
	 */
	public View getContentViewAt(int index) {
		return mContentLayout.getChildAt(index);
	}

	/**
	 * 获取内容数量
	 */
	public int getContentViewCount() {
		return mContentLayout.getChildCount();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollChangedListener != null) {
			mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnTouchClickListener(IOnTouchClickListener listener) {
		mRouteTouchClickListener = listener;
	}

	/**
	 * set scroll listener
	 * 
	 * @param listener
	 */
	public void setScrollChangedListener(IScrollChangedListener listener) {
		mScrollChangedListener = listener;
	}
}
