/*
 * A HorizontalScrollView that passes each scroll change on to one registered listener, after its
 * own handling. CPowerSearchSplitListAdapter.updateScroll takes the same four parameters as the
 * listener method.
 */
package common.UI.Search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 *  설 명 : 기업분석 Scroller
 */
public class CPowerSearchScroller extends HorizontalScrollView {

    private Context mContext;
    /**
     * Only one listener is held; a later call to the setter replaces it, and null stops the
     * notifications.
     */
    private OnScrollChangedListener mScrollChangedListener;

    public CPowerSearchScroller(Context context) {
        super(context);
        mContext = context;

        initView();
    }

    public CPowerSearchScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initView();
    }

    private void initView() {
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class handles the scroll first, so the listener receives the new origin in l
        // and t.
        super.onScrollChanged(l, t, oldl, oldt);

        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    public interface OnScrollChangedListener {
        /**
         *
         * @param l Current horizontal scroll origin.
         * @param t Current vertical scroll origin.
         * @param oldl Previous horizontal scroll origin.
         * @param oldt Previous vertical scroll origin.
         */
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
