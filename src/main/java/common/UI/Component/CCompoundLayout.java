/*
 * LinearLayout that, for every touch event it dispatches, reports the first child under the touch
 * point and its index to an optional listener before normal dispatch.
 */
package common.UI.Component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class CCompoundLayout extends LinearLayout {

	public interface OnSelectionChangedListener {
		void onSelectionChanged(View v, int index);
	}

	private OnSelectionChangedListener mSelectionChangedListener = null;
	
	public CCompoundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			
			Rect r = new Rect();
			child.getHitRect(r);
			
			// Hit rects are in this layout's coordinates, matching ev.getX and getY; this runs for
			// down, move and up alike, so the listener can be called several times per gesture.
			if (r.contains(x, y)) {
				if(mSelectionChangedListener != null)
					mSelectionChangedListener.onSelectionChanged(child, i);
				break;
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	public void setOnSelectionChangedListener (OnSelectionChangedListener listener) {
		mSelectionChangedListener = listener;
	}
	
}
