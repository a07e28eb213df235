/*
 * Shows toast messages through one static Toast reused across calls. The first call creates it
 * with the given context; later calls only replace its text, duration and gravity before showing
 * it again. showToast and showToastWithDuration fill in defaults and delegate to
 * showToastWithGravity, while showCenteredToast also centers the text inside the toast's view.
 */
package common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
	private static Toast toast;
	

	public static Toast showToast(Context context, String message) {
		return showToastWithGravity(context, message, Toast.LENGTH_SHORT, Gravity.CENTER);
	}

	public static Toast showToastWithDuration(Context context, String message,
			int duration) {
		return showToastWithGravity(context, message, duration, Gravity.CENTER);

	}

	public static Toast showToastWithGravity(Context context, String message,
			int duration, int gravity) {
		if (toast == null) {
			// The short duration passed here is overwritten just below, so the caller's duration
			// always applies.
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.setDuration(duration);
		toast.setGravity(gravity,0,0);
		toast.show();
		return toast;
	}
	
	/**
	 * Toast 가운데 정렬 
	 */
	public static Toast showCenteredToast(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// getView can return null, so the check comes before the child TextView is reached.
		LinearLayout layout = (LinearLayout) toast.getView();
		if (layout != null && layout.getChildCount() > 0) {
			TextView tv = (TextView) layout.getChildAt(0);
			tv.setGravity(Gravity.CENTER);
		}
		toast.show();
		return toast;
	}

}
