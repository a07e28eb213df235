/*
 * Stacks two layers in a FrameLayout: an inflated CHorizontalInnerScrollView that holds the
 * content, and an indicator layout drawn over it. The indicator's previous and next icons are
 * handed to the inner view. Content, scroll position and scroll-listener calls are delegated to
 * the inner view. The frame's own click and long click are passed up to the parent view.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import common.UI.R;

/**
 * 水平滑动的scroll组件
 */
public class CHorizontalScrollView extends FrameLayout {

	private Context mContext;

	private CHorizontalInnerScrollView mScrollView;
	
	public CHorizontalScrollView(Context context) {
		super(context);
		this.mContext = context;
		
		initView();
	}

	public CHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		
		initView();
	}
	
	private void initView() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is re-raised on the parent only if the parent is clickable, so the
				// whole strip acts as part of its container.
				View parentView = (View) getParent();
				if (parentView.isClickable()) {
					parentView.performClick();
				}
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				View parentView = (View) getParent();
				if (parentView.isLongClickable()) {
					// Long-click consumption follows the parent's result, and false is returned
					// when the parent is not long-clickable.
					return parentView.performLongClick();
				}
				return false;
			}
		});
		LayoutInflater inflater = LayoutInflater.from(mContext);

		mScrollView = (CHorizontalInnerScrollView) inflater
				.inflate(R.layout.ui_common_horizontal_inner_scrollview, null, false);
		// The scroll view is added first so it sits below the indicator layer, which FrameLayout
		// draws later and therefore on top.
		addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		View indicatorView = inflater.inflate(R.layout.ui_common_horizontal_scrollview_indicator, null, false);
		View prevIcon = indicatorView.findViewById(R.id.prev_icon);
		View nextIcon = indicatorView.findViewById(R.id.next_icon);
		// The icons come from the indicator layout but are controlled by the inner scroll view,
		// which receives them before the indicator is added.
		mScrollView.setIcons(prevIcon, nextIcon);
		addView(indicatorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void addContentView(View child, LinearLayout.LayoutParams params) {
		mScrollView.addContentView(child, params);
	}

	/**
	 * 获取指定位置的内容
	 */
	public View getContentViewAt(int index) {
		return mScrollView.getContentViewAt(index);
	}

	public int getContentViewCount() {
		return mScrollView.getContentViewCount();
	}

	public int getCurrScrollX() {
		return mScrollView.getScrollX();
	}
	
	public int getCurrScrollY() {
		return mScrollView.getScrollY();
	}
	
	public void removeAllContentViews() {
		mScrollView.removeAllContentViews();
	}

	/**
	 * 改变滑动
	 * 
	 * @param x
	 * @param y
	 */
	@Override
	public void scrollBy(int x, int y) {
		// Scrolling is applied to the inner view rather than to this frame, so the indicator layer
		// stays in place.
		mScrollView.scrollBy(x, y);
	}

	/**
	 * 滑到指定位置
	 * 
	 * @param x
	 * @param y
	 */
	@Override
	public void scrollTo(int x, int y) {
		mScrollView.scrollTo(x, y);
	}

	/**
	 * set scroll event listener
	 * 
	 * @param listener
	 */
	public void setScrollChangedListener(IScrollChangedListener listener) {
		// Null check covers calls made before initView has created the inner view.
		if (mScrollView != null) {
			mScrollView.setScrollChangedListener(listener);
		}
	}

}
