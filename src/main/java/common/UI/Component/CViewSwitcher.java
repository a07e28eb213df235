/*
 * Forwards every touch event that reaches this switcher to the listener given to
 * setOnTouchListener, which is stored instead of installed, and then lets normal dispatch
 * continue. When the switcher also serves as another view's touch listener, it forwards that
 * view's events as well, skipping any whose event time matches the last dispatched event.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

public class CViewSwitcher extends ViewSwitcher implements View.OnTouchListener{
	private OnTouchListener mParentOnTouchListener = null;
	private long mEventTime = 0;
	
	public CViewSwitcher(Context context) {
        super(context);
        initView();
    }
	
	public CViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	private void initView() {
		
	}
	
	private boolean invokeTouchEvent(MotionEvent event) {
		if (mParentOnTouchListener != null) {
			mParentOnTouchListener.onTouch(this, event);
		}
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		mEventTime = event.getEventTime();
		invokeTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// events already forwarded by dispatchTouchEvent are not forwarded again
		if (event.getEventTime() != mEventTime) {
			invokeTouchEvent(event);
		}
		
		// Returning false leaves the event to the view that was touched.
		return false;
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		mParentOnTouchListener = l;
	}
}
