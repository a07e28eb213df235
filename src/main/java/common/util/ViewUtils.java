/*
 * View helpers: joinBitmaps places two bitmaps side by side on a new ARGB_8888 canvas, and the
 * tryClick methods block repeated taps by storing a flag in a view tag. Nothing here clears the
 * flag, so every later call returns true until the tag is reset.
 */
package common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CompoundButton;

import common.UI.R;

public class ViewUtils {
	private static final String TAG = "s";


	public static Bitmap joinBitmaps(Bitmap before, Bitmap next) {

		int width = before.getWidth();

		// The width is the sum of both widths and the height comes from before only, so a taller
		// next is clipped at the bottom.
		Bitmap bmOverlay = Bitmap.createBitmap(width + next.getWidth(),
				before.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmOverlay);

		// Drawing failures are ignored, which leaves that area transparent.
		try {
			canvas.drawBitmap(before, 0, 0, null);
		} catch (Exception e) {
		}
		try {
			canvas.drawBitmap(next, width, 0, null);
		} catch (Exception e) {
		}
		return bmOverlay;
	}

	public static final void setViewEnabled(View v, boolean flag) {
		v.setEnabled(flag);
		v.setClickable(flag);
	}

	/**
	 * The view is touched only one time on this check; returns true if it already was.
	 */
	public static boolean tryClick(View view) {
		if (Logger.enabled) {
			Logger.debug(TAG, "disableClick()");
		}
		Object data = view.getTag(R.integer.event_tag_key);
		// The tag must hold integer text, and any non-zero value means the view was already
		// handled; other text makes Integer.parseInt throw.
		if (data != null && Integer.parseInt(data.toString()) != 0) {
			return true;
		} else {
			view.setTag(R.integer.event_tag_key, 1);
		}

		view.setClickable(false);
		view.setFocusable(false);
		return false;
	}

	/**
	 * The flag is kept on parentLayout, or on the view itself when there is none, so one handled
	 * tap blocks every view sharing that parent. Only the tapped view loses clickability.
	 */
	public static boolean tryClickGroup(final View view, View parentLayout) {
		if (parentLayout == null) {
			parentLayout = view;
		}
		Object data = parentLayout.getTag(R.integer.all_event_tag_key);
		if (data != null && Integer.parseInt(data.toString()) != 0) {
			if (view instanceof CompoundButton) {
				final CompoundButton button = (CompoundButton) view;
				// On a repeat tap, a checkable button is unchecked 10 ms later, after its toggle
				// has taken effect.
				view.postDelayed(new Runnable() {
					public void run() {
						button.setChecked(false);
					}
				}, 10);
			}
			return true;
		} else {
			parentLayout.setTag(R.integer.all_event_tag_key, 1);
		}

		view.setClickable(false);
		view.setFocusable(false);
		return false;
	}
	
	
}
