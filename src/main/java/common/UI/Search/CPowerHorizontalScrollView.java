/*
 * Wraps a horizontal scroller around a single horizontal LinearLayout that holds every added
 * child, so callers add, count, fetch and clear children through this class instead of the
 * scroller itself. Each change of scroll position is passed on to the registered listener, and
 * touch scrolling works only once such a listener has been set.
 */
package common.UI.Search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class CPowerHorizontalScrollView extends HorizontalScrollView {
    private Context mContext;

    /**
     * Single direct child of the scroller. It is created in initView during construction, so the
     * content methods can reach it once either constructor has returned.
     */
    private LinearLayout mContentLayout;

    private CPowerSearchScroller.OnScrollChangedListener mScrollChangedListener;

    public CPowerHorizontalScrollView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CPowerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        setSmoothScrollingEnabled(true);
        setAlwaysDrawnWithCacheEnabled(true);

        mContentLayout = new LinearLayout(mContext);
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(mContentLayout, params);
    }

    /**
     * A null params adds the child with the LinearLayout's default layout params instead of the
     * caller's.
     */
    public void addContentView(View child, LinearLayout.LayoutParams params) {
        if (params == null) {
            mContentLayout.addView(child);
        } else {
            mContentLayout.addView(child, params);
        }
    }

    public void clearContentView() {
        if(mContentLayout != null) {
            mContentLayout.removeAllViews();
        }
    }

    public View getContentViewAt(int position) {
        return mContentLayout.getChildAt(position);
    }

    public int getContentViewCount() {
        return mContentLayout.getChildCount();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Returning false while no listener is registered makes the view ignore the gesture, so the
     * user cannot drag it until setScrollChangedListener has been called.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScrollChangedListener == null) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollChangedListener(CPowerSearchScroller.OnScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

}
