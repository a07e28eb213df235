package common.UI.Component;

import android.view.MotionEvent;
import android.view.View;

/**
 * Click callback that also carries the touch event which ended in the click.
 */
public interface IOnTouchClickListener {
    public void onClick(View v, MotionEvent event);
}
