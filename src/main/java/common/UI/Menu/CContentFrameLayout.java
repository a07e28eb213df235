/*
 * A FrameLayout that wraps each layout pass in optional before and after listener callbacks. On
 * pre-Honeycomb devices, when its height changes, it resizes children tagged "fill" to the height
 * of its last child. The previous height is kept in oldLayoutHeight between passes.
 */
package common.UI.Menu;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import common.util.Logger;

public class CContentFrameLayout extends FrameLayout {
	private static final String TAG = "CContentFrameLayout";
	private int oldLayoutHeight = 0;

	private CContentFrameLayoutListener mListener;

	public CContentFrameLayout(Context context) {
		super(context);
		init();
	}

	public CContentFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CContentFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	@Override
	protected void onLayout(boolean changed, final int left, final int top, final int right, final int bottom) {
		if (mListener != null) {
			mListener.onPreLayout(changed, left, top, right, bottom);
		}

		super.onLayout(changed, left, top, right, bottom);

		int h = bottom - top;

		// Compared against the previous pass, so the resize runs only when the height actually
		// changes.
		if (oldLayoutHeight != h && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			final int childCount = getChildCount();

			if (Logger.isTestMode) {
				Logger.log(TAG, "onLayout()h=" + h);
			}

			// Needs a last child plus at least one other; a zero height, such as a collapsed pass,
			// is skipped.
			if (childCount >= 2 && h != 0) {
				final int zHeight = getChildAt(childCount - 1).getHeight();

				for (int i = 0; i < childCount - 1; i++) {
					final View child = getChildAt(i);

					if ("fill".equals(child.getTag()) && zHeight != child.getHeight()) {
						// Deferred by 100 ms so that setLayoutParams, and the layout it requests,
						// runs outside this onLayout pass.
						postDelayed(new Runnable() {

							@Override
							public void run() {
								ViewGroup.LayoutParams params = child.getLayoutParams();

								if (params != null) {
									params.height = zHeight;
									child.setLayoutParams(params);
								}
							}
						}, 100);
					}
				}
			}
		}

		// Updated on every pass, including passes where the SDK check skips the resize.
		oldLayoutHeight = h;

		if (mListener != null) {
			mListener.onAfterLayout(changed, left, top, right, bottom);
		}

	}

	public void setContentFrameLayoutListener(CContentFrameLayoutListener listener) {
		mListener = listener;
	}

	public interface CContentFrameLayoutListener {
		void onPreLayout(boolean changed, int left, int top, int right, int bottom);

		void onAfterLayout(boolean changed, int left, int top, int right, int bottom);
	}
}
