/*
 * Horizontal scroll view wrapping one horizontal LinearLayout that callers fill with
 * addContentView and read by index. Taps and long presses on that content are passed on to the
 * scroll view's parent when it accepts them. Optional previous and next indicators from setIcons
 * are shown or hidden by scroll position after each scroll and one second after content is added;
 * a non-null tag on the parent stops those updates.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CHorizontalInnerScrollView extends HorizontalScrollView
{
	private Context mContext;
	
	private LinearLayout mContentLayout;
	
	private View mNextIcon;
	private View mPrevIcon;
	
	private IScrollChangedListener mScrollChangedListener;
	
	private Runnable mIndicatorRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateIndicatorView();
		}
	};

	public CHorizontalInnerScrollView(Context context)
	{
		super(context);
		mContext = context;
		
		initView();
	}
	
	public CHorizontalInnerScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		
		initView();
	}
	
	private void initView()
	{
		setSmoothScrollingEnabled(true);
		setAlwaysDrawnWithCacheEnabled(true);
		
		mContentLayout = new LinearLayout(mContext);
		mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The content takes the tap itself and re-issues it as a click on the scroll view's parent
		// if that parent is clickable.
		mContentLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				View parent = (View)getParent();
				
				if(parent.isClickable()) parent.performClick();
			}
		});		
		mContentLayout.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				View parent = (View)getParent();
				
				if(parent.isLongClickable())
				{
					return parent.performLongClick();
				}
				
				return false;
			}
		});
		
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lParams.gravity = Gravity.CENTER_VERTICAL;
		
		addView(mContentLayout, lParams);
	}
	
	private void updateIndicatorView()
	{
		if(mPrevIcon == null || mNextIcon == null) return;
		
		View view = (View)getParent();
		
		if(view.getTag() != null) return;
		
		final int scrollX = getScrollX();
		final int maxScrollX = getMaxScrollAmount();
		
		// Previous shows once scrolled past the left edge; next shows while content remains to the
		// right.
		if(scrollX > 0)	mPrevIcon.setVisibility(View.VISIBLE);
		else mPrevIcon.setVisibility(View.INVISIBLE);
		
		if(scrollX < maxScrollX && maxScrollX > 0) mNextIcon.setVisibility(View.VISIBLE);
		else mNextIcon.setVisibility(View.INVISIBLE);
	}
	
	public void addContentView(View view, LinearLayout.LayoutParams params)
	{
		if(params == null) mContentLayout.addView(view);
		else mContentLayout.addView(view, params);
		
		// Cancelling the pending update first turns a burst of additions into one indicator
		// update, one second after the last one.
		removeCallbacks(mIndicatorRunnable);
		postDelayed(mIndicatorRunnable, 1000);
	}
	
	public View getContentViewAt(int i)
	{
		return mContentLayout.getChildAt(i);
	}
	
	public int getContentViewCount()
	{
		return mContentLayout.getChildCount();
	}
	
	@Override
	public int getMaxScrollAmount()
	{
		// Scroll range: content width inside its padding minus this view's inner width, clamped to
		// 0. Example: a 500px view with 10px padding per side and 1200px content give 1200 - 480 =
		// 720.
		final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int max = 0;
		
		if(getChildCount() > 0)
		{
			// 스크롤 뷰의 유일한 자식이 실제 레이아웃 컨테이너(LinearLayout)이 있는 구조로 되어있다.
			View child = getChildAt(0);
			final int childWidth = child.getWidth() - child.getPaddingLeft() - child.getPaddingRight();
			
			max = childWidth - viewWidth;
		}
		
		return max < 0 ? 0 : max;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		
		if(mScrollChangedListener != null)
		{
			mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
		
		updateIndicatorView();
	}
	
	public void removeAllContentViews()
	{
		mContentLayout.removeAllViews();
	}
	
	public void setIcons(View prevIcon, View nextIcon)
	{
		mPrevIcon = prevIcon;
		mNextIcon = nextIcon;
	}
	
	public void setScrollChangedListener(IScrollChangedListener l)
	{
		mScrollChangedListener = l;
	}
}
